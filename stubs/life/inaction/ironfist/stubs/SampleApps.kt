// Stand-in for the device's installed apps: a few sample packages put into Robolectric's package
// manager, one of them a system app without a launcher entry. Each install sends the package
// broadcast, as the system does.
package life.inaction.ironfist.stubs

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import org.robolectric.Shadows.shadowOf

object SampleApps {
    /** Package, label, system flag and whether it has a launcher entry. */
    val apps = listOf(
        Triple("com.example.browser", "Browser", false) to true,
        Triple("com.example.mail", "Mail", false) to true,
        Triple("com.example.maps", "Maps", true) to true,
        Triple("com.example.telephony", "Telephony Service", true) to false,
    )

    fun install(context: Context) = apps.forEach { (app, launcher) -> install(context, app.first, app.second, app.third, launcher) }

    fun install(context: Context, packageName: String, label: String, system: Boolean, launcher: Boolean) {
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
        if (launcher) {
            val component = ComponentName(packageName, "$packageName.MainActivity")
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$packageName")))
    }
}
