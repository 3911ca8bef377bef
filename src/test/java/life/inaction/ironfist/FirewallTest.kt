/*
 * Drives the firewall app under Robolectric: the start button and VPN consent on MainActivity,
 * IronFistService building a tunnel through a shadow VPN builder, the quick-settings tile, package
 * broadcasts, the review prompt and the network and system-app helpers. setUp installs the sample
 * apps, makes cellular the active network and stores two rules, mail forbidden and maps Wi-Fi
 * only. Service start intents the app sends are only queued by Robolectric, so
 * deliverStartedServices feeds each one to a single IronFistService controller, which is kept in
 * service until the service stops itself. Tear-down destroys any running service and resets
 * statics.
 */
package life.inaction.ironfist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.service.quicksettings.Tile
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import life.inaction.ironfist.data.IronFistRepository
import life.inaction.ironfist.drawable.TextDrawable
import life.inaction.ironfist.entity.AppRule
import life.inaction.ironfist.entity.NetworkStatus
import life.inaction.ironfist.entity.Rule
import life.inaction.ironfist.manager.ReviewPrompter
import life.inaction.ironfist.service.IronFistService
import life.inaction.ironfist.service.IronFistTileService
import life.inaction.ironfist.stubs.SampleApps
import life.inaction.ironfist.stubs.ShadowVpnServiceBuilder
import life.inaction.ironfist.ui.main.MainActivity
import life.inaction.ironfist.util.getStatusOfNetwork
import life.inaction.ironfist.util.isSystemApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class FirewallTest {
    /**
     * The one running service controller, or null when none runs; tests assert null to mean the
     * firewall stopped itself.
     */
    private var service: ServiceController<IronFistService>? = null
    /**
     * Looked up in Koin on each access instead of being held in a field.
     */
    private val repository get() = KoinContextHandler.get().get<IronFistRepository>()
    private val connectivity get() = app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun setUp() {
        SampleApps.install(app())
        onNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        runBlocking {
            repository.addRule(AppRule("com.example.mail", Rule.FORBIDDEN))
            repository.addRule(AppRule("com.example.maps", Rule.WIFI))
        }
    }

    @After
    fun tearDown() {
        service?.destroy()
        resetStatics()
    }

    /** Makes the active network one of [transport] and tells the registered callbacks, as a device does. */
    private fun onNetwork(transport: Int) {
        // Only Wi-Fi gets the legacy Wi-Fi type; cellular and ethernet both get the mobile type,
        // while the real transport goes on the capabilities below.
        val type = if (transport == NetworkCapabilities.TRANSPORT_WIFI) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        // The shadow derives the active network from the network info just set.
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(transport)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // The shadow manager does not call callbacks itself, so each registered one gets
        // onAvailable as on a device.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        idleFor(10)
    }

    /** Runs the service commands the app sent, as the system would. */
    private fun deliverStartedServices() {
        while (true) {
            val intent = shadowOf(app()).nextStartedService ?: break
            // The first intent builds and creates the service; later intents reuse it, so start
            // and stop commands reach one instance.
            val controller = service ?: Robolectric.buildService(IronFistService::class.java, intent).create().also { service = it }
            // Flags 0 and start id 1 are passed for every command.
            controller.withIntent(intent).startCommand(0, 1)
            // A service that called stopSelf is destroyed and forgotten, so the next start builds
            // a fresh one and service reads null while stopped.
            if (shadowOf(controller.get()).isStoppedBySelf) {
                controller.destroy()
                service = null
            }
        }
        // Lets the toasts and button updates the commands post run before the caller asserts.
        idleFor(10)
    }

    /**
     * Waits for at least one app row so tests act on a loaded list.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity ->
        idleUntil { activity.findViewById<RecyclerView>(R.id.appListRecyclerView).childCount > 0 }
    }

    private fun MainActivity.startButton() = findViewById<View>(R.id.startVpnButton)

    private fun MainActivity.buttonIsOn(): Boolean {
        // The button's label is a TextDrawable layer; its text field is private and is read by
        // reflection.
        val text = (findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.startVpnButton).drawable as LayerDrawable)
            .findDrawableByLayerId(R.id.textLayer) as TextDrawable
        val label = TextDrawable::class.java.getDeclaredField("text").apply { isAccessible = true }.get(text)
        // On means the button's tint equals the enable colour.
        val on = startButton().backgroundTintList!!.defaultColor == getColor(R.color.enable_color)
        // Fails the test whenever the label and the colour disagree, so every call also checks
        // that they stay in step.
        assertEquals(if (on) "ON" else "OFF", label)
        return on
    }

    /**
     * The last tunnel the shadow builder established; it throws if none was built.
     */
    private fun tunnel() = ShadowVpnServiceBuilder.lastEstablished!!

    private fun AlertDialog.title() = findViewById<TextView>(R.id.alertTitle)!!.text.toString()

    /** Taps the start button, passes the first start's reminder and gives VPN consent. */
    private fun MainActivity.startWithConsent() {
        startButton().performClick()
        idleFor(10)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        idleFor(10)
        val request = shadowOf(this).nextStartedActivityForResult
        // A null prepare result makes VpnService.prepare report consent as already given, which
        // the app checks later.
        ShadowVpnService.setPrepareResult(null)
        // Answers the consent request with RESULT_OK, after which the app sends the start command
        // that is delivered below.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, null)
        deliverStartedServices()
    }

    @Test
    fun firstStartRemindsAsksConsentAndBuildsTheTunnelFromTheRules() {
        val activity = launch()
        assertFalse(activity.buttonIsOn())
        activity.startButton().performClick()
        idleFor(10)
        val reminder = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("VPN permission", reminder.title())
        // Accepting the reminder closes it and goes on to the consent request.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(10)
        assertFalse(reminder.isShowing)

        // Refused consent: a toast, and nothing starts.
        var request = shadowOf(activity).nextStartedActivityForResult
        // The consent request is expected to use request code 2333.
        assertEquals(2333, request.requestCode)
        // Refusing consent shows a toast and starts no service.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idleFor(10)
        assertEquals("The firewall needs the VPN permission to start", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app()).nextStartedService)

        // The reminder shows once; the next tap asks for consent at once.
        activity.startWithConsent()
        // The tunnel takes all IPv4 and IPv6 traffic.
        assertEquals(listOf("10.233.3.1/32", "fd00:2333::1/126"), tunnel().addresses)
        assertEquals(listOf("0.0.0.0/0", "::/0"), tunnel().routes)
        // On cellular, the forbidden mail app and the Wi-Fi-only maps app are both in the tunnel's
        // allowed list, next to "THANOS".
        assertEquals(listOf("THANOS", "com.example.mail", "com.example.maps"), tunnel().allowedApplications)
        assertEquals("The firewall is on", ShadowToast.getTextOfLatestToast())
        // The service runs in the foreground with a notification carrying one Stop action.
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertEquals("Iron Fist", shadowOf(notification).contentTitle)
        assertEquals("The firewall is blocking the apps you forbade", shadowOf(notification).contentText)
        assertEquals("Stop", notification.actions.single().title)
        assertTrue(activity.buttonIsOn())
        // The first start records its time.
        val firstStart = repository.getFirstStartTime()
        assertTrue(firstStart > 0)

        // Two taps stop and then restart; the first-start time stays as first recorded.
        activity.startButton().performClick()
        deliverStartedServices()
        activity.startButton().performClick()
        deliverStartedServices()
        assertTrue(activity.buttonIsOn())
        assertEquals(firstStart, repository.getFirstStartTime())
    }

    @Test
    fun anotherActiveVpnShowsTheConflictDialogWhoseOkAsksConsent() {
        val activity = launch()
        // A network with id 100, distinct from the active one, is added as a VPN.
        val vpn = ShadowNetwork.newInstance(100)
        shadowOf(connectivity).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(vpn, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            // Removing the not-VPN capability is what marks the network as a VPN.
            shadowOf(it).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        })
        activity.startButton().performClick()
        idleFor(10)
        val conflict = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Another VPN is on", conflict.title())
        conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(10)
        // OK on the conflict dialog goes straight to the consent request.
        assertEquals(2333, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun buttonNotificationAndTileEachStopTheFirewall() {
        val activity = launch()
        activity.startWithConsent()
        // The button, the notification's Stop action and the tile are each tried in turn, always
        // on a running firewall.
        val stops = listOf<() -> Unit>(
            { activity.startButton().performClick() },
            { shadowOf(service!!.get()).lastForegroundNotification.actions.single().actionIntent.send() },
            { Robolectric.buildService(IronFistTileService::class.java).create().get().onClick() },
        )
        for (stop in stops) {
            // The descriptor is taken before stopping, since tunnel() keeps returning the last
            // built tunnel afterwards.
            val tunnel = tunnel().descriptor!!
            stop()
            deliverStartedServices()
            // Stopping closes the tunnel's file descriptor, shows the off toast, ends the service
            // and turns the button off.
            assertFalse(tunnel.fileDescriptor.valid())
            assertEquals("The firewall is off", ShadowToast.getTextOfLatestToast())
            assertNull(service)
            assertFalse(activity.buttonIsOn())
            // Restarts through the button so the next stop method also acts on a running firewall.
            activity.startButton().performClick()
            deliverStartedServices()
            assertTrue(activity.buttonIsOn())
        }
    }

    @Test
    fun ruleChangesAndNetworkSwitchesRebuildTheRunningTunnel() {
        val activity = launch()
        activity.startWithConsent()
        assertEquals(listOf("THANOS", "com.example.mail", "com.example.maps"), tunnel().allowedApplications)

        // A new rule rebuilds the running tunnel, which is why the wait is on the tunnel's list.
        runBlocking { repository.addRule(AppRule("com.example.browser", Rule.FORBIDDEN)) }
        idleUntil { "com.example.browser" in tunnel().allowedApplications }
        // Sorted, so the check does not depend on the order the rebuilt tunnel lists apps in.
        assertEquals(listOf("THANOS", "com.example.browser", "com.example.mail", "com.example.maps"), tunnel().allowedApplications.sorted())

        onNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        // On Wi-Fi the Wi-Fi-only maps app leaves the tunnel.
        idleUntil { "com.example.maps" !in tunnel().allowedApplications }
        val onWifi = tunnel()

        // Losing the network keeps the tunnel and its rules.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        idleFor(10)
        // The same tunnel object is still current and its descriptor stays open after the network
        // is lost.
        assertTrue(onWifi === tunnel() && onWifi.descriptor!!.fileDescriptor.valid())

        onNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Back on cellular the maps app is blocked again.
        idleUntil { "com.example.maps" in tunnel().allowedApplications }
    }

    @Test
    fun tileShowsTheStateAndATapToggles() {
        val tile = Robolectric.buildService(IronFistTileService::class.java).create().get()
        tile.onStartListening()
        // Before the prepare result is set, consent is still missing and the tile shows as
        // unavailable.
        assertEquals(Tile.STATE_UNAVAILABLE, tile.qsTile.state)

        ShadowVpnService.setPrepareResult(null)
        // onStartListening refreshes the tile's state, so it is called before each check.
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        // A tap toggles the firewall through a service command that is delivered right after.
        tile.onClick()
        deliverStartedServices()
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        tile.onClick()
        deliverStartedServices()
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        // After the second tap the service stopped itself.
        assertNull(service)
    }

    @Test
    fun installedAndRemovedAppsRefreshTheList() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.appListRecyclerView)
        fun names() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() }

        SampleApps.install(app(), "com.example.notes", "Notes", false, true)
        // Installing a package shows its app in the list.
        idleUntil { "Notes" in names() }

        // Removes both the launcher activity and the package before broadcasting, so a reload no
        // longer finds the app.
        shadowOf(app().packageManager).removeActivity(android.content.ComponentName("com.example.notes", "com.example.notes.MainActivity"))
        shadowOf(app().packageManager).removePackage("com.example.notes")
        app().sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")))
        idleUntil { "Notes" !in names() }
    }

    @Test
    fun reviewIsRequestedOnceMoreThanThreeDaysAfterTheFirstStart() {
        val prompter = KoinContextHandler.get().get<ReviewPrompter>()
        val activity = launch()
        // One day is 86,400,000 ms.
        val day = 24 * 60 * 60 * 1000L
        assertFalse(prompter.maybeRequestReview(activity))
        // One minute short of three days after the first start, no review is requested.
        repository.setFirstStartTime(System.currentTimeMillis() - 3 * day + 60_000)
        assertFalse(prompter.maybeRequestReview(activity))
        repository.setFirstStartTime(System.currentTimeMillis() - 3 * day - 60_000)
        // One minute past three days, the prompt asks for a review.
        assertTrue(prompter.maybeRequestReview(activity))
        repository.markReviewRequested()
        // Once a review is marked as requested, the prompt never asks again.
        assertFalse(prompter.maybeRequestReview(activity))
    }

    @Test
    fun networkStatusAndSystemAppRules() {
        val network = connectivity.activeNetwork!!
        // The setUp network is cellular.
        assertEquals(NetworkStatus.CELLULAR, getStatusOfNetwork(connectivity, network))
        onNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(NetworkStatus.WIFI, getStatusOfNetwork(connectivity, connectivity.activeNetwork!!))
        onNetwork(NetworkCapabilities.TRANSPORT_ETHERNET)
        // Ethernet is reported as CELLULAR, the same as the mobile network.
        assertEquals(NetworkStatus.CELLULAR, getStatusOfNetwork(connectivity, connectivity.activeNetwork!!))
        // A network with no capabilities set is OFF.
        assertEquals(NetworkStatus.OFF, getStatusOfNetwork(connectivity, ShadowNetwork.newInstance(42)))

        // This local app() hides the outer app() for the rest of the test.
        fun app(flags: Int) = PackageInfo().apply { applicationInfo = ApplicationInfo().also { it.flags = flags } }
        assertTrue(isSystemApp(app(ApplicationInfo.FLAG_SYSTEM)))
        // Either the system flag or the updated-system flag makes an app a system app; the
        // installed flag alone does not.
        assertTrue(isSystemApp(app(ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)))
        assertFalse(isSystemApp(app(ApplicationInfo.FLAG_INSTALLED)))
    }
}
