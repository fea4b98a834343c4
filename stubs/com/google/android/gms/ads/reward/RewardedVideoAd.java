package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ad SDK's rewarded ad (an ad service, not rebuilt here). It is loaded from the
 * loaded callback until shown; showing opens, starts, rewards with the test reward and closes.
 */
public class RewardedVideoAd {

    /** The one reward a test ad gives. */
    private static final RewardItem TEST_REWARD = new RewardItem("coins", 10);

    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = false;
        request.load(adUnitId, () -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }, errorCode -> listener.onRewardedVideoAdFailedToLoad(errorCode));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(TEST_REWARD);
        listener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {
        Log.d("RewardedVideoAd", "resume");
    }

    public void pause(Context context) {
        Log.d("RewardedVideoAd", "pause");
    }

    public void destroy(Context context) {
        Log.d("RewardedVideoAd", "destroy");
    }
}
