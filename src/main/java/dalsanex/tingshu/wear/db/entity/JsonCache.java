/*
 * Pairs a string key with a cached JSON body and a version number; the constructor leaves _id at
 * its default of 0.
 */
package dalsanex.tingshu.wear.db.entity;

import java.io.Serializable;

/**
 * json缓存内容
 *
 */

public class JsonCache implements Serializable {

    public JsonCache(String key, String json, long version) {
        this.key = key;
        this.json = json;
        this.version = version;
    }

    public long _id;

    public String key;

    public String json;

    public long version;
}
