/*
 * Caches one detail record per entityType and entityId pair in t_resource_detail. insert writes
 * through INSERT OR REPLACE inside a transaction. findDetail reads a single row back into a
 * ResourceDetailTable built through its four-argument constructor, returning null when nothing is
 * cached. The json column holds the detail as a raw string, and version is stored alongside it
 * unchanged.
 */
package dalsanex.tingshu.wear.db.dao;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import dalsanex.tingshu.wear.db.entity.ResourceDetailTable;

/**
 * 资源详情数据缓存接口实现类
 */
public class ResourceDetailDaoImpl implements ResourceDetailDao {
    private final RoomDatabase __db;
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfResourceDetailTable;
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter __updateAdapterOfResourceDetailTable;

    public ResourceDetailDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfResourceDetailTable = new android.arch.persistence.room.EntityInsertionAdapter<ResourceDetailTable>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE lets saving a newer copy of the same detail overwrite the cached row
                // when it collides on the table's key or a unique constraint, rather than
                // throwing.
                return "INSERT OR REPLACE INTO `t_resource_detail`(`entityType`,`entityId`,`json`,`version`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ResourceDetailTable value) {
                stmt.bindLong(1, value.entityType);
                stmt.bindLong(2, value.entityId);
                if (value.json == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.json);
                }
                stmt.bindLong(4, value.version);
            }
        };
        this.__updateAdapterOfResourceDetailTable = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<ResourceDetailTable>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `t_resource_detail` SET `entityType` = ?,`entityId` = ?,`json` = ?,`version` = ? WHERE `entityType` = ? AND `entityId` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ResourceDetailTable value) {
                stmt.bindLong(1, value.entityType);
                stmt.bindLong(2, value.entityId);
                if (value.json == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.json);
                }
                stmt.bindLong(4, value.version);
                stmt.bindLong(5, value.entityType);
                stmt.bindLong(6, value.entityId);
            }
        };
    }

    @Override
    public ResourceDetailTable findDetail(int entityType, long entityId) {
        // The placeholders take entityId first and entityType second, the reverse of the parameter
        // order, and the binds below follow the placeholders. Both are integers, so swapping them
        // would not fail; it would just match the wrong row or none.
        final String _sql = "SELECT * FROM t_resource_detail Where entityId = ? AND entityType = ?";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, entityId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, entityType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final ResourceDetailTable _result;
            // Only the first row is read; with no match the method returns null rather than an
            // empty record.
            if(_cursor.moveToFirst()) {
                final int _tmpEntityType;
                _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
                final long _tmpEntityId;
                _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final long _tmpVersion;
                _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
                _result = new ResourceDetailTable(_tmpEntityType,_tmpEntityId,_tmpJson,_tmpVersion);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(ResourceDetailTable bean) {
        __db.beginTransaction();
        try {
            // Wrapping the single insert in a transaction means a failure leaves the table as it
            // was, and the exception propagates to the caller.
            __insertionAdapterOfResourceDetailTable.insert(bean);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
