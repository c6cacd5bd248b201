/*
 * Stores the play queue in t_play_queue. Entries are inserted and deleted in batches, each batch
 * in one transaction, and read back as PlayQueueTable objects whose _id is filled from the
 * database. Rows are matched for deletion by _id alone, so the objects passed to delete should
 * carry the _id values that getAll returned.
 */
package dalsanex.tingshu.wear.db.dao;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import dalsanex.tingshu.wear.db.entity.PlayQueueTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放队列数据库接口实现类
 */
public class PlayQueueDaoImpl implements PlayQueueDao {
    private final RoomDatabase __db;
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfPlayQueueTable;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __deletionAdapterOfPlayQueueTable;

    public PlayQueueDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlayQueueTable = new android.arch.persistence.room.EntityInsertionAdapter<PlayQueueTable>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an _id of 0 into NULL, so a new entry that still holds 0 lets
                // the database choose its key, while a nonzero _id is stored as given. OR ABORT
                // means a key clash throws instead of overwriting.
                return "INSERT OR ABORT INTO `t_play_queue`(`_id`,`entityType`,`playUrl`,`json`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PlayQueueTable value) {
                stmt.bindLong(1, value._id);
                stmt.bindLong(2, value.entityType);
                if (value.playUrl == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.playUrl);
                }
                if (value.json == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.json);
                }
            }
        };
        this.__deletionAdapterOfPlayQueueTable = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<PlayQueueTable>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `t_play_queue` WHERE `_id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, PlayQueueTable value) {
                stmt.bindLong(1, value._id);
            }
        };
    }

    @Override
    public List<PlayQueueTable> getAll() {
        // No ORDER BY is given, so the order of the returned entries is whatever SQLite yields and
        // is not guaranteed to match insertion order.
        final String _sql = "SELECT * FROM t_play_queue";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOf_id = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            final int _cursorIndexOfPlayUrl = _cursor.getColumnIndexOrThrow("playUrl");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final List<PlayQueueTable> _result = new ArrayList<PlayQueueTable>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PlayQueueTable _item;
                final int _tmpEntityType;
                _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
                final String _tmpPlayUrl;
                _tmpPlayUrl = _cursor.getString(_cursorIndexOfPlayUrl);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                // The object is built from the three constructor values, and _id is assigned
                // afterwards because the constructor does not take it.
                _item = new PlayQueueTable(_tmpEntityType,_tmpPlayUrl,_tmpJson);
                final long _tmp__id;
                _tmp__id = _cursor.getLong(_cursorIndexOf_id);
                _item._id = _tmp__id;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(List<PlayQueueTable> value) {
        __db.beginTransaction();
        try {
            // All entries go in one transaction: an abort on any one of them throws, skips
            // setTransactionSuccessful, and rolls back the entries already written.
            __insertionAdapterOfPlayQueueTable.insert(value);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<PlayQueueTable> value) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per entry; an entry whose _id matches no row is
            // passed over without error.
            __deletionAdapterOfPlayQueueTable.handleMultiple(value);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
