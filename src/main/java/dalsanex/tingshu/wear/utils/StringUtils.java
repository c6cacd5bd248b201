/*
 * Tests whether a string is null or has length zero.
 */
package dalsanex.tingshu.wear.utils;

public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.equals("") || string.length() == 0;
    }
}
