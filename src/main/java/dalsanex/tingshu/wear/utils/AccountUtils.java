/*
 * Stores the signed-in user's profile and token in the private "sp_account" preferences and reads
 * them back. An account name being present is what marks a user as logged in. saveUser writes
 * every field in one apply. clearAccount wipes this file, deletes local collect rows and removes
 * the collect sync time kept in the separate "wear" store. VIP status combines one bit of
 * user_state with the stored expiry and server times.
 */
package dalsanex.tingshu.wear.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.model.UserInfo;

import java.util.List;

public class AccountUtils {

    public static SharedPreferences getPreferences() {
        return MainApplication.getInstance().getSharedPreferences("sp_account", Context.MODE_PRIVATE);
    }

    /**
     * A null or empty account is treated as logout: clearAccount runs and nothing is written. When
     * needToken is false the token key is left alone, so a previously saved token survives the
     * update.
     */
    public static void saveUser(UserInfo user, boolean needToken) {
        if (StringUtils.isEmpty(user.getAccount())) {
            clearAccount();
            return;
        }

        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("user_id", user.getUserId());
        if (needToken) {
            editor.putString("token", user.getToken());
        }
        editor.putString("account", user.getAccount());
        editor.putString("name", user.getUserName());
        editor.putString("cover", user.getUserCover());
        editor.putLong("folder_id", user.getFolderId());
        editor.putInt("user_state", user.getUserState());
        editor.putLong("vip_expire_time", user.getVipExpireTime());
        editor.putLong("server_time", user.getServerTime());
        editor.apply();
    }

    public static void saveToken(String token) {
        getPreferences().edit().putString("token", token).apply();
    }

    /**
     * Missing keys come back as 0 or "". With nothing stored, the result has an empty account,
     * which isLoggedIn reports as logged out.
     */
    public static UserInfo getUser() {
        SharedPreferences preferences = getPreferences();
        UserInfo user = new UserInfo();
        user.setUserId(preferences.getLong("user_id", 0));
        user.setToken(getToken());
        user.setAccount(getAccount());
        user.setUserName(preferences.getString("name", ""));
        user.setUserCover(preferences.getString("cover", ""));
        user.setFolderId(preferences.getLong("folder_id", 0));
        user.setUserState(preferences.getInt("user_state", 0));
        user.setVipExpireTime(preferences.getLong("vip_expire_time", 0));
        user.setServerTime(preferences.getLong("server_time", 0));
        return user;
    }

    /**
     * 当前用户是否已经处于登录状态
     *
     * @return true: 处于登录状态后； false: 账号未登录
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccount());
    }

    /**
     * 获取后台传过来的token信息
     *
     * @return 返回保存的Token
     */
    public static String getToken() {
        return getPreferences().getString("token", "");
    }

    /**
     * 清除token
     */
    public static void clearToken() {
        // Writes "" rather than removing the key; getToken returns "" in either case.
        getPreferences().edit().putString("token", "").apply();
    }

    /**
     * @return 获取当前账号名称
     */
    public static String getAccount() {
        return getPreferences().getString("account", "");
    }

    public static boolean hasVipFlag() {
        SharedPreferences preferences = getPreferences();
        // 16384 is 1 << 14; for example user_state 16385 has the flag and 1 does not.
        int userState = preferences.getInt("user_state", 0);
        // user_state第15位用来表示用户是不是vip
        return (userState & 16384) > 0;
    }

    /**
     * Both times are the values saved with the user, so the device clock plays no part. With
     * nothing saved, both are 0 and the result is false.
     */
    public static boolean isVipActive() {
        long vipExpireTime = getVipExpireTime();
        SharedPreferences preferences = getPreferences();
        long serverTime = preferences.getLong("server_time", 0);
        return hasVipFlag() && vipExpireTime > serverTime;
    }

    public static long getVipExpireTime() {
        SharedPreferences preferences = getPreferences();
        return preferences.getLong("vip_expire_time", 0);
    }

    public static void clearAccount() {
        SharedPreferences preferences = getPreferences();
        // Every key in sp_account, token included, is cleared before the local collect rows are
        // removed.
        preferences.edit().clear().apply();
        // 取出本地的收藏数据
        List<CollectTable> list = AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao().getAllByLocal(0);
        // 清理本地的收藏数据
        if (list.size() > 0) {
            AppDatabase.getInstance(MainApplication.getInstance()).getCollectDao().deleteAll(list);
        }

        // 清理收藏数据同步的时间
        PreferenceHelper.getInstance(MainApplication.getInstance()).remove("sync_collect_time");
    }
}
