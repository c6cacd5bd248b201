/*
 * Stores one price record per entity type and id in t_entity_price. Records are written through an
 * INSERT OR REPLACE adapter and read back by findPrice. Both paths go through PriceInfoTable's
 * getters and setters. The thirteen columns must match in three places: the insert column list,
 * the bind indexes and the read mapping.
 */
package dalsanex.tingshu.wear.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import dalsanex.tingshu.wear.db.entity.PriceInfoTable;

public class PriceDaoImpl implements PriceDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public PriceDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PriceInfoTable>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE turns insert into an upsert: saving prices again for a record whose
                // key already exists overwrites it rather than failing.
                return "INSERT OR REPLACE INTO `t_entity_price`(`type`,`id`,`priceType`,`price`,`choosePrice`,`deadlineTime`,`frees`,`sections`,`estimatedSections`,`discountJson`,`activityJson`,`buys`,`strategy`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PriceInfoTable value) {
                stmt.bindLong(1, value.getType());
                stmt.bindLong(2, value.getId());
                stmt.bindLong(3, value.getPriceType());
                stmt.bindLong(4, value.getPrice());
                stmt.bindLong(5, value.getChoosePrice());
                stmt.bindLong(6, value.getDeadlineTime());
                // Only the four text columns, frees, discountJson, activityJson and buys, can be
                // stored as NULL; every numeric getter is bound directly with bindLong.
                if (value.getFrees() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getFrees());
                }

                stmt.bindLong(8, value.getSections());
                stmt.bindLong(9, value.getEstimatedSections());

                if (value.getDiscountJson() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDiscountJson());
                }

                if (value.getActivityJson() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getActivityJson());
                }

                if (value.getBuys() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getBuys());
                }

                // strategy is written and read as a long, while price, choosePrice, priceType,
                // sections and estimatedSections are read back with getInt.
                stmt.bindLong(13, value.getStrategy());
            }
        };
    }

    @Override
    public PriceInfoTable findPrice(int type, long id) {
        String _sql = "SELECT * FROM t_entity_price WHERE type = ? AND id = ?";
        // The second argument to acquire is the placeholder count, here two: type, then id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);

        // SQLite bind positions start at 1, so type goes to position 1 and id to position 2.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        _argIndex++;
        _statement.bindLong(_argIndex, id);

        final Cursor _cursor = this.database.query(_statement);

        try {
            // Indexes are looked up by column name, so the mapping does not depend on the column
            // order of SELECT *; a missing column throws at once.
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPriceType = _cursor.getColumnIndexOrThrow("priceType");
            int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
            int _cursorIndexOfChoosePrice = _cursor.getColumnIndexOrThrow("choosePrice");
            int _cursorIndexOfDeadlineTime = _cursor.getColumnIndexOrThrow("deadlineTime");
            int _cursorIndexOfFrees = _cursor.getColumnIndexOrThrow("frees");

            int _cursorIndexOfSections = _cursor.getColumnIndexOrThrow("sections");
            int _cursorIndexOfEstimatedSections = _cursor.getColumnIndexOrThrow("estimatedSections");
            int _cursorIndexOfDiscountJson = _cursor.getColumnIndexOrThrow("discountJson");
            int _cursorIndexOfActivityJson = _cursor.getColumnIndexOrThrow("activityJson");
            int _cursorIndexOfBuys = _cursor.getColumnIndexOrThrow("buys");
            int _cursorIndexOfStrategy = _cursor.getColumnIndexOrThrow("strategy");

            PriceInfoTable _result;
            // With no stored record for this type and id, the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new PriceInfoTable();
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setPriceType(_cursor.getInt(_cursorIndexOfPriceType));
                _result.setPrice(_cursor.getInt(_cursorIndexOfPrice));
                _result.setChoosePrice(_cursor.getInt(_cursorIndexOfChoosePrice));
                _result.setDeadlineTime(_cursor.getLong(_cursorIndexOfDeadlineTime));
                // Nullable text columns come back as null from getString and are passed to the
                // setters unchanged.
                _result.setFrees(_cursor.getString(_cursorIndexOfFrees));

                _result.setSections(_cursor.getInt(_cursorIndexOfSections));
                _result.setEstimatedSections(_cursor.getInt(_cursorIndexOfEstimatedSections));
                _result.setDiscountJson(_cursor.getString(_cursorIndexOfDiscountJson));
                _result.setActivityJson(_cursor.getString(_cursorIndexOfActivityJson));
                _result.setBuys(_cursor.getString(_cursorIndexOfBuys));
                _result.setStrategy(_cursor.getLong(_cursorIndexOfStrategy));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Releasing the statement in finally hands it back to Room's query pool even if a
            // setter throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(PriceInfoTable priceInfo) {
        this.database.beginTransaction();
        try {
            // The single insert runs in its own transaction, committed only if the adapter call
            // returns normally.
            this.insertionAdapter.insert(priceInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
