/*
 * Bundles what the player needs to start: entity type and id, chapter id, names, page and last
 * playback position, with no setters after construction. Builder collects values one setter at a
 * time, each returning the builder for chaining, and build passes them to the public constructor;
 * unset fields keep the defaults 0 or null. Getters return stored values, except the two name
 * getters, which turn null into an empty string.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

/**
 * 播放参数
 *
 */
public class PlayerParams implements Serializable{
    private int entityType;
    private long entityId;
    private long chapterId;
    private String entityName;
    private String chapterName;
    private int pageNum;
    private long playPos;   // 上次的播放进度

    public static class Builder {
        private int entityType;
        private long entityId;
        private long chapterId;
        private String entityName;
        private String chapterName;
        private int pageNum;
        private long playPos;   // 上次的播放进度

        public Builder() {
        }

        public PlayerParams build() {
            // The argument order differs from the field order: name comes before page, then
            // chapter id. A new field must be placed to match the constructor signature.
            return new PlayerParams(entityType, entityId, entityName, pageNum, chapterId, chapterName, playPos);
        }

        public Builder setChapterId(long chapterId) {
            this.chapterId = chapterId;
            return this;
        }

        public Builder setChapterName(String chapterName) {
            this.chapterName = chapterName;
            return this;
        }

        public Builder setEntityId(long id){
            this.entityId = id;
            return this;
        }

        public Builder setEntityName(String name) {
            this.entityName = name;
            return this;
        }

        public Builder setEntityType(int type) {
            this.entityType = type;
            return this;
        }

        public Builder setPageNum(int pageNum) {
            this.pageNum = pageNum;
            return this;
        }

        public Builder setPlayPos(long playPos) {
            this.playPos = playPos;
            return this;
        }

    }

    /**
     * Public, so it can be called without the builder; no value is checked.
     */
    public PlayerParams(int entityType, long entityId, String entityName, int pageNum, long chapterId, String chapterName, long playPos) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.entityName = entityName;
        this.pageNum = pageNum;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.playPos = playPos;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        // Null becomes an empty string, so callers can display or concatenate the name without a
        // check.
        return chapterName==null?"":chapterName;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName==null?"":entityName;
    }

    public int getEntityType() {
        return entityType;
    }

    public int getPageNum() {
        return pageNum;
    }

    public long getPlayPos() {
        return playPos;
    }
}
