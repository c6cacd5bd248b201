/*
 * Wraps one process-wide SharedPreferences file named "wear" behind typed get and put calls.
 * getInstance builds the instance from the application context, so a passed Activity is not
 * retained. Every put and remove uses apply, which updates memory at once and writes to disk in
 * the background.
 */
package dalsanex.tingshu.wear.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static PreferenceHelper instance = null;
    private SharedPreferences preferences = null;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("wear", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                instance = new PreferenceHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Returns def when the key is absent.
     */
    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
