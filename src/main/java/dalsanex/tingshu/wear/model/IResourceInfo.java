/*
 * Common read interface for list items: display name, tags, paid status, and whether tags should
 * follow the paid flag.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资源数据的公共接口
 *
 */
public interface IResourceInfo extends Serializable {

    /**
     * @return 该类是否需要判断{@code isBoutique}
     */
    boolean showTagByBoutique();

    String getEntityName();

    List<TagInfo> getTags();

    boolean isBoutique();
}
