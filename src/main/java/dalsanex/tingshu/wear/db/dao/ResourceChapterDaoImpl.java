/*
 * Caches chapter lists in t_resource_chapter, one row per chapter, tagged with the entity, the
 * page number and the sort type the list belongs to. insertAll writes a whole batch in one
 * transaction with INSERT OR REPLACE. The two find methods read back one page for an entity and
 * differ only in whether rows come out by section ascending or descending. Each row's json column
 * is returned as the raw string for the caller to parse, and version is carried through unchanged.
 */
package dalsanex.tingshu.wear.db.dao;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import dalsanex.tingshu.wear.db.entity.ResourceChapterTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源目录数据缓存接口实现类
 */
public class ResourceChapterDaoImpl implements ResourceChapterDao {
    private final RoomDatabase __db;
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfResourceChapterTable;

    public ResourceChapterDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfResourceChapterTable = new android.arch.persistence.room.EntityInsertionAdapter<ResourceChapterTable>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes re-saving a page overwrite rows that collide with existing ones
                // on the table's key or unique constraints instead of failing, so a refreshed page
                // can be written over the old cache directly.
                return "INSERT OR REPLACE INTO `t_resource_chapter`(`entityType`,`entityId`,`pageNum`,`sortType`,`chapterId`,`section`,`json`,`version`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, ResourceChapterTable value) {
                // The eight positions follow the column list in createQuery; changing one side
                // without the other puts values into the wrong columns.
                stmt.bindLong(1, value.entityType);
                stmt.bindLong(2, value.entityId);
                stmt.bindLong(3, value.pageNum);
                stmt.bindLong(4, value.sortType);
                stmt.bindLong(5, value.chapterId);
                stmt.bindLong(6, value.section);
                if (value.json == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.json);
                }
                stmt.bindLong(8, value.version);
            }
        };
    }

    @Override
    public List<ResourceChapterTable> findChaptersAsc(long entityId, int pageNum, int sortType) {
        // Filters by entityId, pageNum and sortType only, and sorts by section: for example
        // sections stored as 3, 1, 2 come back as 1, 2, 3. Rows with equal section have no defined
        // order among themselves.
        final String _sql = "SELECT * FROM t_resource_chapter WHERE entityId = ? AND pageNum = ? AND sortType = ? ORDER BY section ASC";
        // The pooled query is sized to the three placeholders and is returned to the pool in the
        // finally block.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, entityId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, pageNum);
        _argIndex = 3;
        _statement.bindLong(_argIndex, sortType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
            final int _cursorIndexOfPageNum = _cursor.getColumnIndexOrThrow("pageNum");
            final int _cursorIndexOfSortType = _cursor.getColumnIndexOrThrow("sortType");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfSection = _cursor.getColumnIndexOrThrow("section");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            // A page with nothing cached yields an empty list, not null.
            final List<ResourceChapterTable> _result = new ArrayList<ResourceChapterTable>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ResourceChapterTable _item;
                _item = new ResourceChapterTable();
                _item.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                _item.entityId = _cursor.getLong(_cursorIndexOfEntityId);
                _item.pageNum = _cursor.getInt(_cursorIndexOfPageNum);
                _item.sortType = _cursor.getInt(_cursorIndexOfSortType);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.section = _cursor.getInt(_cursorIndexOfSection);
                _item.json = _cursor.getString(_cursorIndexOfJson);
                _item.version = _cursor.getLong(_cursorIndexOfVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<ResourceChapterTable> chapters) {
        __db.beginTransaction();
        try {
            // The list is written in one transaction: a failure on any row rolls back the whole
            // batch, so this call never leaves a page half-saved.
            __insertionAdapterOfResourceChapterTable.insert(chapters);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ResourceChapterTable> findChaptersDesc(long entityId, int pageNum, int sortType) {
        // Uses the same filter as findChaptersAsc with the order reversed: sections 3, 1, 2 come
        // back as 3, 2, 1.
        final String _sql = "SELECT * FROM t_resource_chapter WHERE entityId = ? AND pageNum = ? AND sortType = ? ORDER BY section DESC";
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, entityId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, pageNum);
        _argIndex = 3;
        _statement.bindLong(_argIndex, sortType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfEntityType = _cursor.getColumnIndexOrThrow("entityType");
            final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
            final int _cursorIndexOfPageNum = _cursor.getColumnIndexOrThrow("pageNum");
            final int _cursorIndexOfSortType = _cursor.getColumnIndexOrThrow("sortType");
            final int _cursorIndexOfChapterId = _cursor.getColumnIndexOrThrow("chapterId");
            final int _cursorIndexOfSection = _cursor.getColumnIndexOrThrow("section");
            final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final List<ResourceChapterTable> _result = new ArrayList<ResourceChapterTable>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ResourceChapterTable _item;
                _item = new ResourceChapterTable();
                _item.entityType = _cursor.getInt(_cursorIndexOfEntityType);
                _item.entityId = _cursor.getLong(_cursorIndexOfEntityId);
                _item.pageNum = _cursor.getInt(_cursorIndexOfPageNum);
                _item.sortType = _cursor.getInt(_cursorIndexOfSortType);
                _item.chapterId = _cursor.getLong(_cursorIndexOfChapterId);
                _item.section = _cursor.getInt(_cursorIndexOfSection);
                _item.json = _cursor.getString(_cursorIndexOfJson);
                _item.version = _cursor.getLong(_cursorIndexOfVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
