/*
 * Wraps the chapter now playing, of type T, with the id, type and name of the entity it belongs to
 * and the page it came from.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

/**
 * 当前播放的章节信息
 *
 */
public class ChapterPlayItem<T extends BaseChapterItem> implements Serializable {

    public static final int TYPE_BUY = 1;//该章节已经解锁
    public static final int TYPE_UNBUY = 0; //该章节未解锁


    /**
     * These share values with TYPE_UNBUY and TYPE_BUY but are compared against payType, not buy.
     */
    public static final int TYPE_FREE = 0;//该专辑全部免费
    public static final int TYPE_UNFREE = 1;//该专辑并不全部免费

    public long entityId; // 实体id
    public int entityType; // 实体类型
    public String entityName; // 实体名字
    public int pageNum;
    public T data;

    public boolean isBook(){
        return entityType==0;
    }

    public boolean isFree(){
        // A chapter is playable without payment when it is bought (buy 1) or free (payType 0); a
        // null data throws NullPointerException.
        return data.buy==TYPE_BUY||data.payType==TYPE_FREE;
    }

}
