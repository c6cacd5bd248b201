/*
 * One recommended album entry that overrides the CommonResourceInfo defaults, so its name, tags
 * and paid status come from its own fields.
 */
package dalsanex.tingshu.wear.model;

import java.util.List;

/**
 * 专辑推荐的列表
 *
 */
public class AblumnRecommItem extends CommonResourceInfo {
    public long id;
    public String name;
    public int payType;
    public List<TagInfo> tags;

    public String getEntityName(){
        return name;
    }

    public List<TagInfo> getTags(){
        return tags;
    }

    @Override
    public boolean isBoutique() {
        // Any nonzero payType counts as paid.
        return payType != 0;
    }
}
