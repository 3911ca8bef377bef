/*
 * Implements the repository by sending app and rule data to a Room DAO and flags and the start
 * time to a SharedPreferences wrapper. The init block creates both backends once from the given
 * context. After that, each method is a single delegation with no caching or locking of its own.
 * Suspend methods forward to suspend DAO calls. The LiveData getters return Room live queries,
 * which emit again whenever the appinfo or rule tables change.
 */
package life.inaction.ironfist.data

import android.content.Context
import androidx.room.Room
import life.inaction.ironfist.data.db.AppDao
import life.inaction.ironfist.data.db.AppDatabase
import life.inaction.ironfist.data.db.AppDatabaseMigrations
import life.inaction.ironfist.entity.AppInfo
import life.inaction.ironfist.entity.AppRule
import life.inaction.ironfist.repository.prefs.AppPreferences

internal class IronFistRepositoryImpl(context: Context) : IronFistRepository {
    private val appDao: AppDao
    private val preferences: AppPreferences

    init {
        // Each instance builds its own database handle, so more than one repository opens the same
        // file more than once. Registering the 1-to-2 migration lets an existing version-1 file
        // upgrade in place instead of failing when Room opens it.
        val database = Room.databaseBuilder(
            context,
            AppDatabase::class.java, AppDatabase.getDatabaseName()
        )
            .addMigrations(AppDatabaseMigrations.getMigration1To2())
            .build()

        appDao = database.getAppDao()
        preferences = AppPreferences(context)
    }

    override suspend fun updateApps(appList: List<AppInfo>) = appDao.updateApps(appList)
    override fun getFirstStartTime() = preferences.getFirstStartTime()
    override fun isOnBoardShown() = preferences.isOnBoardShown()
    override fun markOnBoardShown() = preferences.markOnBoardShown()
    override fun isReviewRequested() = preferences.isReviewRequested()
    override fun markReviewRequested() = preferences.markReviewRequested()
    override fun isPermissionReminderShown() = preferences.isPermissionReminderShown()
    override fun markPermissionReminderShown() = preferences.markPermissionReminderShown()
    override fun isShowAllApps() = preferences.isShowAllApps()
    override fun setShowAllApps(show: Boolean) = preferences.setShowAllApps(show)
    override fun getAllConfigs() = appDao.getAllConfigs()
    override fun getEnabledConfigs() = appDao.getEnabledConfigs()
    override fun setFirstStartTime(time: Long) = preferences.setFirstStartTime(time)
    override suspend fun addRule(rule: AppRule) = appDao.insertRule(rule)
    override suspend fun clearRules() = appDao.clearRules()
}
