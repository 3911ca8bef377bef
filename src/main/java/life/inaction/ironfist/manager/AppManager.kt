/*
 * Keeps the app list in the repository in step with installed packages. Construction starts a
 * background rescan, registers a receiver for package install, replace and removal broadcasts, and
 * mirrors the repository's enabled configs into a field. Each rescan writes app info to the
 * repository on the IO dispatcher, then publishes launcher package names on the main thread.
 */
package life.inaction.ironfist.manager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.inaction.ironfist.data.IronFistRepository
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.AppInfo
import life.inaction.ironfist.ext.readOnly
import life.inaction.ironfist.receiver.AppChangeReceiver
import life.inaction.ironfist.util.*

class AppManager(private val mDataManager: IronFistRepository, private val mContext: Context) {

    // The rescan in progress, or null once it finishes.
    private var job: Job? = null

    val appListLive = mDataManager.getEnabledConfigs()
    /**
     * Snapshot of enabledConfigs, empty until its first emission. The observer that updates it is
     * never removed.
     */
    var appList: List<AppConfig> = listOf()

    private val packagesMutable = MutableLiveData<Set<String>>()
    val packages = packagesMutable.readOnly()

    init {
        updateAppList()
        registerPackageReceiver()
        appListLive.observeForever {
            appList = it
        }
    }

    private fun registerPackageReceiver() {
        IntentFilter().also { intentFilter ->
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            intentFilter.addDataScheme("package")
            mContext.registerReceiver(AppChangeReceiver(), intentFilter)
        }
    }

    fun updateAppList() {
        // Cancels a rescan still running, so a superseded one stops at its next suspension point
        // and does not reach the publish step.
        job?.cancel()
        job = GlobalScope.launch(Dispatchers.IO) {
            mDataManager.updateApps(
                getInstalledPackages(mContext).map {
                    AppInfo(
                        it.packageName,
                        getAppLabel(mContext, it),
                        isSystemApp(it)
                    )
                }
            )
            val packages = getLauncherPackages(mContext)
            withContext(Dispatchers.Main) {
                packagesMutable.value = packages
            }
        }.also { newJob -> newJob.invokeOnCompletion { if (job === newJob) job = null } }
    }
}
