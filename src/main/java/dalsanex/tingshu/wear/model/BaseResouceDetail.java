/*
 * Base detail shared by sound and album objects: id, name, payment and collected flags, sort
 * value, tags, and an EntityPrice that is reachable only through its getter.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;
import java.util.List;

/**
 * 声音，专辑等对象的基础信息
 *
 */
public class BaseResouceDetail implements Serializable {

    private EntityPrice priceInfo; //价格相关的信息

    public long id;
    public String name; //专辑名字
    public int payType; //收费状态，0-免费
    public int isCollected;//是否收藏，1-是，0-否
    public int sort;

    public boolean isCollected(){
        // Only the value 1 means collected; any other value reads as not collected.
        return isCollected==1;
    }

    public boolean needPay(){
        return payType!=0;
    }

    public List<TagInfo> tags; //标签列表

    public EntityPrice getPriceInfo(){
        return priceInfo;
    }

    public List<TagInfo> getTags(){
        return tags;
    }
}
