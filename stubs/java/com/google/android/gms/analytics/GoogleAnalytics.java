// Stand-in for Google Play services analytics (not served by the registries here): makes trackers
// from a tracker settings XML resource.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Each call gives a new instance, while the real getInstance gives one shared instance.
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /** The tracker for the ga_trackingId of the settings. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad tracker settings " + configResId, e);
        }
        return new Tracker(trackingId);
    }
}
