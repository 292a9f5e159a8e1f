// Stand-in for the Vungle SDK (not served by the registries here): an ad is playable once init has
// run, and playing it reports its start, its view and its end. No video is fetched or shown; a
// test's own call to setViewsCompleted(false) makes the views skipped.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub sInstance = new VunglePub();
    private static final int AD_MILLIS = 15000;

    private EventListener[] mListeners = new EventListener[0];
    private boolean mInited = false;
    private boolean mViewsCompleted = true;

    public static VunglePub getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        mInited = true;
    }

    public void setEventListeners(EventListener... listeners) {
        mListeners = listeners;
    }

    public void setViewsCompleted(boolean completed) {
        mViewsCompleted = completed;
    }

    public void onPause() {}
    public void onResume() {}

    public boolean isAdPlayable() {
        return mInited;
    }

    /**
     * Listeners run synchronously here; real Vungle reports them after the video plays.
     */
    public void playAd() {
        for (EventListener listener : mListeners) {
            if (!mInited) {
                listener.onAdUnavailable("not initialized");
                continue;
            }
            listener.onAdStart();
            listener.onVideoView(mViewsCompleted, mViewsCompleted ? AD_MILLIS : AD_MILLIS / 3, AD_MILLIS);
            listener.onAdEnd(mViewsCompleted, false);
        }
    }
}
