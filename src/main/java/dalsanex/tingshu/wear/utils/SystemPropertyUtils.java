package dalsanex.tingshu.wear.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties is hidden from the SDK).
 */
public class SystemPropertyUtils {

    /**
     * @return the property's value, or "" when it is unset or cannot be read
     */
    public static String get(String key) {
        try {
            // The class is looked up by reflection on every call, since it is hidden from the SDK.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            // get is static, so invoke takes a null receiver. The empty default is what an unset
            // key returns.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
