/*
 * Declares the Room database over AppInfo and AppRule at schema version 2, which version-1 files
 * reach through AppDatabaseMigrations.
 */
package life.inaction.ironfist.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import life.inaction.ironfist.entity.AppInfo
import life.inaction.ironfist.entity.AppRule

@Database(entities = [AppInfo::class, AppRule::class], version = 2, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getAppDao(): AppDao

    companion object {
        /**
         * This is the database file name, and changing it starts a new, empty database.
         */
        private const val DATABASE_NAME = "app"

        fun getDatabaseName() = DATABASE_NAME
    }
}
