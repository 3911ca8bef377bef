/*
 * Data-layer contract covering two kinds of storage. The stored app list and per-app rules are
 * written through suspend calls and read as observable LiveData. Simple one-time flags, the
 * show-all-apps choice and a first-start time are read and written synchronously.
 */
package life.inaction.ironfist.data

import androidx.lifecycle.LiveData
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.AppInfo
import life.inaction.ironfist.entity.AppRule

interface IronFistRepository {
    suspend fun updateApps(appList: List<AppInfo>)

    fun getEnabledConfigs(): LiveData<List<AppConfig>>

    fun getAllConfigs(): LiveData<List<AppConfig>>

    /**
     * In the shown implementation, this is -1 until setFirstStartTime has stored a value.
     */
    fun getFirstStartTime(): Long

    fun setFirstStartTime(time: Long)

    fun isOnBoardShown(): Boolean

    fun markOnBoardShown()

    fun isReviewRequested(): Boolean

    fun markReviewRequested()

    fun isPermissionReminderShown(): Boolean

    fun markPermissionReminderShown()

    fun isShowAllApps(): Boolean

    fun setShowAllApps(show: Boolean)

    suspend fun addRule(rule: AppRule)

    suspend fun clearRules()
}
