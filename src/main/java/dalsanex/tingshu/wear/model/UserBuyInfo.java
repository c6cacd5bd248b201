/*
 * One purchased resource. Unlike the other CommonResourceInfo subclasses here, it returns true
 * from showTagByBoutique, so its tags are meant to follow isBoutique.
 */
package dalsanex.tingshu.wear.model;

import java.util.List;

/**
 * 用户购买的资源列表
 *
 */
public class UserBuyInfo extends CommonResourceInfo {
    public long id; // 实体id
    public int entityType; // 0-大专辑
    public String name; // 实体专辑名字
    public int payType; // 收费类型 0-免费
    public List<TagInfo> tags;

    public String getEntityName(){
        return name;
    }

    public List<TagInfo> getTags(){
        return tags;
    }

    @Override
    public boolean showTagByBoutique() {
        return true;
    }

    @Override
    public boolean isBoutique() {
        return payType!=0;
    }

    public boolean isBook(){
        return entityType==0;
    }
}
