// Stand-in for the Vungle SDK (not served by the registries here): a video ad's events.
package com.vungle.publisher;

public interface EventListener {
    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);
    void onAdStart();
    void onAdUnavailable(String reason);
    void onAdPlayableChanged(boolean isAdPlayable);
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
