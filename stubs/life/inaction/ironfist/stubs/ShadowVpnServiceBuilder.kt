// Stand-in for the device's VPN layer, which Robolectric can't give: a shadow of VpnService.Builder,
// registered for every run in robolectric.properties. It keeps the addresses, routes and allowed
// applications it is given (names that aren't installed too, as a device does), and establish()
// returns a descriptor when VPN consent is held and null otherwise.
package life.inaction.ironfist.stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @RealObject
    private lateinit var realBuilder: VpnService.Builder

    val addresses = mutableListOf<String>()
    val routes = mutableListOf<String>()
    val allowedApplications = mutableListOf<String>()
    var descriptor: ParcelFileDescriptor? = null

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder {
        addresses += "$address/$prefixLength"
        return realBuilder
    }

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder {
        routes += "$address/$prefixLength"
        return realBuilder
    }

    @Implementation
    fun addAllowedApplication(packageName: String): VpnService.Builder {
        allowedApplications += packageName
        return realBuilder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor? {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null
        return ParcelFileDescriptor.open(File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE).also {
            descriptor = it
            lastEstablished = this
        }
    }

    companion object {
        /** The builder whose tunnel was established last. */
        @JvmStatic
        var lastEstablished: ShadowVpnServiceBuilder? = null
    }
}
