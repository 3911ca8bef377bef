/*
 * Runs a device VPN whose job is to pull chosen apps' traffic into a tunnel that this class holds
 * but does not read or write. Start and stop requests arrive as intents carrying a Command extra.
 * startVpn builds the tunnel from the current app configs and network type and keeps the
 * descriptor, and stopVpn closes it. The config list and network status are observed for the
 * service's whole life, and while running either change triggers a quiet stop-then-start that
 * rebuilds the allowed set. The running flag is mirrored to one static listener.
 */
package life.inaction.ironfist.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.io.Serializable
import life.inaction.ironfist.R
import life.inaction.ironfist.entity.AppConfig
import life.inaction.ironfist.entity.NetworkStatus
import life.inaction.ironfist.entity.Rule
import life.inaction.ironfist.ext.distinct
import life.inaction.ironfist.ext.toast
import life.inaction.ironfist.manager.AppManager
import life.inaction.ironfist.manager.NetworkMonitor
import life.inaction.ironfist.manager.NotificationHelper
import life.inaction.ironfist.ui.main.MainActivity
import org.koin.android.ext.android.inject

class IronFistService : VpnService() {
  private val configRepoLazy = inject<AppManager>()
  private val networkLazy = inject<NetworkMonitor>()
  private val notificationLazy: Lazy<NotificationHelper> = inject()

  private val configRepo: AppManager
    get() = configRepoLazy.value

  private val networkRepo: NetworkMonitor
    get() = networkLazy.value

  private val notificationController: NotificationHelper
    get() = notificationLazy.value

  /**
   * Read during construction, so AppManager is resolved as soon as the service object exists, not
   * on first use.
   */
  private val configs: LiveData<List<AppConfig>> = configRepo.appListLive
  private val networkStatus: LiveData<NetworkStatus> = networkRepo.status.distinct()

  private val configObserver =
      Observer<List<AppConfig>> {
        // observeForever delivers the current value right away in onCreate, but running is still
        // false then, so that first delivery does nothing.
        if (running) {
          restartVpn()
        }
      }

  private val networkObserver =
      Observer<NetworkStatus> {
        if (running) {
          // OFF is ignored so a brief disconnection keeps the existing tunnel; only a switch such
          // as WIFI to CELLULAR is recorded and rebuilds, because WIFI-rule apps depend on it.
          if (it != NetworkStatus.OFF && it != currentNetwork) {
            currentNetwork = it
            restartVpn()
          }
        }
      }

  private var tunnelFd: ParcelFileDescriptor? = null
  private var running = false
  /**
   * Refreshed on each START command; if it is null, no WIFI-rule app is added in buildVpn.
   */
  private var currentNetwork = networkStatus.value

  enum class Command {
    START,
    STOP
  }

  interface RunningListener {
    fun onRunningChanged(value: Boolean)
  }

  /**
   * Every start and stop goes through here, keeping the flag and the static listener in step.
   */
  private fun setRunning(value: Boolean) {
    running = value
    listener?.onRunningChanged(value)
  }

  override fun onCreate() {
    super.onCreate()

    // These observers have no lifecycle owner, so the removals in onDestroy are what detach the
    // service from the LiveData.
    configs.observeForever(configObserver)
    networkStatus.observeForever(networkObserver)
  }

  override fun onDestroy() {
    super.onDestroy()

    configs.removeObserver(configObserver)
    networkStatus.removeObserver(networkObserver)
  }

  override fun onRevoke() {
    // Posted to the main thread, where the LiveData observers also run; not quiet, so the toast
    // shows and foreground is dropped.
    Handler(Looper.getMainLooper()).post {
      stopVpn(false)
      stopSelf()
    }
  }

  /**
   * Quiet on both sides, so the notification and foreground state stay; the listener sees false
   * and then true.
   */
  private fun restartVpn() {
    stopVpn(true)
    startVpn(true)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A null intent, as after a sticky restart, or a missing extra matches neither branch and
    // changes nothing.
    val command: Serializable? = intent?.extras?.getSerializable(COMMAND)
    when (command) {
      Command.START -> {
        currentNetwork = networkStatus.value
        startVpn(false)
      }
      Command.STOP -> {
        stopVpn(false)
        // Not sticky, so the system does not recreate the service after a user stop.
        return START_NOT_STICKY
      }
    }
    return START_STICKY
  }

