// Stand-in for the Chartboost SDK (not served by the registries here): why an ad did not show.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
