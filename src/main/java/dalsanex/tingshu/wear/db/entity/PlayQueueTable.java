/*
 * Holds one queued playback item as its entity type, play URL and raw JSON. The type is fixed at
 * construction, while the URL and JSON can be replaced through setters.
 */
package dalsanex.tingshu.wear.db.entity;

import java.io.Serializable;

/**
 * 播放队列
 *
 */
public class PlayQueueTable implements Serializable {
    /**
     * The constructor does not set this, so it stays 0 until assigned elsewhere.
     */
    public long _id;
    /**
     * 专辑类型
     */
    public int entityType;
    /**
     * 播放链接
     */
    public String playUrl;

    /**
     * 播放的json
     */
    public String json;

    public PlayQueueTable(int entityType, String playUrl, String json) {
        this.entityType = entityType;
        this.playUrl = playUrl;
        this.json = json;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getJson() {
        return json;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