  /**
   * Routes all IPv4 and IPv6 traffic (prefix 0) into the tunnel, but only for the allowed
   * applications. For example, a WIFI-rule app is added only when currentNetwork is CELLULAR, a
   * FORBIDDEN app is always added, and other rules leave the app out.
   */
  private fun buildVpn(): Builder {
    val builder: Builder =
        Builder()
            .addAddress("10.233.3.1", 32)
            .addAddress("fd00:2333::1", 126)
            .addRoute("0.0.0.0", 0)
            .addRoute("::", 0)
            .addAllowedApplication("THANOS")

    // Add the packages' that are in deny mode to the builder
    val apps = configs.value
    apps?.forEach { app ->
      app.rule.let {
        when (it) {
          Rule.FORBIDDEN -> builder.addAllowedApplication(app.packageName)
          Rule.WIFI -> {
            if (currentNetwork == NetworkStatus.CELLULAR) {
              builder.addAllowedApplication(app.packageName)
            }
          }
          else -> {}
        }
      }
    }

    return builder
  }

  private fun buildNotification(): Notification {
    val intent = Intent(applicationContext, MainActivity::class.java)
    val pIntent =
        PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

    // The stop action sends a STOP command back through onStartCommand.
    val pStop =
        PendingIntent.getService(
            applicationContext,
            101,
            createStopIntent(applicationContext),
            PendingIntent.FLAG_UPDATE_CURRENT)

    val builder: NotificationCompat.Builder =
        notificationController.createBuilder(NotificationHelper.ChannelType.VPN).apply {
          setSmallIcon(R.drawable.ic_notification_icon)
          setContentTitle(applicationContext.getString(R.string.app_name))
          setContentText(applicationContext.getString(R.string.notification_running))
          setContentIntent(pIntent)
          addAction(
              NotificationCompat.Action(
                  R.drawable.bg_notification_action,
                  resources.getString(R.string.notification_action_stop),
                  pStop))
        }
    return builder.build()
  }

  /**
   * quietly is true only for restarts. A null descriptor from establish, or any exception while
   * building, shows the failure toast and leaves running unchanged.
   */
  private fun startVpn(quietly: Boolean) {
    try {
      val fd = buildVpn().establish()
      if (fd != null) {
        tunnelFd = fd
        setRunning(true)
        if (!quietly) {
          toast(R.string.net_gate_is_on)
          // A fixed ID, so each non-quiet start reuses the same notification.
          startForeground(2333, buildNotification())
        }
      } else {
        toast(R.string.start_vpn_failed)
      }
    } catch (e: Exception) {
      toast(R.string.start_vpn_failed)
    }
  }

  private fun stopVpn(quietly: Boolean) {
    // Does nothing to the descriptor when none is open.
    tunnelFd?.close()
    tunnelFd = null
    setRunning(false)

    if (!quietly) {
      toast(R.string.net_gate_is_off)
      stopForeground(true)
      // Ends the service, so a user stop also reaches onDestroy and removes the observers.
      stopSelf()
    }
  }

  companion object {
    private const val COMMAND = "COMMAND"

    /**
     * Static, so it is shared by every instance and outlives the service; each setListener call
     * replaces the one listener held.
     */
    private var listener: RunningListener? = null

    fun setListener(l: RunningListener?) {
      listener = l
    }

    fun start(context: Context) {
      context.startService(createStartIntent(context))
    }

    fun stop(context: Context) {
      context.startService(createStopIntent(context))
    }

    fun createStartIntent(context: Context): Intent {
      return Intent(context, IronFistService::class.java).putExtra(COMMAND, Command.START)
    }

    fun createStopIntent(context: Context): Intent {
      return Intent(context, IronFistService::class.java).putExtra(COMMAND, Command.STOP)
    }
  }
}
