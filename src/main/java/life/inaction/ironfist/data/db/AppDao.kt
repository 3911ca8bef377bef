/*
 * Room access for the stored app list and rule table, joined by packageName into AppConfig rows
 * sorted by app name.
 */
package life.inaction.ironfist.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.AppInfo
import life.inaction.ironfist.entity.AppRule

@Dao
abstract class AppDao {
    /**
     * Delete and insert run in one transaction, so observers never see an empty list in between.
     * If the insert fails, the old list is kept.
     */
    @Transaction
    open suspend fun updateApps(appList: List<AppInfo>) {
        deleteAllApps()
        insertApps(appList)
    }

    /**
     * IGNORE skips rows whose key already exists, so a repeated package name in one list keeps
     * only its first entry.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertApps(appList: List<AppInfo>)

    @Query("DELETE FROM appinfo")
    abstract suspend fun deleteAllApps()

    /**
     * The inner join drops apps that have no rule, and the filter drops apps whose rule is
     * disabled.
     */
    @Query("SELECT * FROM appinfo INNER JOIN rule ON appinfo.packageName=rule.packageName WHERE rule.disabled = 0 ORDER BY appinfo.name ASC")
    abstract fun getEnabledConfigs(): LiveData<List<AppConfig>>

    /**
     * The left join lists every app; an app with no rule gets null rule columns.
     */
    @Query("SELECT * FROM appinfo LEFT JOIN rule ON appinfo.packageName=rule.packageName ORDER BY appinfo.name ASC")
    abstract fun getAllConfigs(): LiveData<List<AppConfig>>

    /**
     * REPLACE overwrites any existing rule with a conflicting key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertRule(rule: AppRule)

    @Query("DELETE FROM rule")
    abstract fun clearRules()
}
