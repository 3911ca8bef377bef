/*
 * Callbacks a host exposes for VPN and permission checks; requestVpnPermission reports its outcome
 * through Observer.
 */
package life.inaction.ironfist.listener

interface StatusListener {
    fun showPermissionReminder()
    fun isVpnActive(): Boolean
    fun showVpnConflict()
    fun requestVpnPermission(observer: Observer)
    fun isVpnPermitted(): Boolean

    interface Observer {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }
}
