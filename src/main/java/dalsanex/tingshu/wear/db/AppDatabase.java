/*
 * Provides one shared Room database stored in the file wear.db. getInstance builds it on first use
 * and returns the same object on every later call. The abstract getters hand out the DAOs for its
 * tables.
 */
package dalsanex.tingshu.wear.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import dalsanex.tingshu.wear.db.dao.CollectDao;
import dalsanex.tingshu.wear.db.dao.JsonCacheDao;
import dalsanex.tingshu.wear.db.dao.ListenRecordDao;
import dalsanex.tingshu.wear.db.dao.PlayQueueDao;
import dalsanex.tingshu.wear.db.dao.PriceDao;
import dalsanex.tingshu.wear.db.dao.ResourceChapterDao;
import dalsanex.tingshu.wear.db.dao.ResourceDetailDao;
import dalsanex.tingshu.wear.db.RecordMigrations;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Volatile, so the unlocked null check in getInstance sees a fully built database rather than
     * a partly constructed one.
     */
    private static volatile AppDatabase instance;

    /**
     * Double-checked locking: once built, calls return without locking. The second check inside
     * the lock stops two racing threads from each building a database. The context passed on later
     * calls is ignored.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    // create db file
    private static AppDatabase buildDatabase(Context context) {
        // Using the application context keeps the database from holding on to an Activity. The
        // migration from RecordMigrations is registered so an existing file at an older version is
        // upgraded rather than rejected when opened.
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "wear.db")
                .allowMainThreadQueries()
                .addMigrations(RecordMigrations.INSTANCE.getMigration())
                .build();
    }

    public abstract JsonCacheDao getJsonCacheDao();
    public abstract CollectDao getCollectDao();
    public abstract ListenRecordDao getListenRecordDao();
    public abstract PriceDao getPriceDao();
    public abstract ResourceDetailDao getResourceDetailDao();
    public abstract ResourceChapterDao getResourceChapterDao();
    public abstract PlayQueueDao getPlayQueueDao();
}
