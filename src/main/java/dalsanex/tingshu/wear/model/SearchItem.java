/*
 * One search hit that supplies its own name, tags and paid status to the IResourceInfo accessors,
 * plus isBook for entity type 0.
 */
package dalsanex.tingshu.wear.model;

import java.util.List;

/**
 * 搜索跳转的页面数据
 */

public class SearchItem extends CommonResourceInfo {
    public long id; // 资源列表id
    public int entityType; // 0-大专辑
    public String name; // 资源列表名字
    public int payType; // 收费类型 0-免费
    public List<TagInfo> tags;

    public String getEntityName(){
        return name;
    }

    public List<TagInfo> getTags(){
        return tags;
    }

    @Override
    public boolean isBoutique() {
        return payType != 0;
    }


    public boolean isBook() {
        return entityType == 0;
    }
}
