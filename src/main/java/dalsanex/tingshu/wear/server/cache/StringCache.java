/*
 * Stores arbitrary JSON strings by key in the json cache table, stamped with
 * TimeUtils.getTimeTag(expireHours). getSession returns the stored string when forced, or when the
 * stored tag equals the current tag for the same hours. Otherwise it returns null, so the caller
 * fetches and then calls setSession.
 */
package dalsanex.tingshu.wear.server.cache;

import app.net.SessionHolder;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.db.AppDatabase;
import dalsanex.tingshu.wear.db.entity.JsonCache;
import dalsanex.tingshu.wear.utils.TimeUtils;

/**
 * Json String的缓存类
 * 默认缓存时长24小时
 */

public class StringCache implements SessionHolder {
    /**
     * The one-argument constructor uses this value of 24.
     */
    private static float DEFAULT_EXPIRE_HOURS = 24.0f;
    private String cacheKey;
    /**
     * Used both when writing and when checking, so changing it between calls makes stored rows
     * compare against a different tag.
     */
    protected float expireHours;

    public StringCache(String key) {
        cacheKey = key;
        expireHours = DEFAULT_EXPIRE_HOURS;
    }

    /**
     * The custom duration sets the tag that rows are written and read with.
     */
    public StringCache(String key, float expireTime) {
        cacheKey = key;
        expireHours = expireTime;
    }

    @Override
    public String getSession(boolean forceFetch) {
        JsonCache cache = AppDatabase.getInstance(MainApplication.getInstance().getApplicationContext())
                .getJsonCacheDao().findByKey(cacheKey);
        // No row for the key returns null.
        if (cache == null) {
            return null;
        }

        long timeTag = TimeUtils.getTimeTag(expireHours);
        // Forcing returns the stored json however old its tag is.
        if (forceFetch || cache.version == timeTag) {
            return cache.json;
        } else {
            // 需要更新
            return null;
        }
    }

    @Override
    public void setSession(String json) {
        // The tag is computed at write time; a later read matches only while getTimeTag returns
        // the same value for these hours.
        AppDatabase.getInstance(MainApplication.getInstance().getApplicationContext())
                .getJsonCacheDao().insert(new JsonCache(cacheKey, json, TimeUtils.getTimeTag(expireHours)));
    }
}
