// Stand-in for the Tapjoy SDK (not served by the registries here): connecting succeeds at once and
// each action is logged under tag "Tapjoy" instead of being reported.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {
    private static final String TAG = "Tapjoy";

    /**
     * The real SDK calls the listener asynchronously.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.i(TAG, "connect " + sdkKey);
        listener.onConnectSuccess();
        return true;
    }

    public static void setDebugEnabled(boolean enabled) {}

    public static void actionComplete(String actionId) {
        Log.i(TAG, "actionComplete " + actionId);
    }
}
