// Stand-in for the Chartboost SDK (not served by the registries here): its interstitial events.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

public abstract class ChartboostDelegate {
    public void didDisplayInterstitial(String location) {}
    public void didDismissInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location, CBImpressionError error) {}
}
