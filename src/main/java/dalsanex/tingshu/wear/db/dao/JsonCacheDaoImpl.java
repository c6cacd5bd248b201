/*
 * Reads and writes cached JSON entries in t_json_cache by hand through Room. The insertion adapter
 * upserts a whole entry, and findByKey maps the first row with a given key back into a JsonCache,
 * which callers such as ClassifyTypeCache then parse with Gson.
 */
package dalsanex.tingshu.wear.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import dalsanex.tingshu.wear.db.entity.JsonCache;

public class JsonCacheDaoImpl implements JsonCacheDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public JsonCacheDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<JsonCache>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL instead of an _id of 0, letting SQLite assign the row id
                // for an entry that has none yet; a nonzero _id with OR REPLACE overwrites that
                // row.
                return "INSERT OR REPLACE INTO `t_json_cache`(`_id`,`key`,`json`,`version`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, JsonCache value) {
                stmt.bindLong(1, value._id);
                if (value.key == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.key);
                }

                if (value.json == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.json);
                }

                stmt.bindLong(4, value.version);
            }
        };
    }

    @Override
    public JsonCache findByKey(String key) {
        // SQLite table names ignore case, so T_JSON_CACHE reaches the same t_json_cache table that
        // the insert writes.
        String _sql = "SELECT * FROM T_JSON_CACHE Where `key` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null key binds NULL, and because key = NULL is never true in SQL, the lookup then
        // returns null.
        if (key == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, key);
        }

        final Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");

            JsonCache _result;
            if (_cursor.moveToFirst()) {
                String rowKey = _cursor.getString(_cursorIndexOfKey);
                String json = _cursor.getString(_cursorIndexOfJson);
                long version = _cursor.getLong(_cursorIndexOfVersion);

                // The constructor takes key, json and version, so the id is set afterwards; if
                // several rows share the key, only the first is returned.
                _result = new JsonCache(rowKey, json, version);
                _result._id = _cursor.getLong(_cursorIndexOfId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final JsonCache cache) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(cache);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
