/*
 * Declares reads and writes of stored CollectTable rows, including lookups filtered by the local
 * flag and a single-row lookup by entity id, type and flag.
 */
package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.CollectTable;

import java.util.List;

public interface CollectDao {

    List<CollectTable> getAll();

    /**
     * 根据在线与否，查询
     */
    List<CollectTable> getAllByLocal(int local);

    CollectTable findCollect(long entityId, int entityType, int local);

    void insert(CollectTable table);

    void insertAll(List<CollectTable> collect);

    void delete(CollectTable table);

    void deleteAll(List<CollectTable> collects);

}
