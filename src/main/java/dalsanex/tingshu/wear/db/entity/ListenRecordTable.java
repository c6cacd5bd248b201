/*
 * Stores one playback record: the entity played, its list position and page, the last sound id,
 * the position inside it, and whether it is local.
 */
package dalsanex.tingshu.wear.db.entity;

import dalsanex.tingshu.wear.model.TagInfo;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName ListenRecordTable
 * 播放记录
 */

public class ListenRecordTable implements Serializable {
    public long id;
    public long bookId;
    public String date;
    public String name;
    public int playpos; // 播放位置
    public int listpos; // 列表位置
    public int entityType; // 记录类型
    public int pageNum; // 所在页码
    public long sonId; // 上次播放声音id
    public int payType; // 收费类型，用来判断是不是精品
    public boolean isLocal; //是否为本地

    public List<TagInfo> tags;

    public List<TagInfo> getTags() {
        return tags;
    }

    public void setTags(List<TagInfo> tags) {
        this.tags = tags;
    }

    public boolean isBoutique(){
        return payType != 0;
    }

    // 本地记录以0表示专辑，其余以4表示
    public boolean isBook() {
        // The meaning of entityType depends on isLocal: a local record with type 0 is a book,
        // while a remote one needs type 4, so one type value can answer differently.
        return isLocal?entityType == 0:entityType==4;
    }
}
