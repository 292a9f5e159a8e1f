// Stand-in for the Chartboost SDK (not served by the registries here): caches one interstitial per
// location, shows a cached one until the back key closes it, and fails to show where none is
// cached. No ad is fetched or drawn; the lifecycle calls do nothing.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Set<String> sCached = new HashSet<String>();
    private static ChartboostDelegate sDelegate = new ChartboostDelegate() {};
    private static String sShowing = null;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sCached.clear();
        sShowing = null;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onStop(Activity activity) {}
    public static void onDestroy(Activity activity) {}

    public static void cacheInterstitial(String location) {
        sCached.add(location);
    }

    public static void showInterstitial(String location) {
        if (sCached.remove(location)) {
            sShowing = location;
            sDelegate.didDisplayInterstitial(location);
        } else {
            sDelegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
        }
    }

    /** Closes a showing interstitial; returns whether one was closed. */
    public static boolean onBackPressed() {
        String location = sShowing;
        if (location == null) {
            return false;
        }
        sShowing = null;
        sDelegate.didDismissInterstitial(location);
        return true;
    }
}
