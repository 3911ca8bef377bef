/*
 * Decides whether the install must be registered or updated by comparing stored install data with
 * the app's current version name. When no install token is stored, checkVersion launches
 * FreshInstallJob. Otherwise it launches UpdateInstallJob when the stored version string differs
 * from getVersionName, and does nothing when they match. Jobs run on GlobalScope, so they are not
 * tied to any lifecycle and outlive the caller.
 */
package app.inaction.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.network.install.InstallService;
import app.inaction.pref.InstallPreferences;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public final class InstallVersionChecker {
    public final Context context;
    public final InstallService installService;
    public final InstallPreferences preference;

    public InstallVersionChecker(Context mContext, InstallService mInstallService, InstallPreferences mPreference) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(mInstallService, "mInstallService");
        Intrinsics.checkNotNullParameter(mPreference, "mPreference");
        this.context = mContext;
        this.installService = mInstallService;
        this.preference = mPreference;
    }

    public final void checkVersion() {
        String installToken = this.preference.getInstallToken();
        // A null token and an empty token both count as a fresh install, and the version
        // comparison is then skipped.
        if (installToken == null || installToken.length() == 0) {
            BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new FreshInstallJob(this).invoke(continuation));
            return;
        }
        // A missing stored version is compared as the empty string, so a null stored value against
        // a current version of "1.2" gives "" vs "1.2" and triggers an update.
        String installVersion = this.preference.sharedPreferences.getString("install version", null);
        if (!Intrinsics.areEqual(installVersion == null ? "" : installVersion, getVersionName())) {
            BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new UpdateInstallJob(this).invoke(continuation));
        }
    }

    /**
     * Reads versionName for this app's own package; any failure, including NameNotFoundException
     * or a null versionName, propagates unchanged rather than wrapped.
     */
    public final String getVersionName() {
        try {
            PackageManager packageManager = this.context.getPackageManager();
            Intrinsics.checkNotNullExpressionValue(packageManager, "mContext.packageManager");
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            Intrinsics.checkNotNullExpressionValue(packageInfo, "packageManager.getPackag\u2026(mContext.packageName, 0)");
            String versionName = packageInfo.versionName;
            Intrinsics.checkNotNullExpressionValue(versionName, "info.versionName");
            return versionName;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as-is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
