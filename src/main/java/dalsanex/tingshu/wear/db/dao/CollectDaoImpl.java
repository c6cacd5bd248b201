/*
 * Implements CollectDao by hand on Room's RoomDatabase. The constructor builds two adapters that
 * hold the insert and delete statements. Each read acquires a pooled RoomSQLiteQuery, binds its
 * arguments, maps cursor rows onto CollectTable, then closes the cursor and releases the query.
 * The tags list passes through the shared TagConverter: it is stored as JSON text on write and
 * parsed back on every read. Every write runs in its own transaction, which is marked successful
 * only after the adapter call returns.
 */
package dalsanex.tingshu.wear.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import dalsanex.tingshu.wear.db.converter.TagConverter;
import dalsanex.tingshu.wear.db.entity.CollectTable;

import java.util.ArrayList;
import java.util.List;

public class CollectDaoImpl implements CollectDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * One converter is shared by the insertion adapter and all three readers, so tag JSON is
     * written and read with the same Gson instance.
     */
    private final TagConverter tagConverter = new TagConverter();

    public CollectDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CollectTable>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes with an existing key overwrite it instead of
                // failing; this column order fixes bind indexes 1 to 6 below.
                return "INSERT OR REPLACE INTO `t_collect`(`entityType`,`entityId`,`name`,`payType`,`local`,`tags`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CollectTable value) {
                stmt.bindLong(1, value.entityType);
                stmt.bindLong(2, value.entityId);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }

                stmt.bindLong(4, value.payType);

                stmt.bindLong(5, value.local);

                // Tags are stored as one JSON string, not a separate table, so the whole list is
                // rewritten on each insert.
                String tagsJson = tagConverter.toJson(value.tags);
                if (tagsJson == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, tagsJson);
                }
            }
        };

        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CollectTable>(database) {
            @Override
            public String createQuery() {
                // Rows are matched only on entityType and entityId, so a delete removes the entry
                // whatever its local value, while findCollect also filters on local.
                return "DELETE FROM `t_collect` WHERE `entityType` = ? AND `entityId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CollectTable value) {
                stmt.bindLong(1, value.entityType);
                stmt.bindLong(2, value.entityId);
            }
        };
    }

    @Override
    public CollectTable findCollect(long entityId, int entityType, int local) {
        // The binds below follow these placeholders: entityId first, then entityType, then local,
        // which is not the order the delete statement uses.
        String _sql = "SELECT * FROM t_collect Where entityId = ? AND entityType = ? AND local= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);

        int _argIndex = 1;
        _statement.bindLong(_argIndex, entityId);
        _argIndex++;
        _statement.bindLong(_argIndex, entityType);
        _argIndex++;
        _statement.bindLong(_argIndex, local);

        final Cursor _cursor = this.database.query(_statement);

        try {
            // getColumnIndexOrThrow throws if the table lacks a column, so a schema mismatch fails
            // at the first read instead of filling wrong fields.
            int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
            int _cursorIndexOflocal = _cursor.getColumnIndexOrThrow("local");
            int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");

            CollectTable _result;
            // Only the first matching row is read; no match returns null.
            if (_cursor.moveToFirst()) {
                _result = new CollectTable();
                _result.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                _result.entityId = _cursor.getLong(_cursorIndexOfEntityId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.payType = _cursor.getInt(_cursorIndexOfPayType);
                _result.local = _cursor.getInt(_cursorIndexOflocal);

                String tags = _cursor.getString(_cursorIndexOfTags);
                _result.tags = tagConverter.fromJson(tags);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally returns the pooled query
            // to Room even when mapping throws; the statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CollectTable> getAll() {
        String _sql = "SELECT * FROM t_collect";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

        final Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
            int _cursorIndexOflocal = _cursor.getColumnIndexOrThrow("local");
            int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");

            // The list is presized to the row count; an empty table gives an empty list, not null.
            List<CollectTable> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                CollectTable _item = new CollectTable();
                _item.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                _item.entityId = _cursor.getLong(_cursorIndexOfEntityId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.payType = _cursor.getInt(_cursorIndexOfPayType);
                _item.local = _cursor.getInt(_cursorIndexOflocal);

                String tags = _cursor.getString(_cursorIndexOfTags);
                _item.tags = tagConverter.fromJson(tags);

                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CollectTable> getAllByLocal(int local) {
        // Same row mapping as getAll, limited to rows whose local column equals the argument, e.g.
        // getAllByLocal(1) returns only rows stored with local 1.
        String _sql = "SELECT * FROM t_collect Where local= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);

        _statement.bindLong(1, local);

        final Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
            int _cursorIndexOflocal = _cursor.getColumnIndexOrThrow("local");
            int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");

            List<CollectTable> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                CollectTable _item = new CollectTable();
                _item.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                _item.entityId = _cursor.getLong(_cursorIndexOfEntityId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.payType = _cursor.getInt(_cursorIndexOfPayType);
                _item.local = _cursor.getInt(_cursorIndexOflocal);

                String tags = _cursor.getString(_cursorIndexOfTags);
                _item.tags = tagConverter.fromJson(tags);

                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final CollectTable collect) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(collect);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<CollectTable> collects) {
        // The whole list is inserted in one transaction, so a failure on any item leaves none of
        // the list stored.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(collects);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(final CollectTable table) {
        this.database.beginTransaction();
        try {
            // Deleting an entity that has no row affects zero rows and raises no error.
            this.deletionAdapter.handle(table);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(final List<CollectTable> collects) {
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per element inside the same transaction, so
            // either all listed entries are removed or none.
            this.deletionAdapter.handleMultiple(collects);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
