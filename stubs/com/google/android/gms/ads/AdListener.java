package com.google.android.gms.ads;

/** Stand-in for the ad SDK's listener of banner and interstitial events (an ad service, not rebuilt here). */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
