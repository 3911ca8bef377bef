package life.inaction.ironfist.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import life.inaction.ironfist.entity.NetworkStatus

/** get connectivityManager service */
fun getConnectivityManager(context: Context): ConnectivityManager =
    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/**
 * determine the type of the current activity network, which is either WiFi or Cellular. If no
 * network is available or connected, return OFF.
 */
fun getNetworkStatus(connectivityManager: ConnectivityManager): NetworkStatus =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    // From API 23, activeNetwork plus its capabilities replaces the deprecated NetworkInfo route.
    getActiveNetworkStatus(connectivityManager)
  } else {
    getLegacyNetworkStatus(connectivityManager)
  }

/** Get current active network and its status. */
@RequiresApi(Build.VERSION_CODES.M)
private fun getActiveNetworkStatus(cMngr: ConnectivityManager): NetworkStatus {
  // No active network gives OFF.
  return cMngr.activeNetwork
    ?.let { getStatusOfNetwork(cMngr, it) }
    ?: NetworkStatus.OFF
}

/**
 * determine the type of the current activity network, which is either WiFi or Cellular. If no
 * network is available or connected, return OFF. It should only be used for network API < 23.
 */
@Deprecated(message = "Legacy version for backwards compatibility.")
private fun getLegacyNetworkStatus(cMngr: ConnectivityManager): NetworkStatus {
  @Suppress("DEPRECATION")
  return cMngr.activeNetworkInfo?.let { info ->
    if (info.isConnected) {
      // Every connected type other than WiFi, such as Ethernet or Bluetooth, is reported as
      // CELLULAR.
      if (info.type == ConnectivityManager.TYPE_WIFI) {
        NetworkStatus.WIFI
      } else {
        NetworkStatus.CELLULAR
      }
    } else {
      NetworkStatus.OFF
    }
  } ?: NetworkStatus.OFF
}

/** get NetworkStatus of a specified Network using its NetworkCapabilities. */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun getStatusOfNetwork(cMngr: ConnectivityManager, network: Network): NetworkStatus {
  // Capabilities are null when the network has already gone; that gives OFF.
  return cMngr.getNetworkCapabilities(network)?.let { capabilities ->
    when {
      // Any network without a WiFi transport, including Ethernet, counts as CELLULAR. Callers
      // cannot tell them apart.
      capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
        NetworkStatus.WIFI
      }
      else -> {
        NetworkStatus.CELLULAR
      }
    }
  }
    ?: NetworkStatus.OFF
}
