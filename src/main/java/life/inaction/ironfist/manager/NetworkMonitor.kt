/*
 * Publishes the current network status as LiveData. The status is read once synchronously at
 * construction, then re-read whenever a Wi-Fi or cellular network with internet capability becomes
 * available or is lost. Callbacks run off the main thread, so their updates go through postValue.
 */
package life.inaction.ironfist.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.MutableLiveData
import life.inaction.ironfist.entity.NetworkStatus
import life.inaction.ironfist.ext.connectivityManager
import life.inaction.ironfist.ext.readOnly
import life.inaction.ironfist.util.*

class NetworkMonitor(private val mContext: Context) {
    private val statusMutable = MutableLiveData<NetworkStatus>()
    val status = statusMutable.readOnly()

    init {
        // Set directly, so construction must happen on the main thread.
        statusMutable.value = getNetworkStatus(mContext.connectivityManager)
        registerCallback()
    }

    private fun registerCallback() {
        val networkRequest = android.net.NetworkRequest.Builder()
            .addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        getConnectivityManager(mContext).registerNetworkCallback(networkRequest, object: ConnectivityManager.NetworkCallback () {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                statusMutable.postValue(getNetworkStatus(getConnectivityManager(mContext)))
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // Waits half a second on the callback thread before re-reading the status after a
                // loss.
                Thread.sleep(500)
                statusMutable.postValue(getNetworkStatus(getConnectivityManager(mContext)))
            }
        })
    }
}
