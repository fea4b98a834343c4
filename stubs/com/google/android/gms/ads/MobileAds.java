package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for the ad SDK's entry point (an ad service, not rebuilt here). */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.d("Ads", "initialized for app " + applicationId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
