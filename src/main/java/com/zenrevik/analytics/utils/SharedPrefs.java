package com.zenrevik.analytics.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * key-value 工具类，提供String类型值的读写操作
 */
public class SharedPrefs {


    // key-value 文件名字
    public static String prefsName = "kwanalytics";
    /**
     * 获取String 类型值，无默认值
     *
     * @param key
     *            关键字
     * @return String 对应value
     */
    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }
    /**
     * 设置 String 类型值
     *
     * @param key
     *            关键字
     * @param value 对应value
     * @return boolean 是否设置成功
     */
	public static boolean putString(Context context, String key, String value) {
        // Mode 0 is Context.MODE_PRIVATE. prefsName is public and mutable, so changing it switches
        // the file for all later calls.
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, 0)
				.edit();

        edit.putString(key, value);
		// commit() writes synchronously and returns whether it succeeded. A null value removes the
		// key.
		return edit.commit();
	}
    /**
     * 获取String 类型值，没有获取到，使用默认值
     *
     * @param key
     *            关键字
     * @param defaultValue
     *            String 默认值
     * @return String 对应value
     */
	public static String getStringWithDefault(Context context, String key,
                                              String defaultValue) {

		// Returns defaultValue when the key is absent.
		return context.getSharedPreferences(prefsName, 0).getString(key,
				defaultValue);
	}
}
