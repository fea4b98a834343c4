package com.google.android.gms.ads;

/** Stand-in for the ad SDK's banner size (an ad service, not rebuilt here): the full-width banner. */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
