package app.sdk.core.util;

import android.content.Context;

/**
 * Holds the context through which a failed send looks up the network state.
 */
public final class NetworkUtil {
    public final Context context;

    public NetworkUtil(Context context) {
        this.context = context;
    }
}
