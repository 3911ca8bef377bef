package app.inaction.pref;

import android.content.Context;
import android.content.SharedPreferences;

import f.c0.c.l;

public final class InstallPreferences {
    public final SharedPreferences sharedPreferences;


    public InstallPreferences(Context context) {
        l.e(context, "context");
        // Mode 0 is private, and every key below lives in this one file.
        this.sharedPreferences = context.getSharedPreferences("Inaction", 0);
    }

    public final String getInstallToken() {
        // Null when no token is stored, and both interceptors test for null.
        return this.sharedPreferences.getString("install token", null);
    }

    public final void setInstallVersion(String versionName) {
        l.e(versionName, "versionName");
        SharedPreferences preferences = this.sharedPreferences;
        l.d(preferences, "mPreference");
        SharedPreferences.Editor editor = preferences.edit();
        l.b(editor, "editor");
        editor.putString("install version", versionName);
        editor.apply();
    }

    public final void setInstallToken(String token) {
        l.e(token, "token");
        SharedPreferences preferences = this.sharedPreferences;
        l.d(preferences, "mPreference");
        SharedPreferences.Editor editor = preferences.edit();
        l.b(editor, "editor");
        // apply writes to disk later, but reads on this instance see the new token at once.
        editor.putString("install token", token);
        editor.apply();
    }
}
