// Stand-in for the ad service's request (there is no ad network here): holds nothing, only lets
// the app build a request and hand it to AdView and InterstitialAd.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
