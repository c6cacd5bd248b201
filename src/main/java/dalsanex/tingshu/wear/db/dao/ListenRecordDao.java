package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.ListenRecordTable;

import java.util.List;

public interface ListenRecordDao {

    /**
     * Returns null when no row matches; otherwise the first row found for this book and entity
     * type.
     */
    ListenRecordTable findRecord(long bookId, int entityType);

    List<ListenRecordTable> getAll();

    void insert(ListenRecordTable user);

    void update(ListenRecordTable t);

    void delete(ListenRecordTable t);
}
