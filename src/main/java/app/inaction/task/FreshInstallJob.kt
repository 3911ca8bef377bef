/*
 * Registers a new install with the backend, sending brand, model, SDK level and app version. It
 * then stores the returned token and the version. Any exception is only printed.
 */
package app.inaction.task

import android.os.Build
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import life.inaction.sdk.api.install.InstallRequest
import life.inaction.sdk.api.install.InstallResponse

internal class FreshInstallJob(private val installManager: InstallVersionChecker) {
    suspend operator fun invoke() {
        try {
            val response = suspendCoroutineUninterceptedOrReturn<InstallResponse> { installManager.installService.createInstall(InstallRequest(Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT.toString(), installManager.getVersionName()), it) }
            // Both values are written only after the call returns, so a failed call leaves the
            // stored token and version unchanged.
            installManager.preference.setInstallToken(response.token)
            installManager.preference.setInstallVersion(installManager.getVersionName())
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }
}
