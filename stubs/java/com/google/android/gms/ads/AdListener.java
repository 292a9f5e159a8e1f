// Stand-in for Google Play services ads (not served by the registries here): an ad's events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdOpened() {}
    public void onAdClosed() {}
}
