// Stand-in for Google Play services ads (not served by the registries here): loadAd loads an ad at
// once; show opens and closes it. No ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mListener = new AdListener() {};
    private boolean mLoaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
        mListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            mListener.onAdOpened();
            mListener.onAdClosed();
        }
    }
}
