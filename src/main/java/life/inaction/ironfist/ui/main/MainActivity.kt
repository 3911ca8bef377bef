/*
 * Hosts the main screen for per-app network rules: it binds a view model, shows the filtered app
 * list in a RecyclerView, and drives the start button and VPN permission flow. The activity also
 * acts as the StatusListener the view model calls back into, for dialogs, permission checks and
 * the system VPN consent screen. LiveData observers set up in onCreate push list, filter, VPN
 * status, message and error changes into the views. The filter menu item is captured in
 * onCreateOptionsMenu and tinted both there and by the filter observer, since either may run
 * first.
 */
package life.inaction.ironfist.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import life.inaction.ironfist.R
import life.inaction.ironfist.databinding.MainBinding
import life.inaction.ironfist.drawable.TextDrawable
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.Rule
import life.inaction.ironfist.ext.dp2px
import life.inaction.ironfist.util.getConnectivityManager
import life.inaction.ironfist.ext.toastLong
import life.inaction.ironfist.ext.toast
import life.inaction.ironfist.listener.StatusListener
import life.inaction.ironfist.manager.ReviewPrompter
import life.inaction.ironfist.ui.about.AboutActivity
import life.inaction.ironfist.ui.adapter.AppAdapter
import life.inaction.ironfist.ui.popup.StartReminderPopup

/**
 * Serves as the screen, the toolbar popup's item listener and the StatusListener whose methods the
 * view model invokes.
 */
@SuppressLint("CheckResult")
class MainActivity : AppCompatActivity(), PopupMenu.OnMenuItemClickListener, StatusListener {

