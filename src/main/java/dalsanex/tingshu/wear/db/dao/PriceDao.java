/*
 * Declares saving a price record and finding one by type and id.
 */
package dalsanex.tingshu.wear.db.dao;

import dalsanex.tingshu.wear.db.entity.PriceInfoTable;

public interface PriceDao {

    void insert(PriceInfoTable priceInfoTable);

    PriceInfoTable findPrice(int type, long id);
}
