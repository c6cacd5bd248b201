/*
 * Computes the lowercase hex MD5 digest of a string's UTF-8 bytes; RequestSigner hashes its
 * signing string with it.
 */
package app.net;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密算法
 *
 */
public class Md5Utils {

    public static String md5Hex(String src) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(src.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                String hexStr;
                // Masking with 0xFF maps negative bytes to 0..255, so -1 gives "ff" rather than
                // "ffffffff". Single-digit values get a leading zero, e.g. 0x0a becomes "0a",
                // which keeps the output at 32 characters.
                if ((Integer.toHexString(bytes[i] & 0xFF)).length() == 1) {
                    builder.append("0");
                    hexStr = (Integer.toHexString(bytes[i] & 0xFF));
                } else {
                    hexStr = (Integer.toHexString(bytes[i] & 0xFF));
                }
                builder.append(hexStr);
            }
            result = builder.toString().toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so these exceptions are treated as
            // impossible.
            throw new AssertionError(e);
        }
        return result;
    }
}
