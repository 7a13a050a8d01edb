// Stand-in for Google Mobile Ads' InterstitialAd: no ad network here, so it never loads and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = InterstitialAd.class.getSimpleName();

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The failure arrives later on the main thread, as a network answer would.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "no fill for interstitial unit " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * No request is ever filled here, so there is never an ad to show.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * As with a real interstitial that has not loaded, nothing is shown.
     */
    public void show() {
        Log.d(TAG, "show() without a loaded interstitial: nothing shown");
    }
}
