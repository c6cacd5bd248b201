/*
 * Supplies the Room migration from schema version 1 to 2, which adds a nullable tags text column
 * to t_listen_record so existing rows get null tags.
 */
package dalsanex.tingshu.wear.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

object RecordMigrations {

    fun getMigration() : Migration {
        return object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE t_listen_record ADD COLUMN tags TEXT DEFAULT NULL")
            }
        }
    }
}
