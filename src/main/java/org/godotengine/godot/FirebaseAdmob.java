/*
 * Bridges Godot scripts to Google Mobile Ads. Scripts call the registered methods to load and show
 * a banner, an interstitial and a rewarded video, and use connect to subscribe to result signals.
 * Every ad call is posted to the activity's UI thread, where the SDK objects are created and used.
 * SDK callbacks become signals, which emit_signal forwards to the one script method registered for
 * each name through a deferred engine call. init sets the flag that createAdRequestBuilder reads,
 * so requests built before init takes effect are marked for test devices.
 */
package org.godotengine.godot;

import android.app.Activity;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class FirebaseAdmob extends Godot.SingletonBase {

    /**
     * connect stores these names as keys and emit_signal looks them up, so a script must connect
     * with these exact strings to receive a signal.
     */
    private static final String SIGNAL_ON_LOG = "on_log";
    private static final String SIGNAL_ON_BANNER_LOADED = "on_banner_loaded";
    private static final String SIGNAL_ON_INTERSTITIAL_LOADED = "on_interstitial_loaded";
    private static final String SIGNAL_ON_INTERSTITIAL_CLOSED = "on_interstitial_closed";
    private static final String SIGNAL_ON_REWARDED_REWARDED = "on_rewarded_rewarded";
    private static final String SIGNAL_ON_REWARDED_CLOSED = "on_rewarded_closed";
    private static final String SIGNAL_ON_REWARDED_LOADED = "on_rewarded_loaded";

    /**
     * Holds one listener per signal name: a later connect for the same name replaces the earlier
     * one.
     */
    private HashMap<String, SignalListener> listeners = new HashMap<String, SignalListener>();

    /**
     * Set by init on the UI thread; while it is false, createAdRequestBuilder adds test devices to
     * every request.
     */
    private boolean useRealAd = false;
    private Activity activity = null;
    /**
     * request and banner_ad_listener are rebuilt by each load_banner and read by setAdView only
     * when it creates a new banner.
     */
    private AdRequest request = null;
    /**
     * adView is the banner currently attached to the layout; adViewW caches the banner made for
     * wide screens (width > height) and adViewH the one for all other screens; onMainDestroy
     * destroys these two.
     */
    private AdView adView = null;
    private AdView adViewW = null;
    private AdView adViewH = null;
    private AdListener banner_ad_listener = null;
    /**
     * Visibility the script asked for; setBannerView reapplies it to each banner it attaches, so
     * show_banner may be called before any banner exists.
     */
    private boolean isShowBanner = false;
    private InterstitialAd interstitialAd = null;
    private RewardedVideoAd rewardedAd = null;
    private RewardedVideoAdListener rewardedAdListener = null;

    /**
     * Creates the singleton bound to the game's activity, which setBannerView later casts to
     * Godot.
     */
    static public Godot.SingletonBase initialize(Activity p_activity) {
        return new FirebaseAdmob(p_activity);
    }

    public FirebaseAdmob(Activity p_activity) {
        // Only the names listed here are registered for script calls, so private helpers such as
        // emit_signal stay out of reach of scripts.
        registerClass("FirebaseAdmob", new String[] {
                "init",
                "load_banner",
                "show_banner",
                "load_interstitial",
                "show_interstitial",
                "load_rewarded",
                "show_rewarded",
                "connect"
        });
        activity = p_activity;
    }

    public void init(final String appId,
                     final boolean isRealAd) {
        Log.d("godot", "FirebaseAdmob: init");
        // MobileAds.initialize and the flag assignment both run later in the posted runnable; load
        // calls posted afterwards from the same thread queue behind it and see the new flag.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(activity.getApplicationContext(), appId);
                useRealAd = isRealAd;
            }
        });
    }

    public void load_banner(final String adUnitId, final boolean isAdOnTop) {
        Log.d("godot", "FirebaseAdmob: load_banner");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the request and the listener before setBannerView, because setAdView
                // hands both to any banner it creates.
                AdRequest.Builder adBuilder = createAdRequestBuilder();
                request = adBuilder.build();
                // build Ad Listener
                banner_ad_listener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // An empty string means success; the failure branch sends its error text
                        // through the same signal, so scripts test the string instead of listening
                        // for two signals.
                        emit_signal(SIGNAL_ON_BANNER_LOADED, "");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        String message = "";
                        // Maps the four known SDK codes to their constant names; any other code
                        // becomes text such as "Code: 7".
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                message = "ERROR_CODE_INTERNAL_ERROR";
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                message = "ERROR_CODE_INVALID_REQUEST";
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                message = "ERROR_CODE_NETWORK_ERROR";
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                message = "ERROR_CODE_NO_FILL";
                                break;
                            default:
                                message = "Code: " + errorCode;
                                break;
                        }
                        Log.w("godot", "AdMob: onAdFailedToLoad->" + message);
                        emit_signal(SIGNAL_ON_BANNER_LOADED, message);
                    }
                };
                setBannerView(isAdOnTop, adUnitId);
            }
        });
    }

    public void load_interstitial(final String id) {
        Log.d("godot", "FirebaseAdmob: load_interstitial");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder adBuilder = createAdRequestBuilder();
                // The ad object, its unit id and its listener are set up on the first call only.
                // Later calls reuse them, so an id passed after the first call is not applied, but
                // each call still starts a new load with a fresh request.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(activity);
                    interstitialAd.setAdUnitId(id);
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            // Emitted with no arguments, so the connected method must take none.
                            emit_signal(SIGNAL_ON_INTERSTITIAL_CLOSED);
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode){
                            String message = "";
                            switch(errorCode) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    message = "ERROR_CODE_INTERNAL_ERROR";
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    message = "ERROR_CODE_INVALID_REQUEST";
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    message = "ERROR_CODE_NETWORK_ERROR";
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    message = "ERROR_CODE_NO_FILL";
                                    break;
                                default:
                                    message = "Code: " + errorCode;
                                    break;
                            }
                            Log.w("godot", "AdMob: onAdFailedToLoad->" + message);
                            // Uses the same convention as the banner: the mapped error name here,
                            // and "" on success below.
                            emit_signal(SIGNAL_ON_INTERSTITIAL_LOADED, message);
                        }
                        @Override
                        public void onAdLoaded() {
                            Log.d("godot", "AdMob: OnAdLoaded");
                            emit_signal(SIGNAL_ON_INTERSTITIAL_LOADED, "");
                        }
                    });
                }
                interstitialAd.loadAd(adBuilder.build());
            }
        });
    }

    public void show_interstitial() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing needs a finished load; otherwise the call is only logged, and no closed
                // signal follows.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else {
                    Log.d("godot", "The interstitial wasn't loaded yet.");
                }
            }
        });
    }

    public void show_banner(final boolean show) {
        // The flag is stored at once on the caller's thread, so a banner attached by a later
        // load_banner picks it up even if no banner exists yet.
        isShowBanner = show;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setShowBanner dereferences adView, so nothing is applied until load_banner has
                // attached a banner; the stored flag covers that gap.
                if (adView != null) {
                    setShowBanner(show);
                }
            }
        });
    }

    public void load_rewarded(final String adId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MobileAds hands out the rewarded instance; it and its listener are created on
                // the first call only, while adId goes with each load instead.
                if (rewardedAd == null) {
                    rewardedAd = MobileAds.getRewardedVideoAdInstance(activity.getApplicationContext());
                    rewardedAdListener = new RewardedVideoAdListener() {
                        @Override
                        public void onRewarded(RewardItem reward) {
                            // Reports through the on_log signal, not Logcat; the reward signal
                            // then carries the type and the amount as two separate arguments.
                            log("onRewarded! currency: " + reward.getType() + "  amount: " +
                                    reward.getAmount());
                            // Reward the user.
                            emit_signal(SIGNAL_ON_REWARDED_REWARDED, reward.getType(), reward.getAmount());
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            log("onRewardedVideoAdLeftApplication");
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            log("onRewardedVideoAdClosed");
                            emit_signal(SIGNAL_ON_REWARDED_CLOSED);
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                            log("onRewardedVideoAdFailedToLoad");
                            // Unlike the banner and interstitial, this sends the raw code, e.g.
                            // "error code: 2"; success sends "" through the same signal.
                            emit_signal(SIGNAL_ON_REWARDED_LOADED, "error code: " + errorCode);
                        }

                        @Override
                        public void onRewardedVideoAdLoaded() {
                            log("onRewardedVideoAdLoaded");
                            emit_signal(SIGNAL_ON_REWARDED_LOADED, "");
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            log("onRewardedVideoAdOpened");
                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            log("onRewardedVideoStarted");
                        }
                    };
                    rewardedAd.setRewardedVideoAdListener(rewardedAdListener);
                }
                AdRequest.Builder adBuilder = createAdRequestBuilder();
                rewardedAd.loadAd(adId, adBuilder.build());
            }
        });
    }

    public void show_rewarded() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing, with no log and no signal, while no rewarded ad is loaded.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
            }
        });
    }

    public void connect(String signal_name, int instance_id, String method_name) {
        // instance_id and method_name name the Godot object and method to call; a signal_name that
        // matches none of the SIGNAL_ constants is never emitted.
        listeners.put(signal_name, new SignalListener(instance_id, method_name));
    }

    private void log(String message){
        // Turns internal status text into an on_log signal.
        emit_signal(SIGNAL_ON_LOG, message);
    }

    private void emit_signal(String signal_name, Object... args){
        // A signal with no connected listener is dropped silently.
        if(listeners.containsKey(signal_name)) {
            listeners.get(signal_name).invoke(args);
        }
    }

    /**
     * Used for every banner, interstitial and rewarded request, so the child-directed tag applies
     * to all of them.
     */
    private AdRequest.Builder createAdRequestBuilder() {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.tagForChildDirectedTreatment(true);
        // When not in real-ad mode, two test devices are registered: a fixed id and the id this
        // device yields from getAdmobDeviceId.
        if (!useRealAd) {
            adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            adBuilder.addTestDevice(getAdmobDeviceId());
        }
        return adBuilder;
    }

    private void setBannerView(boolean isAdOnTop, String adUnitID) {
        // Requires the activity to be the Godot activity, whose root layout hosts the banner; the
        // banner spans the full width and sits at the top or bottom.
        FrameLayout layout  = ((Godot)activity).layout;
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        if (isAdOnTop) {
            adParams.gravity = Gravity.TOP;
        }
        else {
            adParams.gravity = Gravity.BOTTOM;
        }
        // The previous banner is hidden and paused before it is removed; it stays cached in
        // adViewW or adViewH and may be attached again.
        if (adView != null) {
            setShowBanner(false);
            layout.removeView(adView);
        }
        // setAdView replaces adView, so addView attaches the new or cached banner, and only then
        // is the stored visibility applied.
        setAdView(adUnitID);
        layout.addView(adView, adParams);
        setShowBanner(isShowBanner);
    }

    private AdView setAdView(String adUnitID) {
        // The decor view size picks the cache slot. A 1920x1080 size gives w > h and uses adViewW;
        // 1080x1920 or equal sides use adViewH.
        int w = activity.getWindow().getDecorView().getWidth();
        int h = activity.getWindow().getDecorView().getHeight();
        boolean isCreate = true;
        if (w > h) {
            if (adViewW != null) {
                isCreate = false;
                adView = adViewW;
            }
        }
        else {
            if (adViewH != null) {
                isCreate = false;
                adView = adViewH;
            }
        }
        // A new banner starts loading at once and stays hidden until setBannerView applies
        // isShowBanner. A cached banner keeps the unit id, listener and request it was created
        // with, and it is not reloaded.
        if (isCreate) {
            adView = new AdView(activity);
            adView.setBackgroundColor(Color.TRANSPARENT);
            adView.setAdUnitId(adUnitID);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(banner_ad_listener);
            adView.loadAd(request);
            setShowBanner(false);
            if (w > h) {
                adViewW = adView;
            }
            else {
                adViewH = adView;
            }
        }
        return adView;
    }

    private String getAdmobDeviceId() {
        // Hashing ANDROID_ID and uppercasing the result gives a 32-character uppercase hex string,
        // which is registered as a test device.
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5(android_id).toUpperCase();
    }

    /**
     * Hidden banners are also paused and shown ones resumed; callers must make sure adView is
     * non-null.
     */
    private void setShowBanner(boolean isShow) {
        if (isShow) {
            adView.setVisibility(View.VISIBLE);
            adView.resume();
            Log.d("godot", "AdMob: Show Banner");
        }
        else {
            adView.setVisibility(View.GONE);
            adView.pause();
            Log.d("godot", "AdMob: Hide Banner");
        }
    }

    private String md5(String s) {
        // hash stays empty if MD5 is unavailable, since the catch does nothing.
        String hash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes encodes with the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0–255 (byte -1 → 255 → "ff"). The
                // loop pads one-digit values (10 → "a" → "0a"), so every byte gives exactly two
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hash = hexString.toString();
        }
        catch(NoSuchAlgorithmException e) {
        }
        return hash;
    }

    @Override
    protected void onMainResume() {
        if (rewardedAd != null) {
            rewardedAd.resume(activity);
        }
    }

    @Override
    protected void onMainPause () {
        if (rewardedAd != null) {
            rewardedAd.pause(activity);
        }
    }

    @Override
    protected void onMainDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(activity);
        }
        if (adViewW != null) {
            adViewW.destroy();
        }
        if (adViewH != null) {
            adViewH.destroy();
        }
    }

    /**
     * Pairs a target Godot object id with a method name; invoke queues a deferred engine call, so
     * the script runs later rather than inside the SDK callback on the UI thread.
     */
    private class SignalListener {

        private int instance_id;
        private String method_name;

        public SignalListener(int instance_id, String method_name) {
            this.instance_id = instance_id;
            this.method_name = method_name;
        }

        public void invoke(Object... args) {
            GodotLib.calldeferred(instance_id, method_name, args);
        }

    }
}