    private lateinit var enableColorStateList: ColorStateList
    private lateinit var disableColorStateList: ColorStateList
    private lateinit var enableDrawable: Drawable
    private lateinit var disableDrawable: Drawable
    /**
     * Time of the previous title tap in milliseconds; 0 means no pending first tap.
     */
    private var lastTapTime: Long = 0
    private lateinit var dataBinding: MainBinding
    /**
     * Koin builds the view model with this activity passed as its parameter.
     */
    private val viewModel: MainViewModel by viewModel { parametersOf(this) }
    private val reviewPrompter: ReviewPrompter by inject()
    /**
     * Holds the observer from requestVpnPermission until onActivityResult reports the consent
     * result, then is cleared.
     */
    private var vpnCallback: StatusListener.Observer? = null
    /**
     * Null until the options menu is created; the filter observer skips tinting while it is null.
     */
    private var filterMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableColorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.enable_color))
        disableColorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.disable_color))

        // The text size for the start button label is converted from 14 dp to pixels so it scales
        // with screen density.
        val mainFabTextSize = 14.dp2px(this).toFloat()

        enableDrawable = (ContextCompat.getDrawable(this, R.drawable.ic_fab_on) as LayerDrawable).apply {
            // mutate() gives this drawable its own state, so swapping the text layer does not
            // change other drawables loaded from the same resource.
            mutate()
            setDrawableByLayerId(R.id.textLayer, TextDrawable(
                getString(R.string.service_on),
                Color.WHITE,
                mainFabTextSize
            ))
        }

        disableDrawable = (ContextCompat.getDrawable(this, R.drawable.ic_fab_off) as LayerDrawable).apply {
            mutate()
            setDrawableByLayerId(R.id.textLayer, TextDrawable(
                getString(R.string.service_off),
                Color.WHITE,
                mainFabTextSize
            ))
        }

        // The binding must exist before setupViews and observeViewModel, which both read its
        // views.
        dataBinding = DataBindingUtil.setContentView<MainBinding>(this, R.layout.activity_main)
        // Setting the lifecycle owner lets layout expressions observe the view model's LiveData.
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel

        setupViews()
        observeViewModel()
    }

    // Falls back to the last child of the toolbar's last child when the menu item view has no id
    private fun findFilterMenuView(): View? {
        return dataBinding.toolBar.findViewById<View>(R.id.menu_filter)
            ?: (dataBinding.toolBar.getChildAt(dataBinding.toolBar.childCount - 1) as? ViewGroup)
                  ?.getChildAt((dataBinding.toolBar.getChildAt(dataBinding.toolBar.childCount - 1) as ViewGroup).childCount - 1)
    }

    private fun observeViewModel() {
        // Each new app list updates the empty-state text and then the adapter; a null list is
        // ignored.
        viewModel.displayedApps.observe(this) { apps ->
            apps ?: return@observe

            val isEmpty = apps.isEmpty()
            val filter = viewModel.filterLive.value
            val hasFilter = filter != null && filter != AppFilter.All
            val hasKeyword = !viewModel.searchKeyword.value.isNullOrBlank()

            // The empty message appears only when an active filter or search explains the empty
            // list; an unfiltered empty list hides it.
            if (isEmpty && (hasFilter || hasKeyword)) {
                dataBinding.emptyText.visibility = View.VISIBLE
                // A search keyword takes precedence over the filter when choosing the message
                // text.
                if (hasKeyword) {
                    dataBinding.emptyText.text = getString(R.string.empty_with_keyword)
                } else {
                    // Here hasFilter is true, so filter is non-null and not All; its rule name is
                    // inserted into the filter message.
                    val type = when (filter) {
                        AppFilter.Allow -> getString(R.string.rule_allow)
                        AppFilter.WiFi -> getString(R.string.rule_wifi_only)
                        AppFilter.Forbidden -> getString(R.string.rule_forbidden)
                        else -> throw Exception("Not possible")
                    }
                    dataBinding.emptyText.text = getString(R.string.empty_with_filter, type)
                }
            } else {
                dataBinding.emptyText.visibility = View.GONE
            }

            updateAppList()
        }

        viewModel.filterLive.observe(this) { filter ->
            val icon = filterMenuItem?.icon ?: return@observe
            val color = when (filter) {
                AppFilter.All -> R.color.white
                AppFilter.Allow, AppFilter.WiFi, AppFilter.Forbidden -> R.color.secondaryColor
                else -> R.color.white
            }
            icon.setTint(ContextCompat.getColor(this, color))
        }

        viewModel.vpnStatus.observe(this) { active ->
            dataBinding.startVpnButton.apply {
                setImageDrawable(if (active) enableDrawable else disableDrawable)
                backgroundTintList = if (active) enableColorStateList else disableColorStateList
                if (active) {
                    reviewPrompter.maybeRequestReview(this@MainActivity)
                }
            }
        }

        viewModel.messages.observe(this) {
            // Posting to the root view queues the popup behind pending view work, so the start
            // button it anchors to is in place.
            dataBinding.root.post {
                StartReminderPopup(this).showAtStartButton(dataBinding.startVpnButton)
            }
        }

        // Only a rejected VPN permission has its own message; every other error type shows the
        // generic one.
        viewModel.vpnRequestEvent.observe(this) { errorType ->
            when (errorType) {
                MainViewModel.VpnError.VPN_REQUEST_FAIL -> {
                    toast(R.string.vpn_permission_reject)
                }
                else -> toast(R.string.unknown_error)
            }
        }
    }

    private fun setupViews() {
        setSupportActionBar(dataBinding.toolBar)

        dataBinding.appListRecyclerView.run {
            layoutManager = LinearLayoutManager(this@MainActivity)
            // Fixed size lets the RecyclerView skip relayout of itself when only the adapter
            // contents change.
            setHasFixedSize(true)
        }

        setupToolbarEasterEgg()
    }

    private fun setupToolbarEasterEgg() {
        // Only the first TextView child of the toolbar, the title, gets the listener; the loop
        // stops there.
        for (i in 0 until dataBinding.toolBar.childCount) {
            val view = dataBinding.toolBar[i]
            if (view is TextView) {
                view.setOnClickListener {
                    val thisTime = System.currentTimeMillis()
                    // Two taps less than 250 ms apart show the toast. For taps at 1000 and 1200,
                    // 1200 - 250 = 950 < 1000 triggers; at 1000 and 1300, 1050 is not below 1000,
                    // so 1300 is just recorded.
                    if (thisTime - 250 < lastTapTime) {
                        toastLong("Built by Sam (sam@mail.example)")
                        // Resetting to 0 means a third quick tap starts a new pair instead of
                        // triggering again.
                        lastTapTime = 0
                    } else {
                        lastTapTime = thisTime
                    }
                }
                break
            }
        }
    }

    private fun updateAppList() {
        // Reads the current LiveData value rather than a parameter, treating null as an empty
        // list.
        val apps = viewModel.displayedApps.value ?: emptyList()
        dataBinding.appListRecyclerView.apply {
            val adapterAsAppAdapter = adapter as? AppAdapter
            // The adapter is created once and then updated in place on later emissions.
            if (adapterAsAppAdapter != null) {
                adapterAsAppAdapter.updateAppList(apps)
            } else {
                adapter = AppAdapter(apps, object : AppAdapter.OnRuleChangeListener {
                    override fun onRuleChanged(app: AppConfig, newRule: Rule) {
                        // Rule changes made in a list row are passed to the view model.
                        viewModel.changeRule(app, newRule)
                    }
                }, this@MainActivity)
            }
        }
    }

    override fun showPermissionReminder() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.permission_reminder_dialog_title)
        builder.setMessage(R.string.permission_reminder_dialog_content)
        builder.setPositiveButton(R.string.permission_reminder_dialog_ok) { _, _ ->
            viewModel.startVpnOrRequestPermission()
        }
        // The dialog cannot be dismissed with back or an outside tap; its only button continues to
        // start the VPN or request permission.
        builder.setCancelable(false)
        builder.create().show()
    }

    override fun isVpnActive(): Boolean {
        var active = false
        getConnectivityManager(this).run {
            // Checks every network and reports true if any of them uses VPN transport.
            allNetworks.forEach { network ->
                getNetworkCapabilities(network)?.run {
                    if (hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        active = true
                    }
                }
            }
        }
        return active
    }

    override fun showVpnConflict() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.vpn_conflict_reminder_dialog_title)
        builder.setMessage(R.string.vpn_conflict_reminder_dialog_content)
        builder.setPositiveButton(R.string.vpn_conflict_reminder_dialog_ok) { _, _ ->
            viewModel.startVpnOrRequestPermission()
        }
        // The cancel button needs no action; the dialog closes itself after a button press.
        builder.setNegativeButton(R.string.vpn_conflict_reminder_dialog_cancel, NoOpClickListener)
        builder.create().show()
    }

    override fun requestVpnPermission(callback: StatusListener.Observer) {
        vpnCallback = callback
        // VpnService.prepare returns the intent for the system VPN consent screen; request code
        // 2333 is matched in onActivityResult.
        val vpnIntent = VpnService.prepare(this)
        startActivityForResult(vpnIntent, 2333)
    }

    /**
     * VpnService.prepare returns null once the app already holds VPN consent.
     */
    override fun isVpnPermitted(): Boolean = VpnService.prepare(this) == null

    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2333 from requestVpnPermission is handled here; other results go to
        // the superclass.
        if (requestCode == 2333) {
            if (resultCode == Activity.RESULT_OK) {
                vpnCallback?.onPermissionGranted()
            } else {
                vpnCallback?.onPermissionDenied()
            }
            // Clearing the callback ensures it is notified at most once per request.
            vpnCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        filterMenuItem = menu.findItem(R.id.menu_filter)
        filterMenuItem?.run {
            // Sets the initial tint here because the filter observer may have run before the menu
            // existed; null and All both count as unfiltered.
            icon?.setTint(ContextCompat.getColor(this@MainActivity,
                if (viewModel.filterLive.value == AppFilter.All || viewModel.filterLive.value == null) {
                    R.color.white
                } else {
                    R.color.secondaryColor
                }))
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        (dataBinding.appListRecyclerView.adapter as? AppAdapter)?.cancelJobs()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Handles the filter popup's items; setFilter changes filterLive, whose observer then
        // re-tints the toolbar icon.
        when (item.itemId) {
            R.id.menu_filter_all -> {
                item.isChecked = true
                viewModel.setFilter(AppFilter.All)
                return true
            }
            R.id.menu_filter_allow -> {
                item.isChecked = true
                viewModel.setFilter(AppFilter.Allow)
                return true
            }
            R.id.menu_filter_forbidden -> {
                item.isChecked = true
                viewModel.setFilter(AppFilter.Forbidden)
                return true
            }
            R.id.menu_filter_wifi -> {
                item.isChecked = true
                viewModel.setFilter(AppFilter.WiFi)
                return true
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed = false
        when (item.itemId) {
            R.id.menu_filter -> {
                // Without an anchor view no popup is shown, but the click still counts as handled.
                val menuItemView = findFilterMenuView() ?: return true
                val popupMenu = PopupMenu(this, menuItemView)
                popupMenu.setOnMenuItemClickListener(this)
                popupMenu.inflate(R.menu.filter)
                val menu = popupMenu.menu
                // Checks the popup item that matches the current filter; null or All selects the
                // All item.
                when (viewModel.filterLive.value) {
                    AppFilter.Allow -> menu.findItem(R.id.menu_filter_allow).isChecked = true
                    AppFilter.WiFi -> menu.findItem(R.id.menu_filter_wifi).isChecked = true
                    AppFilter.Forbidden -> menu.findItem(R.id.menu_filter_forbidden).isChecked = true
                    else -> menu.findItem(R.id.menu_filter_all).isChecked = true
                }
                popupMenu.show()

                consumed = true
            }
            // The bulk allow and forbid actions leave consumed false, so these selections return
            // false.
            R.id.menu_all_allow -> {
                viewModel.allowAll()
            }
            R.id.menu_all_forbidden -> {
                viewModel.forbidAll()
            }
            R.id.menu_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
                // Plays a slide-in for the about screen and darkens this one as it leaves.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.darken)
                consumed = true
            }
        }
        return consumed
    }

}
