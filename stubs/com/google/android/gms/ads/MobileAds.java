package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Stand-in for the ad SDK's entry point (an ad service, not rebuilt here). */
public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
        Log.d("Ads", "initialized for app " + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
