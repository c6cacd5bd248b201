/*
 * Declares lookup and saving of one cached resource detail record.
 */
package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.ResourceDetailTable;

public interface ResourceDetailDao {

    ResourceDetailTable findDetail(int entityType, long entityId);

    void insert(ResourceDetailTable bean);
}
