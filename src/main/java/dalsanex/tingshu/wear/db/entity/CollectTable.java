/*
 * Holds one collected entry as a flat record and exposes it through the CommonResourceInfo
 * accessors, so list code reads its name, tags and paid status like any other resource.
 */
package dalsanex.tingshu.wear.db.entity;

import dalsanex.tingshu.wear.model.CommonResourceInfo;
import dalsanex.tingshu.wear.model.TagInfo;

import java.util.List;

/**
 * 收藏信息
 */
public class CollectTable extends CommonResourceInfo {

    public long collectionId; // 收藏对应的id
    public long entityId; // 收藏实体对应的id
    public int entityType; // 收藏类型，0-专辑
    public String name; // 名称
    public int payType; // 收费类型，0-免费
    public List<TagInfo> tags;

    public int local; // 1-本地

    public String getEntityName() {
        return name;
    }

    public List<TagInfo> getTags() {
        return tags;
    }

    @Override
    public boolean isBoutique() {
        return payType != 0;
    }

    public boolean isBook() {
        return entityType == 0;
    }

    public boolean isLocal(){
        // Any value other than 1, including the default 0, counts as not local.
        return local==1;
    }
}
