package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's native ad, which is not rebuilt here: no network; a loaded ad
 * carries a plain headline naming its placement.
 */
public class NativeAd {
    private final String placementId;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        // Loaded at once here, whereas the SDK's loadAd fetches the ad over the network
        // asynchronously.
        loaded = true;
    }

    public String getAdHeadline() {
        return loaded ? "Ad: " + placementId : "";
    }
}
