/*
 * Captures a playback snapshot: the entity type, position, total time, play URL and the JSON data
 * that was playing. The type is fixed at construction, while position, total time, URL and data
 * can be updated through setters.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

/**
 * @ClassName PlayRecordInfo
 * 播放内容
 */

public class PlayRecordInfo implements Serializable{
    /**
     * A fixed serialization version keeps stored instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int entityType;
    private long playPos;
    private long totalTime;
    private String playUrl; //播放地址
    private String dataJson; //播放对应的数据

    /**
     * All five values are required up front; the class has no no-argument constructor.
     */
    public PlayRecordInfo(int entityType, long playPos, long totalTime, String playUrl, String dataJson) {
        this.entityType = entityType;
        this.playPos = playPos;
        this.totalTime = totalTime;
        this.playUrl = playUrl;
        this.dataJson = dataJson;
    }

    public String getDataJson() {
        return dataJson;
    }

    public int getEntityType() {
        return entityType;
    }

    public long getPlayPos() {
        return playPos;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getTotalTime() {
        return totalTime;
    }


    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setPlayPos(long playPos) {
        this.playPos = playPos;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
