/*
 * Playlist entry pairing a domain object of type T with a play address, a numeric data type and a
 * total length, all mutable so the controller can update them, as updateTotalTime and onPlayError
 * do. It keeps Object's identity equality, so list lookups only match the same instance.
 */
package dalsanex.tingshu.mediaplayer.base;

import java.io.Serializable;

/** 播放列表的对象模型 */
public class MusicItem<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Serializing the item also serializes this object, which must then be Serializable itself.
     */
    private T data;// 泛型用来装内容领域定义的数据对象
    private String playUrl;
    private int dataType;
    private long totalTime;

    /**
     * Leaves playUrl null and totalTime 0 until set.
     */
    public MusicItem(int dataType, T t) {
        this.dataType = dataType;
        this.data = t;
    }

    public MusicItem(String playUrl, int dataType, T t) {
        super();
        this.playUrl = playUrl;
        this.dataType = dataType;
        this.data = t;
    }

    public MusicItem(String playUrl, int dataType, T t, long totalTime) {
        super();
        this.playUrl = playUrl;
        this.dataType = dataType;
        this.data = t;
        this.totalTime = totalTime;
    }

    public T getData() {
        return data;
    }

    public int getDataType() {
        return dataType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setData(T t) {
        this.data = t;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
