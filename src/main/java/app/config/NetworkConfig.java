package app.config;

import app.inaction.pref.InstallPreferences;

import f.c0.c.l;

public final class NetworkConfig {

    /**
     * Interceptors read both tokens through this on every request.
     */
    public final InstallPreferences preferences;

    public NetworkConfig(InstallPreferences mPreference) {
        l.e(mPreference, "mPreference");
        this.preferences = mPreference;
    }
}
