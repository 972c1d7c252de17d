// Stand-in for the Google Mobile Ads SDK's AdListener (pre-20 API, onAdFailedToLoad(int)).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
