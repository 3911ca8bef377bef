package app.inaction.task

import android.os.Build
import life.inaction.sdk.api.install.UpdateInstallRequest

internal class UpdateInstallJob(private val installManager: InstallManager) {
    suspend operator fun invoke() {
        try {
            // The version sent is the one stored below. On failure, the saved token and version
            // stay unchanged and the error is only logged.
            val request = UpdateInstallRequest(osVersion = Build.VERSION.SDK_INT.toString(), version = installManager.getVersionName())
            val response = installManager.installService.updateInstall(request)
            installManager.preference.saveToken(response.token)
            installManager.preference.saveVersion(installManager.getVersionName())
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }
}
