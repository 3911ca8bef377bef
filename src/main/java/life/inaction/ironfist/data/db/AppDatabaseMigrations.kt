/*
 * Supplies the schema 1-to-2 migration that the repository registers when it builds the database.
 */
package life.inaction.ironfist.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object AppDatabaseMigrations {
    // Rebuilds the AppInfo table with only packageName, name and isSystemApp kept.
    private val migration1To2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // This is a copy, drop and rename rebuild. The new table must match Room's expected
            // version-2 schema exactly, or Room's check after the migration fails.
            database.execSQL("CREATE TABLE IF NOT EXISTS AppInfo_TMP (`packageName` TEXT NOT NULL, `name` TEXT NOT NULL, `isSystemApp` INTEGER NOT NULL, PRIMARY KEY(`packageName`))")
            // A repeated packageName would violate the new primary key and abort the migration.
            database.execSQL("INSERT INTO AppInfo_TMP (`packageName`, `name`, `isSystemApp`) SELECT `packageName`, `name`, `isSystemApp` FROM AppInfo")
            database.execSQL("DROP TABLE AppInfo")
            database.execSQL("ALTER TABLE AppInfo_TMP RENAME TO AppInfo")
        }
    }

    fun getMigration1To2(): Migration = migration1To2
}
