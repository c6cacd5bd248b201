/*
 * Checks AppDatabase: listen records, favourites and JSON cache entries written and read back
 * through their DAOs, and the upgrade of a version-one file that lacks the tags column.
 * closeShared runs before and after each test. It closes the singleton and sets its private
 * instance field to null by reflection, so the first db() call in a test opens the file afresh
 * through getInstance.
 */
package dalsanex.tingshu.wear.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dalsanex.tingshu.wear.MainApplication;
import dalsanex.tingshu.wear.db.entity.CollectTable;
import dalsanex.tingshu.wear.db.entity.JsonCache;
import dalsanex.tingshu.wear.db.entity.ListenRecordTable;
import dalsanex.tingshu.wear.model.TagInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Runs both before and after each test, so that no open database carries over between tests or
     * into the migration test's raw access to the file.
     */
    @Before
    @After
    public void closeShared() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        // With the field cleared, the next getInstance builds a new database instead of handing
        // back the closed one.
        field.set(null, null);
    }

    /**
     * Goes through getInstance on every call, so after closeShared it opens a new connection.
     */
    private AppDatabase db() {
        return AppDatabase.getInstance(MainApplication.getInstance());
    }

    @Test
    public void recordsCollectsAndJsonCacheRoundTrip() {
        ListenRecordTable record = new ListenRecordTable();
        record.bookId = 7;
        record.entityType = 0;
        record.name = "book";
        record.playpos = 42;
        TagInfo tag = new TagInfo();
        // One tag is enough to show that the list column is stored and read back with its size.
        record.tags = Collections.singletonList(tag);
        db().getListenRecordDao().insert(record);
        ListenRecordTable read = db().getListenRecordDao().findRecord(7, 0);
        assertEquals("book", read.name);
        assertEquals(42, read.playpos);
        assertEquals(1, read.tags.size());
        // The same book id with entity type 4 finds nothing, so findRecord matches on both id and
        // type.
        assertNull(db().getListenRecordDao().findRecord(7, 4));

        CollectTable local = new CollectTable();
        local.entityId = 3;
        local.name = "local";
        local.local = 0;
        CollectTable server = new CollectTable();
        server.entityId = 4;
        server.local = 1;
        db().getCollectDao().insertAll(java.util.Arrays.asList(local, server));
        // Only the row with local 0 comes back; deleting it leaves the row with local 1 as the
        // only one.
        List<CollectTable> locals = db().getCollectDao().getAllByLocal(0);
        assertEquals(1, locals.size());
        assertEquals("local", locals.get(0).name);
        db().getCollectDao().deleteAll(locals);
        assertEquals(1, db().getCollectDao().getAll().size());

        db().getJsonCacheDao().insert(new JsonCache("/path", "{}", 5));
        // A second insert under the same key replaces the first: the read gives the newer json and
        // version 6.
        db().getJsonCacheDao().insert(new JsonCache("/path", "{\"a\":1}", 6));
        JsonCache cache = db().getJsonCacheDao().findByKey("/path");
        assertEquals("{\"a\":1}", cache.json);
        assertEquals(6, cache.version);
    }

    @Test
    public void migrationFromVersionOneAddsTags() throws Exception {
        // Any read opens the database and creates its file, whose path is taken next.
        db().getListenRecordDao().getAll();
        String path = MainApplication.getInstance().getDatabasePath("wear.db").getPath();
        // Closes the shared instance, so the raw handle below is the only one open on the file.
        closeShared();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping tags and setting version 1 makes the file look like the first schema, with one
        // old record in it.
        raw.execSQL("ALTER TABLE t_listen_record DROP COLUMN tags");
        raw.execSQL("INSERT INTO t_listen_record (id, entityType, bookId, name, listpos, pageNum, playpos, sonId, payType)"
                + " VALUES (1, 0, 9, 'old', 0, 1, 5, 0, 0)");
        raw.setVersion(1);
        raw.close();

        // Opening through getInstance now runs the upgrade from version 1, and the old row must
        // survive it.
        ListenRecordTable old = db().getListenRecordDao().findRecord(9, 0);
        assertEquals("old", old.name);
        Cursor cursor = db().query("PRAGMA table_info(t_listen_record)", null);
        boolean hasTags = false;
        while (cursor.moveToNext()) {
            hasTags |= "tags".equals(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        assertTrue(hasTags);
    }
}
