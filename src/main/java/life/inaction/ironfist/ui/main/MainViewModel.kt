/*
 * Builds the main screen's app list and drives VPN start and stop. allApps and the package set
 * feed filteredApps. displayedApps takes either allApps or filteredApps, depending on showAllApps,
 * then narrows by rule filter and search text. Two observers are attached forever in init and
 * removed in onCleared. SingleLiveEvent fields carry one-shot messages and permission failures.
 */
package life.inaction.ironfist.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import life.inaction.ironfist.data.IronFistRepository
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.AppRule
import life.inaction.ironfist.entity.Rule
import life.inaction.ironfist.ext.debounce
import life.inaction.ironfist.ext.distinct
import life.inaction.ironfist.ext.send
import life.inaction.ironfist.listener.StatusListener
import life.inaction.ironfist.livedata.SingleLiveEvent
import life.inaction.ironfist.manager.AppManager
import life.inaction.ironfist.manager.QsTileController
import life.inaction.ironfist.util.SearchUtil

class MainViewModel constructor(
    private val mIronFistManager: QsTileController,
    private val mDataManager: IronFistRepository,
    private val mAppManager: AppManager,
    private val mSearchUtil: SearchUtil,
    private val mVpnDelegate: StatusListener,
) : ViewModel() {

    /**
     * 所有程序配置
     */
    private val allApps = mDataManager.getAllConfigs()

    /**
     * 默认的程序列表(排除不在包名集合中、规则为允许的系统程序)
     */
    private val filteredApps = MediatorLiveData<List<AppConfig>>()

    /**
     * 程序包名集合
     */
    private val enabledPackages: LiveData<Set<String>> = mAppManager.packages

    val searchKeyword = MutableLiveData<String>()

    /**
     * Holds the show-all-apps flag from mDataManager.isShowAllApps. True shows allApps and false
     * shows filteredApps.
     */
    private val showAllApps = MutableLiveData<Boolean>()
    /**
     * 是否显示所有应用
     */
    val showAllAppsState: LiveData<Boolean> = showAllApps.distinct()

    private val mFilter = MutableLiveData<AppFilter>()
    val filterLive: LiveData<AppFilter> get() = mFilter

    /**
     * 程序列表页显示的的程序列表
     */
    val displayedApps = MediatorLiveData<List<AppConfig>>()

    /**
     * 是否开启了VPN
     */
    val vpnStatus: LiveData<Boolean> = mIronFistManager.state

    private val messageEvent = SingleLiveEvent<Int>()
    val messages: LiveData<Int> get() = messageEvent

    val vpnRequestEvent = SingleLiveEvent<VpnError>()

    /**
     * Holds the previous keyword for searchObserver. It starts as null because searchKeyword is
     * created with no value.
     */
    private var searchText: String? = searchKeyword.value

    /**
     * 之前没有搜索关键词、现在输入了新的关键词时，切换到“全部”筛选
     */
    private val searchObserver = Observer<String> { newSearch ->
        if (searchText.isNullOrBlank() && !newSearch.isNullOrBlank()) {
            setFilter(AppFilter.All)
        }
        searchText = newSearch
    }

    private val vpnObserver = Observer<Boolean> {
        // A negative stored time means the first start has not been recorded yet.
        if (it && mDataManager.getFirstStartTime() < 0) {
            // 记录首次开启VPN的时间
            mDataManager.setFirstStartTime(System.currentTimeMillis())
        }
    }

    init {
        // 当所有程序或者初始应用列表有更新时，对应用列表做重新筛选
        displayedApps.addSource(allApps) { if (showAllApps.value == true) updateDisplayedApps() }
        displayedApps.addSource(filteredApps) { if (showAllApps.value != true) updateDisplayedApps() }
        displayedApps.addSource(showAllApps) { updateDisplayedApps() }
        displayedApps.addSource(filterLive) { updateDisplayedApps() }
        // updateDisplayedApps reads searchKeyword.value directly, so it always filters by the
        // latest text, whichever source triggered it.
        displayedApps.addSource(searchKeyword.debounce(300)) {
            updateDisplayedApps()
        }

        // 所有程序或包名集合有更新时，重新筛选默认的程序列表
        filteredApps.addSource(allApps) { updateAllowedApps() }
        filteredApps.addSource(enabledPackages) { updateAllowedApps() }

        // 首次启动时发送消息，并标记为已显示
        if (!mDataManager.isOnBoardShown()) {
            messageEvent.send(0)
            mDataManager.markOnBoardShown()
        }
        // The persisted flag decides whether the list starts from allApps or filteredApps.
        showAllApps.value = mDataManager.isShowAllApps()

        // observeForever has no lifecycle owner, so both observers must be removed in onCleared.
        searchKeyword.observeForever(searchObserver)
        vpnStatus.observeForever(vpnObserver)
    }

    /**
     * 保留在包名集合中的、规则不是允许的、或者非系统的程序
     */
    private fun updateAllowedApps() {
        // Example: a system app with rule ALLOW that is not in the package set is dropped, while a
        // system app with rule FORBIDDEN is kept. A null package set only fails the first check. A
        // null allApps gives a null list.
        filteredApps.value = allApps.value?.filter { config ->
            mAppManager.packages.value?.contains(config.packageName) == true
                    || config.rule != Rule.ALLOW
                    || !config.isSystemApp

        }
    }

    private fun updateDisplayedApps() {
        // Example: showAllApps false, filter WiFi and search "ma" keep filteredApps entries with
        // rule WIFI whose name matches "ma". A null source stays null.
        val source = if (showAllApps.value == true) allApps else filteredApps
        var apps = source.value
        val filter = mFilter.value ?: AppFilter.All
        if (filter != AppFilter.All) {
            apps = apps?.filter { app ->
                when (filter) {
                    AppFilter.Allow -> app.rule == Rule.ALLOW
                    AppFilter.WiFi -> app.rule == Rule.WIFI
                    AppFilter.Forbidden -> app.rule == Rule.FORBIDDEN
                    // This branch is never reached, but an enum `when` used as an expression needs
                    // it to cover every case.
                    AppFilter.All -> true
                }
            }
        }
        val searchKey = searchKeyword.value ?: ""
        apps = if (searchKey.isBlank()) apps else apps?.filter {
            mSearchUtil.matches(searchKey, it.name)
        }
        displayedApps.value = apps
    }

    fun startVpnOrRequestPermission() {
        // If permission is missing, the callback either starts the service or sends
        // VPN_REQUEST_FAIL for the UI.
        if (mVpnDelegate.isVpnPermitted()) {
            mIronFistManager.startService()
        } else {
            mVpnDelegate.requestVpnPermission(object: StatusListener.Observer {
                override fun onPermissionGranted() {
                    mIronFistManager.startService()
                }

                override fun onPermissionDenied() {
                    vpnRequestEvent.send(VpnError.VPN_REQUEST_FAIL)
                }
            })
        }
    }

    fun setFilter(filter: AppFilter) {
        // Skipping an unchanged value avoids re-emitting and recomputing the list.
        if (filter != mFilter.value) {
            mFilter.value = filter
        }
    }

    fun toggleVpn() {
        // Another active VPN blocks the start, and the delegate shows the conflict instead.
        if (mVpnDelegate.isVpnActive()) {
            mVpnDelegate.showVpnConflict()
            return
        }
        // The first call shows the permission reminder and marks it as shown. Later calls go
        // through startVpnOrRequestPermission.
        if (mDataManager.isPermissionReminderShown()) {
            startVpnOrRequestPermission()
        } else {
            // The first toggle only shows the reminder and does not start the service.
            mVpnDelegate.showPermissionReminder()
            mDataManager.markPermissionReminderShown()
        }
    }

    fun stopVpn() {
        mIronFistManager.stopService()
    }

    fun toggleShowAllApps() {
        // The flag is persisted before it is published, so the stored value matches what the list
        // shows.
        val newValue = showAllAppsState.value != true
        mDataManager.setShowAllApps(newValue)
        showAllApps.value = newValue
    }

    enum class VpnError {
        VPN_REQUEST_FAIL
    }

    override fun onCleared() {
        super.onCleared()
        searchKeyword.removeObserver(searchObserver)
        vpnStatus.removeObserver(vpnObserver)
    }

    fun allowAll() {
        // Runs on the IO dispatcher so clearing the rules stays off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            mDataManager.clearRules()
        }
    }

    /**
     * 禁止当前显示的所有程序
     */
    fun forbidAll() {
        // Only apps that are currently displayed, after the filter and search, get FORBIDDEN. A
        // null list does nothing. Each app launches its own coroutine.
        displayedApps.value?.forEach {
            changeRule(it, Rule.FORBIDDEN)
        }
    }

    fun changeRule(app: AppConfig, newRule: Rule) {
        // viewModelScope cancels a pending rule write if the ViewModel is cleared.
        viewModelScope.launch {
            mDataManager.addRule(AppRule(app.packageName, newRule))
        }
    }

    fun clearSearch() {
        // searchObserver records the blank text, so the next non-blank search resets the filter to
        // All again.
        searchKeyword.value = ""
    }
}
