package app.inaction.task

import android.os.Build
import life.inaction.sdk.api.install.InstallRequest

internal class FreshInstallJob(private val installManager: InstallManager) {
    suspend operator fun invoke() {
        try {
            val response = installManager.installService.createInstall(InstallRequest(Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT.toString(), installManager.getVersionName()))
            // Token and version are stored only after a successful response. Any failure is only
            // logged, leaving earlier values.
            installManager.preference.saveToken(response.token)
            installManager.preference.saveVersion(installManager.getVersionName())
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }
}
