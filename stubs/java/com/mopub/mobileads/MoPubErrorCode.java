// Stand-in for the MoPub SDK (not served by the registries here).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
