/*
 * Updates the install record with the current SDK level and app version, then stores the returned
 * token and that version. Any exception is printed and swallowed.
 */
package app.inaction.task

import android.os.Build
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import life.inaction.sdk.api.install.InstallResponse
import life.inaction.sdk.api.install.UpdateInstallRequest

internal class UpdateInstallJob(private val installManager: InstallVersionChecker) {
    suspend operator fun invoke() {
        try {
            val request = UpdateInstallRequest(phoneVersion = Build.VERSION.SDK_INT.toString(), appVersion = installManager.getVersionName())
            // The service method receives the continuation directly. Its result or thrown
            // exception arrives here as from an ordinary suspend call.
            val response = suspendCoroutineUninterceptedOrReturn<InstallResponse> { installManager.installService.updateInstall(request, it) }
            installManager.preference.setInstallToken(response.token)
            installManager.preference.setInstallVersion(installManager.getVersionName())
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }
}
