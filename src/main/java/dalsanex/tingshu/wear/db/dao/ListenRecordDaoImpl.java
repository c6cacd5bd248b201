/*
 * Persists listening-history rows in t_listen_record through a Room database handle. The
 * constructor builds three statement adapters that turn a ListenRecordTable into bound SQL for
 * insert, update and delete, and each write method runs its adapter inside its own transaction.
 * Reads go through pooled RoomSQLiteQuery objects and copy each cursor row field by field into a
 * new ListenRecordTable. The tags field is the only column not stored as-is: it is written as the
 * string from TagConverter.toJson and rebuilt with fromJson on every read, so the one shared
 * converter must handle both directions consistently. Delete and update locate rows by the
 * entityType and bookId pair, not by id.
 */
package dalsanex.tingshu.wear.db.dao;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import dalsanex.tingshu.wear.db.converter.TagConverter;
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史接口实现类
 */
public class ListenRecordDaoImpl implements ListenRecordDao {
    /**
     * Database that every adapter and query here runs against; the transaction calls in the write
     * methods are made on this same handle.
     */
    private final RoomDatabase __db;
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfListenRecordTable;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfListenRecordTable;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfListenRecordTable;
    /**
     * Single converter shared by the insert and update bind code and by both read methods, so tags
     * round-trip through one toJson/fromJson pair.
     */
    private final TagConverter converter = new TagConverter();

