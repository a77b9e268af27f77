// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt):
// the listener callbacks that InterAdLoader overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
