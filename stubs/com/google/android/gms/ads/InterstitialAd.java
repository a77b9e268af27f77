// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// no network and no ad content. loadAd makes the ad loaded afterwards on the main thread
// and reports onAdLoaded there, as the SDK does; show() only logs and reports onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mListener = new AdListener() {
    };
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mMainHandler.post(() -> {
            mLoaded = true;
            mListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        Log.i(TAG, "interstitial shown: " + mAdUnitId);
        mListener.onAdOpened();
    }
}
