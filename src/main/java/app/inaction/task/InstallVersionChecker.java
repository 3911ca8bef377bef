package app.inaction.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.network.install.InstallService;
import app.inaction.pref.InstallPreferences;

import f.c0.c.l;

import kotlinx.coroutines.f_2;
import kotlinx.coroutines.m1;

public final class InstallVersionChecker {
    public final Context context;
    public final InstallService installService;
    public final InstallPreferences preference;

    public InstallVersionChecker(Context mContext, InstallService mInstallService, InstallPreferences mPreference) {
        l.e(mContext, "mContext");
        l.e(mInstallService, "mInstallService");
        l.e(mPreference, "mPreference");
        this.context = mContext;
        this.installService = mInstallService;
        this.preference = mPreference;
    }

    /**
     * With no install token, only the fresh-install job runs; the version comparison applies only
     * to installs that already have a token.
     */
    public final void checkVersion() {
        String installToken = this.preference.getInstallToken();
        if (installToken == null || installToken.length() == 0) {
            f_2.b(m1.e, null, null, new FreshInstallJob(this, null), 3, null);
            return;
        }
        String installVersion = this.preference.prefs.getString("install version", null);
        // A missing stored version counts as an empty string, so it differs from any non-empty
        // version name and starts the update job. Equal versions start nothing.
        if (!l.a(installVersion == null ? "" : installVersion, getVersionName())) {
            f_2.b(m1.e, null, null, new UpdateInstallJob(this, null), 3, null);
        }
    }

    public final String getVersionName() {
        try {
            PackageManager packageManager = this.context.getPackageManager();
            l.d(packageManager, "mContext.packageManager");
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            l.d(packageInfo, "packageManager.getPackag\u2026(mContext.packageName, 0)");
            String versionName = packageInfo.versionName;
            l.d(versionName, "info.versionName");
            return versionName;
        } catch (Throwable throwable) {
            // Lookup failures, checked ones included, propagate unchanged without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
