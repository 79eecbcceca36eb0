// Stand-in for the ad service's full-screen ad (there is no ad network here): no ad ever loads,
// so show() throws IllegalStateException.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
        throw new IllegalStateException("No interstitial ad is loaded for " + adUnitId);
    }
}
