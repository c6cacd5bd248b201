package com.zenrevik.analytics.utils;

/**
 * Standard Base64 alphabet (A-Z, a-z, 0-9, '+', '/') with '=' padding. Encoding can first XOR the
 * input with a repeating key.
 */
public final class Base64 {
    /**
     * Encoding table
     */
    private static char[] encodeTable = new char[64];
    /**
     * Decoding table, -1 marks invalid characters
     */
    private static byte[] decodeTable;

    static {
        char c = 0;

        // Codes 0 - 25
        for (char i = 'A'; i <= 'Z'; i = (char) (i + 1))
            Base64.encodeTable[c++] = i;

        // Codes 26 - 51
        for (char i = 'a'; i <= 'z'; i = (char) (i + 1))
            Base64.encodeTable[c++] = i;

        // Code 0-9
        for (char i = '0'; i <= '9'; i = (char) (i + 1))
            Base64.encodeTable[c++] = i;

        // Add the rest of the two position
        Base64.encodeTable[c++] = '+';
        Base64.encodeTable[c++] = '/';

        // Cannot be decoded as an invalid value initialized
        Base64.decodeTable = new byte[128];
        // Every ASCII code starts as -1, so only the 64 alphabet characters map to the values
        // 0-63.
        for (int i = 0; i < Base64.decodeTable.length; i++)
            Base64.decodeTable[i] = (byte) (-1);

        // Index of the valid decoding
        for (int i = 0; i < 64; i++)
            Base64.decodeTable[Base64.encodeTable[i]] = (byte) (i);

    }

    /**
     *
     * @param src Source string
     * @param enc Charset name of the source string
     * @param pwd secret key
     * @return result Base64
     */
    public static String encodeToString(String src, String enc, String pwd) {
        String result = "";
        try {
            // Any failure yields an empty string rather than an exception, including an unknown
            // charset name or a null source.
            result = new String(encodeBytes(src.getBytes(enc),
                    src.getBytes(enc).length, pwd));
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     *
     * @param d Source byte array
     * @param len len
     * @param pwd secret key
     * @return result char array
     */
    public static char[] encodeBytes(byte[] d,int len,String pwd){
        // firstly xor pwd
        if(pwd != null && !pwd.equals("")){
            byte[] pwdBytes = pwd.getBytes();
            int index = 0;
            // The key repeats over the data: byte i is XORed with key byte i % key length. This
            // changes the caller's array in place, and the key bytes use the platform default
            // charset.
            while(index < d.length){
                for (int pi = 0; pi < pwdBytes.length; pi++) {
                    if(index < d.length){
                        d[index] ^= pwdBytes[pi];
                    }
                    index ++;
                }
            }
        }

        // then base64
        int off = 0;
        int out = 0;
        // Example: len 4 gives elen ((4+2)/3)*4 = 8 and outd (16+2)/3 = 6, so output positions 6
        // and 7 are '='.
        int elen = ((len + 2) / 3) * 4;
        char[] cd = new char[elen];
        int outd = (len * 4 + 2) / 3;
        // Ensure that the output padded with "="
        while (off < len) {
            // Read three bytes, assembly up to 24
            int d0 = d[off++] & 0xff;
            // Bytes past len are read as zero. The output positions they would fill are at or
            // beyond outd and become '='.
            int d1 = off < len ? d[off++] & 0xff : 0;
            int d2 = off < len ? d[off++] & 0xff : 0;
            // four 6-bit values
            int e0 = d0 >>> 2;
            int e1 = (d0 & 3) << 4 | d1 >>> 4;
            int e2 = (d1 & 0xf) << 2 | d2 >>> 6;
            int e3 = d2 & 0x3f;
            // Positions from outd on are padded with '='
            cd[out++] = Base64.encodeTable[e0];
            cd[out++] = Base64.encodeTable[e1];
            cd[out] = out < outd ? Base64.encodeTable[e2] : '=';
            out++;
            cd[out] = out < outd ? Base64.encodeTable[e3] : '=';
            out++;
        }
        return cd;
    }
}