    public ListenRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Insert uses INSERT OR REPLACE: when the new row collides with an existing one on a key
        // or unique constraint of the table, SQLite deletes the old row and writes this one.
        // Inserting the same record twice therefore leaves one row rather than failing.
        this.__insertionAdapterOfListenRecordTable = new android.arch.persistence.room.EntityInsertionAdapter<ListenRecordTable>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `t_listen_record`(`id`,`entityType`,`bookId`,`name`,`listpos`,`pageNum`,`playpos`,`sonId`,`date`,`payType`,`tags`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ListenRecordTable value) {
                // Positions 1 to 11 follow the column list in createQuery exactly; adding or
                // reordering a column means changing both the query text and these indices
                // together.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.entityType);
                stmt.bindLong(3, value.bookId);
                // Nullable object fields are bound as SQL NULL explicitly, while primitive fields
                // always get a number.
                if (value.name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.name);
                }
                stmt.bindLong(5, value.listpos);
                stmt.bindLong(6, value.pageNum);
                stmt.bindLong(7, value.playpos);
                stmt.bindLong(8, value.sonId);
                if (value.date == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.date);
                }
                stmt.bindLong(10, value.payType);
                final String _tmp;
                // tags is serialized before binding; if the converter returns null the column is
                // stored as NULL, and findRecord and getAll later pass that null back into
                // fromJson.
                _tmp = converter.toJson(value.tags);
                if (_tmp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp);
                }
            }
        };
        this.__deletionAdapterOfListenRecordTable = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ListenRecordTable>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on entityType and bookId only, so every row carrying that pair
                // is removed, whatever its id.
                return "DELETE FROM `t_listen_record` WHERE `entityType` = ? AND `bookId` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ListenRecordTable value) {
                stmt.bindLong(1, value.entityType);
                stmt.bindLong(2, value.bookId);
            }
        };
        this.__updateAdapterOfListenRecordTable = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ListenRecordTable>(__db) {
            @Override
            public String createQuery() {
                // The WHERE pair is bound from the same record as the SET values, so an update can
                // rewrite the other columns but never move a row to a different entityType/bookId
                // pair. With no matching row the statement changes nothing and raises no error; OR
                // ABORT makes a constraint clash undo this statement and throw.
                return "UPDATE OR ABORT `t_listen_record` SET `id` = ?,`entityType` = ?,`bookId` = ?,`name` = ?,`listpos` = ?,`pageNum` = ?,`playpos` = ?,`sonId` = ?,`date` = ?,`payType` = ?,`tags` = ? WHERE `entityType` = ? AND `bookId` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ListenRecordTable value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.entityType);
                stmt.bindLong(3, value.bookId);
                if (value.name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.name);
                }
                stmt.bindLong(5, value.listpos);
                stmt.bindLong(6, value.pageNum);
                stmt.bindLong(7, value.playpos);
                stmt.bindLong(8, value.sonId);
                if (value.date == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.date);
                }
                stmt.bindLong(10, value.payType);
                final String _tmp;
                _tmp = converter.toJson(value.tags);
                if (_tmp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp);
                }
                // Positions 12 and 13 feed the WHERE clause, repeating the key pair already bound
                // at positions 2 and 3.
                stmt.bindLong(12, value.entityType);
                stmt.bindLong(13, value.bookId);
            }
        };
    }

    @Override
    public ListenRecordTable findRecord(long bookId, int entityType) {
        final String _sql = "SELECT * FROM t_listen_record Where bookId = ? AND entityType = ?";
        // acquire takes a query object from Room's pool sized for two arguments; it is handed back
        // by release in the finally block, even when reading throws.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, entityType);
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow fails with an IllegalArgumentException if the result lacks a
            // column, so a schema that drops or renames one fails here rather than yielding silent
            // zeros.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfListpos = _cursor.getColumnIndexOrThrow("listpos");
            final int _cursorIndexOfPageNum = _cursor.getColumnIndexOrThrow("pageNum");
            final int _cursorIndexOfPlaypos = _cursor.getColumnIndexOrThrow("playpos");
            final int _cursorIndexOfSonId = _cursor.getColumnIndexOrThrow("sonId");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final ListenRecordTable _result;
            // Only the first row is read; the query has no ORDER BY, so when several rows share
            // bookId and entityType, which one comes back is up to SQLite.
            if(_cursor.moveToFirst()) {
                _result = new ListenRecordTable();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                _result.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.listpos = _cursor.getInt(_cursorIndexOfListpos);
                _result.pageNum = _cursor.getInt(_cursorIndexOfPageNum);
                _result.playpos = _cursor.getInt(_cursorIndexOfPlaypos);
                _result.sonId = _cursor.getLong(_cursorIndexOfSonId);
                _result.date = _cursor.getString(_cursorIndexOfDate);
                _result.payType = _cursor.getInt(_cursorIndexOfPayType);
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _result.tags = converter.fromJson(_tmpTags);
            } else {
                // No match gives null rather than an empty object, so callers must null-check the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released; the released query object
            // goes back to the pool and must not be used afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ListenRecordTable> getAll() {
        // date is stored as text, so DESC sorts by string comparison: for example "9" comes before
        // "10" because the character 9 is greater than 1. Values sort by time only if they are
        // written in a fixed-width, most-significant-first form.
        final String _sql = "SELECT * FROM t_listen_record ORDER BY date DESC";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfListpos = _cursor.getColumnIndexOrThrow("listpos");
            final int _cursorIndexOfPageNum = _cursor.getColumnIndexOrThrow("pageNum");
            final int _cursorIndexOfPlaypos = _cursor.getColumnIndexOrThrow("playpos");
            final int _cursorIndexOfSonId = _cursor.getColumnIndexOrThrow("sonId");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfPayType = _cursor.getColumnIndexOrThrow("payType");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            // The list is presized to the cursor's row count; an empty table yields an empty list,
            // never null.
            final List<ListenRecordTable> _result = new ArrayList<ListenRecordTable>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext both advances it and ends the
            // loop when it returns false.
            while(_cursor.moveToNext()) {
                final ListenRecordTable _item;
                _item = new ListenRecordTable();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                _item.bookId = _cursor.getLong(_cursorIndexOfBookId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.listpos = _cursor.getInt(_cursorIndexOfListpos);
                _item.pageNum = _cursor.getInt(_cursorIndexOfPageNum);
                _item.playpos = _cursor.getInt(_cursorIndexOfPlaypos);
                _item.sonId = _cursor.getLong(_cursorIndexOfSonId);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.payType = _cursor.getInt(_cursorIndexOfPayType);
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _item.tags = converter.fromJson(_tmpTags);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(ListenRecordTable record) {
        // The adapter runs inside a transaction: if insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the change back before the exception reaches the
        // caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfListenRecordTable.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(ListenRecordTable record) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, which is dropped here, so a caller cannot
            // tell from this method whether any row matched.
            __updateAdapterOfListenRecordTable.handle(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ListenRecordTable record) {
        __db.beginTransaction();
        try {
            // Uses the same transaction pattern as insert; deleting a record that has no matching
            // row is not an error.
            __deletionAdapterOfListenRecordTable.handle(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
