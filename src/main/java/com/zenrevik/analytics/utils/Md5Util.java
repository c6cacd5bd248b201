/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex, or null when hashing fails,
 * such as on a null key.
 */
package com.zenrevik.analytics.utils;

import java.security.MessageDigest;

public class Md5Util {
    private static MessageDigest digest;

    public static String md5(String key) {
        try {
            // Calculated as MD5 hash
            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.reset();
            digest.update(key.getBytes("UTF-8"));
            StringBuffer md5 = new StringBuffer();
            byte[] tmp = digest.digest();
            for (int i = 0; i < tmp.length; i++) {
                // Pads single-digit bytes, so 0x0A gives "a" and is written as "0a"; the 16 digest
                // bytes always yield 32 characters.
                if (Integer.toHexString(tmp[i] & 0xFF).length() == 1) {
                    md5.append("0").append(Integer.toHexString(0xFF & tmp[i]));
                } else {
                    md5.append(Integer.toHexString(0xFF & tmp[i]));
                }
            }

            return md5.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
