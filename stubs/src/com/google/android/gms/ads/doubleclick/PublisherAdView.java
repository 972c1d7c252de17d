// Stand-in for the Google Mobile Ads SDK's PublisherAdView: a blank view that loads nothing and
// reports every load to its listener on the main thread: failed (no fill), or loaded while `fill` is set.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;

public class PublisherAdView extends FrameLayout {
    public static final int ERROR_CODE_NO_FILL = 3;
    /** When true, loads report onAdLoaded; else onAdFailedToLoad(ERROR_CODE_NO_FILL). Tests set it. */
    public static boolean fill = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private Correlator correlator;
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public Correlator getCorrelator() {
        return correlator;
    }

    public void setCorrelator(Correlator correlator) {
        this.correlator = correlator;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void loadAd(PublisherAdRequest request) {
        mainHandler.post(() -> {
            if (adListener != null && fill) {
                adListener.onAdLoaded();
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
