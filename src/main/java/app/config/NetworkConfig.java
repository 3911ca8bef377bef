/*
 * Holds the InstallPreferences that ApiClient's interceptors read tokens from; a null argument
 * throws at construction.
 */
package app.config;

import app.inaction.pref.InstallPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkConfig {

    public final InstallPreferences preferences;

    public NetworkConfig(InstallPreferences mPreference) {
        Intrinsics.checkNotNullParameter(mPreference, "mPreference");
        this.preferences = mPreference;
    }
}
