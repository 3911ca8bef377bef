/*
 * Stores install data in the app-private SharedPreferences file "Inaction" (mode 0): the install
 * token read by both request interceptors, and the install version. Setters write with apply(),
 * which updates the in-memory values at once and saves to disk in the background, so a token set
 * here is seen by the next request.
 */
package app.inaction.pref;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class InstallPreferences {
    public final SharedPreferences sharedPreferences;


    public InstallPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.sharedPreferences = context.getSharedPreferences("Inaction", 0);
    }

    public final String getInstallToken() {
        // Null until setInstallToken has run, which InstallTokenInterceptor treats as no token.
        return this.sharedPreferences.getString("install token", null);
    }

    public final void setInstallVersion(String versionName) {
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        SharedPreferences preferences = this.sharedPreferences;
        Intrinsics.checkNotNullExpressionValue(preferences, "mPreference");
        SharedPreferences.Editor editor = preferences.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        editor.putString("install version", versionName);
        editor.apply();
    }

    public final void setInstallToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        SharedPreferences preferences = this.sharedPreferences;
        Intrinsics.checkNotNullExpressionValue(preferences, "mPreference");
        SharedPreferences.Editor editor = preferences.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        editor.putString("install token", token);
        editor.apply();
    }
}
