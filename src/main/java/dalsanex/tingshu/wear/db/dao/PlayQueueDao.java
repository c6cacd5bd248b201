/*
 * Declares reading the stored play queue, and batch insert and delete of its entries.
 */
package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.PlayQueueTable;

import java.util.List;

public interface PlayQueueDao {

    List<PlayQueueTable> getAll();

    void insert(List<PlayQueueTable> value);

    void delete(List<PlayQueueTable> value);
}
