package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.ListenRecordTable;

import java.util.List;

/**
 * Data access for listening records, one record per entity id and type.
 */
public interface ListenRecordDao {

    /**
     * Returns null when no row matches; otherwise the first row found for this book and entity
     * type.
     * The order of the arguments is entityId first, then entityType.
     */
    ListenRecordTable findRecord(long bookId, int entityType);

    List<ListenRecordTable> getAll();

    void insert(ListenRecordTable record);

    void update(ListenRecordTable record);

    void delete(ListenRecordTable record);
}
