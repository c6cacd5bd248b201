/*
 * Declares reading one cached page of chapter rows in ascending or descending section order, and
 * saving many rows.
 */
package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.ResourceChapterTable;

import java.util.List;

public interface ResourceChapterDao {

    List<ResourceChapterTable> findChaptersAsc(long entityId, int pageNum, int sortType);

    List<ResourceChapterTable> findChaptersDesc(long entityId, int pageNum, int sortType);

    void insertAll(List<ResourceChapterTable> chapters);
}
