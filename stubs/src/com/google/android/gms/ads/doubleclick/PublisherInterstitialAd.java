// Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd: it shows nothing. A load reports to its listener
// on the main thread: failed (no fill), or loaded while PublisherAdView's `fill` is set; show() of a loaded ad reports it opened.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        mainHandler.post(() -> {
            loaded = PublisherAdView.fill;
            if (adListener != null && loaded) {
                adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(PublisherAdView.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded && adListener != null) {
            loaded = false;
            adListener.onAdOpened();
        }
    }
}
