/*
 * Implements AppDatabase for Room at schema version 2. createOpenHelper gives Room a delegate that
 * creates, drops and validates the seven tables, and Room calls it when the file is created,
 * upgraded or opened. After opening, each DAO getter lazily builds one implementation bound to
 * this database and caches it. Four things must describe the same schema: the CREATE statements,
 * the expected TableInfo in validateMigration, the table list in createInvalidationTracker and the
 * hash written to room_master_table. A change to one must be matched in the others.
 */
package dalsanex.tingshu.wear.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import dalsanex.tingshu.wear.db.dao.CollectDao;
import dalsanex.tingshu.wear.db.dao.CollectDaoImpl;
import dalsanex.tingshu.wear.db.dao.JsonCacheDao;
import dalsanex.tingshu.wear.db.dao.JsonCacheDaoImpl;
import dalsanex.tingshu.wear.db.dao.ListenRecordDao;
import dalsanex.tingshu.wear.db.dao.ListenRecordDaoImpl;
import dalsanex.tingshu.wear.db.dao.PlayQueueDao;
import dalsanex.tingshu.wear.db.dao.PlayQueueDaoImpl;
import dalsanex.tingshu.wear.db.dao.PriceDao;
import dalsanex.tingshu.wear.db.dao.PriceDaoImpl;
import dalsanex.tingshu.wear.db.dao.ResourceChapterDao;
import dalsanex.tingshu.wear.db.dao.ResourceChapterDaoImpl;
import dalsanex.tingshu.wear.db.dao.ResourceDetailDao;
import dalsanex.tingshu.wear.db.dao.ResourceDetailDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set at most once, inside the synchronized block of its
   * getter. Volatile lets the unlocked first check see a fully constructed DAO.
   */
  private volatile JsonCacheDao jsonCacheDao;

  private volatile CollectDao collectDao;

  private volatile ListenRecordDao listenRecordDao;

  private volatile PriceDao priceDao;

  private volatile ResourceDetailDao resourceDetailDao;

  private volatile ResourceChapterDao resourceChapterDao;

  private volatile PlayQueueDao playQueueDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Room compares the 2 given to Delegate with the version stored in the file. From that it
    // decides whether to create the tables, run migrations or just open. The two strings after the
    // delegate are the identity hash, checked against room_master_table on open, and a legacy form
    // of it.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `t_json_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `t_collect`");
        _db.execSQL("DROP TABLE IF EXISTS `t_listen_record`");
        _db.execSQL("DROP TABLE IF EXISTS `t_entity_price`");
        _db.execSQL("DROP TABLE IF EXISTS `t_resource_detail`");
        _db.execSQL("DROP TABLE IF EXISTS `t_resource_chapter`");
        _db.execSQL("DROP TABLE IF EXISTS `t_play_queue`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT means SQLite never reuses the _id of a deleted row. The unique index
        // allows one row per non-null key, while SQLite still lets several NULL keys coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_json_cache` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `json` TEXT, `version` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_t_json_cache_key` ON `t_json_cache` (`key`)");
        // The primary key is the pair (entityType, entityId). For example, entityId 5 under
        // entityType 0 and under entityType 1 are two separate rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_collect` (`entityType` INTEGER NOT NULL, `entityId` INTEGER NOT NULL, `name` TEXT, `payType` INTEGER NOT NULL, `local` INTEGER NOT NULL, `tags` TEXT, PRIMARY KEY(`entityType`, `entityId`))");
        // id is NOT NULL but not part of the key. A row is identified by (entityType, bookId), so
        // there is one listening record per book per entity type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_listen_record` (`id` INTEGER NOT NULL, `entityType` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `name` TEXT, `listpos` INTEGER NOT NULL, `pageNum` INTEGER NOT NULL, `playpos` INTEGER NOT NULL, `sonId` INTEGER NOT NULL, `date` TEXT, `payType` INTEGER NOT NULL, `tags` TEXT, PRIMARY KEY(`entityType`, `bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_entity_price` (`type` INTEGER NOT NULL, `id` INTEGER NOT NULL, `priceType` INTEGER NOT NULL, `price` INTEGER NOT NULL, `choosePrice` INTEGER NOT NULL, `deadlineTime` INTEGER NOT NULL, `frees` TEXT, `sections` INTEGER NOT NULL, `estimatedSections` INTEGER NOT NULL, `discountJson` TEXT, `activityJson` TEXT, `buys` TEXT, `strategy` INTEGER NOT NULL, PRIMARY KEY(`type`, `id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_resource_detail` (`entityType` INTEGER NOT NULL, `entityId` INTEGER NOT NULL, `json` TEXT, `version` INTEGER NOT NULL, PRIMARY KEY(`entityType`, `entityId`))");
        // The key is (entityId, chapterId) and leaves out entityType, pageNum and sortType. A
        // chapter therefore has one row per entity, whichever page or sort order it was fetched
        // under.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_resource_chapter` (`entityType` INTEGER NOT NULL, `entityId` INTEGER NOT NULL, `pageNum` INTEGER NOT NULL, `sortType` INTEGER NOT NULL, `chapterId` INTEGER NOT NULL, `section` INTEGER NOT NULL, `json` TEXT, `version` INTEGER NOT NULL, PRIMARY KEY(`entityId`, `chapterId`))");
        // _id is the only key, so several rows may carry the same playUrl. Row order by _id
        // follows insertion.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_play_queue` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `entityType` INTEGER NOT NULL, `playUrl` TEXT, `json` TEXT)");
        // Room reads the row with the fixed id 42 on every open. It throws if the stored hash
        // differs from the identity hash passed to RoomOpenHelper, so this literal and that
        // argument must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"020749475784af06a0735edd726af6a5\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsJsonCache = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are name, type affinity, NOT NULL flag and primary-key position.
        // Position 0 means the column is outside the key; 1 and 2 give its order within a
        // composite key.
        _columnsJsonCache.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsJsonCache.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsJsonCache.put("json", new TableInfo.Column("json", "TEXT", false, 0));
        _columnsJsonCache.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJsonCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJsonCache = new HashSet<TableInfo.Index>(1);
        // The index must match by name, uniqueness and column list. A migration that creates it
        // under another name fails this check.
        _indicesJsonCache.add(new TableInfo.Index("index_t_json_cache_key", true, Arrays.asList("key")));
        final TableInfo _infoJsonCache = new TableInfo("t_json_cache", _columnsJsonCache, _foreignKeysJsonCache, _indicesJsonCache);
        // TableInfo.read takes columns, foreign keys and indices from the file itself. A table
        // that the migration never created reads back empty and fails equals.
        final TableInfo _existingJsonCache = TableInfo.read(_db, "t_json_cache");
        if (! _infoJsonCache.equals(_existingJsonCache)) {
          throw new IllegalStateException("Migration didn't properly handle t_json_cache(dalsanex.tingshu.wear.db.entity.JsonCache).\n"
                  + " Expected:\n" + _infoJsonCache + "\n"
                  + " Found:\n" + _existingJsonCache);
        }
        final HashMap<String, TableInfo.Column> _columnsCollect = new HashMap<String, TableInfo.Column>(6);
        _columnsCollect.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1));
        _columnsCollect.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 2));
        _columnsCollect.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCollect.put("payType", new TableInfo.Column("payType", "INTEGER", true, 0));
        _columnsCollect.put("local", new TableInfo.Column("local", "INTEGER", true, 0));
        _columnsCollect.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollect = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollect = new TableInfo("t_collect", _columnsCollect, _foreignKeysCollect, _indicesCollect);
        final TableInfo _existingCollect = TableInfo.read(_db, "t_collect");
        if (! _infoCollect.equals(_existingCollect)) {
          throw new IllegalStateException("Migration didn't properly handle t_collect(dalsanex.tingshu.wear.db.entity.CollectTable).\n"
                  + " Expected:\n" + _infoCollect + "\n"
                  + " Found:\n" + _existingCollect);
        }
        final HashMap<String, TableInfo.Column> _columnsListenRecord = new HashMap<String, TableInfo.Column>(11);
        // id must be created NOT NULL yet with key position 0, matching the CREATE statement,
        // where the key is (entityType, bookId).
        _columnsListenRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsListenRecord.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1));
        _columnsListenRecord.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2));
        _columnsListenRecord.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsListenRecord.put("listpos", new TableInfo.Column("listpos", "INTEGER", true, 0));
        _columnsListenRecord.put("pageNum", new TableInfo.Column("pageNum", "INTEGER", true, 0));
        _columnsListenRecord.put("playpos", new TableInfo.Column("playpos", "INTEGER", true, 0));
        _columnsListenRecord.put("sonId", new TableInfo.Column("sonId", "INTEGER", true, 0));
        _columnsListenRecord.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsListenRecord.put("payType", new TableInfo.Column("payType", "INTEGER", true, 0));
        _columnsListenRecord.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysListenRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesListenRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoListenRecord = new TableInfo("t_listen_record", _columnsListenRecord, _foreignKeysListenRecord, _indicesListenRecord);
        final TableInfo _existingListenRecord = TableInfo.read(_db, "t_listen_record");
        if (! _infoListenRecord.equals(_existingListenRecord)) {
          throw new IllegalStateException("Migration didn't properly handle t_listen_record(dalsanex.tingshu.wear.db.entity.ListenRecordTable).\n"
                  + " Expected:\n" + _infoListenRecord + "\n"
                  + " Found:\n" + _existingListenRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsPrice = new HashMap<String, TableInfo.Column>(13);
        _columnsPrice.put("type", new TableInfo.Column("type", "INTEGER", true, 1));
        _columnsPrice.put("id", new TableInfo.Column("id", "INTEGER", true, 2));
        _columnsPrice.put("priceType", new TableInfo.Column("priceType", "INTEGER", true, 0));
        _columnsPrice.put("price", new TableInfo.Column("price", "INTEGER", true, 0));
        _columnsPrice.put("choosePrice", new TableInfo.Column("choosePrice", "INTEGER", true, 0));
        _columnsPrice.put("deadlineTime", new TableInfo.Column("deadlineTime", "INTEGER", true, 0));
        _columnsPrice.put("frees", new TableInfo.Column("frees", "TEXT", false, 0));
        _columnsPrice.put("sections", new TableInfo.Column("sections", "INTEGER", true, 0));
        _columnsPrice.put("estimatedSections", new TableInfo.Column("estimatedSections", "INTEGER", true, 0));
        _columnsPrice.put("discountJson", new TableInfo.Column("discountJson", "TEXT", false, 0));
        _columnsPrice.put("activityJson", new TableInfo.Column("activityJson", "TEXT", false, 0));
        _columnsPrice.put("buys", new TableInfo.Column("buys", "TEXT", false, 0));
        _columnsPrice.put("strategy", new TableInfo.Column("strategy", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrice = new TableInfo("t_entity_price", _columnsPrice, _foreignKeysPrice, _indicesPrice);
        final TableInfo _existingPrice = TableInfo.read(_db, "t_entity_price");
        if (! _infoPrice.equals(_existingPrice)) {
          throw new IllegalStateException("Migration didn't properly handle t_entity_price(dalsanex.tingshu.wear.db.entity.PriceInfoTable).\n"
                  + " Expected:\n" + _infoPrice + "\n"
                  + " Found:\n" + _existingPrice);
        }
        final HashMap<String, TableInfo.Column> _columnsResourceDetail = new HashMap<String, TableInfo.Column>(4);
        _columnsResourceDetail.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 1));
        _columnsResourceDetail.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 2));
        _columnsResourceDetail.put("json", new TableInfo.Column("json", "TEXT", false, 0));
        _columnsResourceDetail.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResourceDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResourceDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResourceDetail = new TableInfo("t_resource_detail", _columnsResourceDetail, _foreignKeysResourceDetail, _indicesResourceDetail);
        final TableInfo _existingResourceDetail = TableInfo.read(_db, "t_resource_detail");
        if (! _infoResourceDetail.equals(_existingResourceDetail)) {
          throw new IllegalStateException("Migration didn't properly handle t_resource_detail(dalsanex.tingshu.wear.db.entity.ResourceDetailTable).\n"
                  + " Expected:\n" + _infoResourceDetail + "\n"
                  + " Found:\n" + _existingResourceDetail);
        }
        final HashMap<String, TableInfo.Column> _columnsResourceChapter = new HashMap<String, TableInfo.Column>(8);
        // entityType has position 0, while entityId is 1 and chapterId 2, mirroring PRIMARY
        // KEY(`entityId`, `chapterId`) in that order.
        _columnsResourceChapter.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 0));
        _columnsResourceChapter.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsResourceChapter.put("pageNum", new TableInfo.Column("pageNum", "INTEGER", true, 0));
        _columnsResourceChapter.put("sortType", new TableInfo.Column("sortType", "INTEGER", true, 0));
        _columnsResourceChapter.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", true, 2));
        _columnsResourceChapter.put("section", new TableInfo.Column("section", "INTEGER", true, 0));
        _columnsResourceChapter.put("json", new TableInfo.Column("json", "TEXT", false, 0));
        _columnsResourceChapter.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResourceChapter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResourceChapter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResourceChapter = new TableInfo("t_resource_chapter", _columnsResourceChapter, _foreignKeysResourceChapter, _indicesResourceChapter);
        final TableInfo _existingResourceChapter = TableInfo.read(_db, "t_resource_chapter");
        if (! _infoResourceChapter.equals(_existingResourceChapter)) {
          throw new IllegalStateException("Migration didn't properly handle t_resource_chapter(dalsanex.tingshu.wear.db.entity.ResourceChapterTable).\n"
                  + " Expected:\n" + _infoResourceChapter + "\n"
                  + " Found:\n" + _existingResourceChapter);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayQueue = new HashMap<String, TableInfo.Column>(4);
        // _id at position 1 is the single key column. The AUTOINCREMENT keyword itself is not part
        // of what this check compares.
        _columnsPlayQueue.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsPlayQueue.put("entityType", new TableInfo.Column("entityType", "INTEGER", true, 0));
        _columnsPlayQueue.put("playUrl", new TableInfo.Column("playUrl", "TEXT", false, 0));
        _columnsPlayQueue.put("json", new TableInfo.Column("json", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayQueue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayQueue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayQueue = new TableInfo("t_play_queue", _columnsPlayQueue, _foreignKeysPlayQueue, _indicesPlayQueue);
        final TableInfo _existingPlayQueue = TableInfo.read(_db, "t_play_queue");
        if (! _infoPlayQueue.equals(_existingPlayQueue)) {
          throw new IllegalStateException("Migration didn't properly handle t_play_queue(dalsanex.tingshu.wear.db.entity.PlayQueueTable).\n"
                  + " Expected:\n" + _infoPlayQueue + "\n"
                  + " Found:\n" + _existingPlayQueue);
        }
      }
    }, "020749475784af06a0735edd726af6a5", "ee80b245be5e529819ff107432f46525");
    // Builds the open-helper configuration from the context and name in config, wear.db here, with
    // _openCallback attached. Every open of the file therefore passes through the delegate above.
    // The factory also comes from config.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction, so a failure part-way rolls back and leaves every
      // table as it was. DELETE keeps the tables and schema, unlike dropAllTables.
      super.beginTransaction();
      // DELETE does not reset AUTOINCREMENT counters. After clearing, new `_id` values in
      // t_json_cache and t_play_queue continue from the highest ones used before.
      _db.execSQL("DELETE FROM `t_json_cache`");
      _db.execSQL("DELETE FROM `t_collect`");
      _db.execSQL("DELETE FROM `t_listen_record`");
      _db.execSQL("DELETE FROM `t_entity_price`");
      _db.execSQL("DELETE FROM `t_resource_detail`");
      _db.execSQL("DELETE FROM `t_resource_chapter`");
      _db.execSQL("DELETE FROM `t_play_queue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves pending write-ahead-log pages into the main file so VACUUM can shrink
      // it. SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction
      // is still open, for example when clearAllTables is called from within one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists all seven tables so observers of any of them are notified after writes. A table left
    // out of this list would change without notifying anyone.
    return new InvalidationTracker(this, "t_json_cache","t_collect","t_listen_record","t_entity_price","t_resource_detail","t_resource_chapter","t_play_queue");
  }

  @Override
  public JsonCacheDao getJsonCacheDao() {
    if (jsonCacheDao != null) {
      return jsonCacheDao;
    } else {
      synchronized(this) {
        if(jsonCacheDao == null) {
          jsonCacheDao = new JsonCacheDaoImpl(this);
        }
        return jsonCacheDao;
      }
    }
  }

  @Override
  public CollectDao getCollectDao() {
    if (collectDao != null) {
      return collectDao;
    } else {
      synchronized(this) {
        if(collectDao == null) {
          collectDao = new CollectDaoImpl(this);
        }
        return collectDao;
      }
    }
  }

  @Override
  public ListenRecordDao getListenRecordDao() {
    if (listenRecordDao != null) {
      return listenRecordDao;
    } else {
      synchronized(this) {
        if(listenRecordDao == null) {
          listenRecordDao = new ListenRecordDaoImpl(this);
        }
        return listenRecordDao;
      }
    }
  }

  @Override
  public PriceDao getPriceDao() {
    if (priceDao != null) {
      return priceDao;
    } else {
      synchronized(this) {
        if(priceDao == null) {
          priceDao = new PriceDaoImpl(this);
        }
        return priceDao;
      }
    }
  }

  @Override
  public ResourceDetailDao getResourceDetailDao() {
    if (resourceDetailDao != null) {
      return resourceDetailDao;
    } else {
      synchronized(this) {
        if(resourceDetailDao == null) {
          resourceDetailDao = new ResourceDetailDaoImpl(this);
        }
        return resourceDetailDao;
      }
    }
  }

  @Override
  public ResourceChapterDao getResourceChapterDao() {
    if (resourceChapterDao != null) {
      return resourceChapterDao;
    } else {
      synchronized(this) {
        if(resourceChapterDao == null) {
          resourceChapterDao = new ResourceChapterDaoImpl(this);
        }
        return resourceChapterDao;
      }
    }
  }

  @Override
  public PlayQueueDao getPlayQueueDao() {
    if (playQueueDao != null) {
      return playQueueDao;
    } else {
      synchronized(this) {
        if(playQueueDao == null) {
          playQueueDao = new PlayQueueDaoImpl(this);
        }
        return playQueueDao;
      }
    }
  }
}
