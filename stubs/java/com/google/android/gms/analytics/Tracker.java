// Stand-in for Google Play services analytics (not served by the registries here): logs each hit
// it is sent, under tag "GAv4", instead of uploading it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", "hit for " + mTrackingId + ": " + new TreeMap<String, String>(params));
    }
}
