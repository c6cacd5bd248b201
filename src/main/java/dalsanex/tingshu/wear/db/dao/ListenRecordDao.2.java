package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.ListenRecordTable;

import java.util.List;

/**
 * Data access for listening records, one record per entity id and type.
 */
public interface ListenRecordDao {

    List<ListenRecordTable> getAll();

    /**
     * The order of the arguments is entityId first, then entityType.
     */
    ListenRecordTable findRecord(long entityId, int entityType);

    void insert(ListenRecordTable table);

    void update(ListenRecordTable report);

    void delete(ListenRecordTable report);
}
