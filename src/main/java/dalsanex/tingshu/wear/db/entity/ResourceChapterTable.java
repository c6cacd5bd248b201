/*
 * Caches one page of chapter JSON for an entity, identified by entity id and type, page number and
 * sort order, with a version number stored alongside.
 */
package dalsanex.tingshu.wear.db.entity;

import java.io.Serializable;

/**
 * 资源的章节信息缓存
 *
 */
public class ResourceChapterTable implements Serializable {
    public long entityId;
    public int entityType;
    public int pageNum;
    public int sortType;
    public long chapterId;
    public String json;
    public long version;
    public int section;
}
