/*
 * Default IResourceInfo whose methods report no name, no tags, not boutique and no boutique-based
 * tag display; subclasses override only what they carry.
 */
package dalsanex.tingshu.wear.model;

import java.util.List;

public abstract class CommonResourceInfo implements IResourceInfo{

    /**
     * 默认不需要标签
     * @return 该类是否需要判断{@code isBoutique}
     */
    public boolean showTagByBoutique() {
        return false;
    }

    @Override
    public String getEntityName() {
        return null;
    }

    @Override
    public List<TagInfo> getTags() {
        return null;
    }

    @Override
    public boolean isBoutique() {
        return false;
    }
}
