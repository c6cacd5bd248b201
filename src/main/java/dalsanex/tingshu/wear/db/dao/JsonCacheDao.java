/*
 * Declares saving a cached JSON entry and fetching one by key.
 */
package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.JsonCache;

/**
 * 响应的json 缓存
 */
public interface JsonCacheDao {

    void insert(JsonCache cache);

    JsonCache findByKey(String key);
}
