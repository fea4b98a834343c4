package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Stand-in for the ad SDK's request (an ad service, not rebuilt here). No ad server is reachable,
 * so only a request that lists test devices gets an ad: a test ad.
 */
public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    /**
     * Answers a load on the main thread, posted as the SDK does: a test ad loads, or it fails with
     * an error code. An empty or unset ad unit is an invalid request; a request with no test device
     * would need the ad server and fails with a network error.
     */
    public void load(String adUnitId, Runnable onLoaded, IntConsumer onFailed) {
        Log.d("Ads", "request for " + adUnitId + ", test devices " + testDevices);
        Handler main = new Handler(Looper.getMainLooper());
        if (adUnitId == null || adUnitId.isEmpty()) {
            main.post(() -> onFailed.accept(ERROR_CODE_INVALID_REQUEST));
        } else if (testDevices.isEmpty()) {
            main.post(() -> onFailed.accept(ERROR_CODE_NETWORK_ERROR));
        } else {
            main.post(onLoaded);
        }
    }

    public static class Builder {

        private final List<String> testDevices = new ArrayList<String>();

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<String>(testDevices));
        }
    }
}
