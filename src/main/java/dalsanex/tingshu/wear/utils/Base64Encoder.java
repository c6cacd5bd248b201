/*
 * Base64-encodes bytes with the standard alphabet and "=" padding, optionally breaking the output
 * into 76-character lines ended by CRLF. encodeToString converts a String through the platform
 * default charset and back; encode is the unbroken form. The static block fills the lookup tables
 * once at class load. encodeWithBreaks sizes the output array first, then turns each complete
 * 3-byte group into 4 characters and finishes a 1- or 2-byte tail with padding.
 */
package dalsanex.tingshu.wear.utils;

/**
 * 字符串进行Base64加密的相关方法
 *
 */
public class Base64Encoder {

    /**
     * Null or empty input returns null rather than an empty string.
     */
    public static String encodeToString(String string) {
        if (string != null && string.length() > 0) {
            return new String(encode(string.getBytes()));
        }
        return null;
    }

    /**
     * In chunked mode this is written after every 76 output characters, and once more at the end
     * when the last line is shorter.
     */
    static final byte[] lineSeparator = "\r\n".getBytes();

    private static byte decodeTable[] = new byte[255];
    private static byte encodeTable[] = new byte[64];

    static {
        int i;
        int j;
        for (i = 0; i < 255; i++)
            decodeTable[i] = -1;
        for (i = 'Z'; i >= 'A'; i--)
            decodeTable[i] = (byte) (i - 'A');
        for (i = 'z'; i >= 'a'; i--)
            decodeTable[i] = (byte) (i - 'a' + 26);
        for (i = '9'; i >= '0'; i--)
            decodeTable[i] = (byte) (i - '0' + 52);
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // encodeTable maps 0-25 to 'A'-'Z', 26-51 to 'a'-'z' and 52-61 to '0'-'9', then 62 to '+'
        // and 63 to '/'.
        for (i = 0; i <= 25; i++)
            encodeTable[i] = (byte) ('A' + i);
        for (i = 26, j = 0; i <= 51; i++, j++)
            encodeTable[i] = (byte) ('a' + j);
        for (i = 52, j = 0; i <= 61; i++, j++)
            encodeTable[i] = (byte) ('0' + j);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }


    /**
     * Encodes a raw byte array into a BASE64 <code>byte[]</code> representation i accordance with RFC 2045.
     *
     * @param raw The bytes to convert.
     * @return A BASE64 encoded array of bytes.
     */
    public static byte[] encode(byte[] raw) {
        return encodeWithBreaks(raw, false);
    }

    public static byte[] encodeWithBreaks(byte[] raw, boolean isChunked) {

        // val is the bit count; length is the bits left after whole 24-bit groups (0, 8 or 16),
        // and dataLength is the number of whole groups. Example: 5 bytes give val 40, dataLength 1
        // and length 16, so encodedLength is (1 + 1) * 4 = 8.
        int val = raw.length * 8;
        int length = val % 24;
        int dataLength = val / 24;
        int encodedLength, linesLength = 0;


        if (length != 0)
            encodedLength = (dataLength + 1) * 4;
        else
            encodedLength = dataLength * 4;

        // Example: 8 encoded characters give linesLength ceil(8 / 76) = 1, which adds 2 bytes for
        // one CRLF, for a total of 10.
        if (isChunked) {
            if (lineSeparator.length == 0)
                linesLength = 0;
            else
                linesLength = (int) Math.ceil((float) encodedLength / 76);
            encodedLength += linesLength * lineSeparator.length;
        }

        byte encoded[] = new byte[encodedLength];
        byte first, second, third, low4, low2, high6, high4, high2;
        int rawIndex = 0, encodedIndex = 0, lines = 0, nextBreak = 76;

        while (rawIndex < dataLength * 3) {

            first = raw[rawIndex++];
            second = raw[rawIndex++];
            third = raw[rawIndex++];

            low4 = (byte) (second & 0x0f);
            low2 = (byte) (first & 0x03);
            // Java bytes are signed, so >> on a negative byte pulls in sign bits; the XOR clears
            // those high bits so every table index stays in 0-63. Example: first = -1 (0xFF) gives
            // -1 >> 2 = 0xFFFFFFFF, and XOR 0xC0 leaves low byte 0x3F = 63.
            high6 = (byte) ((first & ~0x7F) == 0 ? first >> 2 : (first >> 2) ^ 0xC0);
            high4 = (byte) ((second & ~0x7F) == 0 ? second >> 4 : (second >> 4) ^ 0xF0);
            high2 = (byte) ((third & ~0x7F) == 0 ? third >> 6 : (third >> 6) ^ 0xFC);

            // The 24 bits are split four ways: the high 6 bits of first; the low 2 of first with
            // the high 4 of second; the low 4 of second with the high 2 of third; and the low 6 of
            // third.
            encoded[encodedIndex++] = encodeTable[high6];
            encoded[encodedIndex++] = encodeTable[(low2 << 4) | high4];
            encoded[encodedIndex++] = encodeTable[(low4 << 2) | high2];
            encoded[encodedIndex++] = encodeTable[third & 0x3f];

            // 每76个字符插入一次换行
            if (isChunked && encodedIndex == nextBreak) {
                System.arraycopy(lineSeparator, 0, encoded, encodedIndex, lineSeparator.length);
                lines++;
                // Later breaks must also skip the separator bytes already written. With CRLF, the
                // second break falls at 2 * 76 + 2 = 154.
                nextBreak = (lines + 1) * 76 + lineSeparator.length * lines;
                encodedIndex += lineSeparator.length;
            }
        }

        rawIndex = dataLength * 3;

        // One leftover byte yields two characters plus "==", and two leftover bytes yield three
        // characters plus "=". This keeps the output a multiple of 4 before separators.
        if (length == 8) {
            first = raw[rawIndex];
            low2 = (byte) (first & 0x03);
            high6 = (byte) ((first & ~0x7f) == 0 ? first >> 2 : (first >> 2) ^ 0xc0);
            encoded[encodedIndex++] = encodeTable[high6];
            encoded[encodedIndex++] = encodeTable[low2 << 4];
            encoded[encodedIndex++] = '=';
            encoded[encodedIndex++] = '=';

        } else if (length == 16) {
            first = raw[rawIndex++];
            second = raw[rawIndex++];

            low4 = (byte) (second & 0x0f);
            low2 = (byte) (first & 0x03);
            high6 = (byte) ((first & ~0x7f) == 0 ? first >> 2 : (first >> 2) ^ 0xc0);
            high4 = (byte) ((second & ~0x7f) == 0 ? second >> 4 : (second >> 4) ^ 0xf0);

            encoded[encodedIndex++] = encodeTable[high6];
            encoded[encodedIndex++] = encodeTable[(low2 << 4) | high4];
            encoded[encodedIndex++] = encodeTable[low4 << 2];
            encoded[encodedIndex++] = '=';
        }

        // When the last line ended short of 76 characters, the loop wrote no break for it, so the
        // final CRLF goes into the last slots reserved by linesLength.
        if (isChunked && lines < linesLength) {
            System.arraycopy(lineSeparator, 0, encoded, encoded.length - lineSeparator.length, lineSeparator.length);
        }

        return encoded;
    }

}
