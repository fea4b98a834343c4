/*
 * Tests that drive FirebaseAdmob inside a real Godot activity and check only what it reports back.
 * Each test connects signals, calls the load and show methods the way a script would, and runs the
 * main looper so the posted ad answers arrive. It then reads the log lines under the tags "Ads",
 * "godot" and "RewardedVideoAd" through LogLines. Answers to the script pass through
 * GodotLib.calldeferred, which logs one line per call, so LogLines.calls() gives their order.
 */
package org.godotengine.godot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAdmobTest {

    /**
     * The test that checks test device ids derives this device's id from this value, so changing
     * it needs no other edit.
     */
    private static final String ANDROID_ID = "5f2b9c04a1d3e678";
    /**
     * connectedAdmob binds each of these to instance 7 under a method of the same name, so every
     * expected call line reads "7 <signal> [args]".
     */
    private static final String[] SIGNALS = {"on_log", "on_banner_loaded", "on_interstitial_loaded",
            "on_interstitial_closed", "on_rewarded_rewarded", "on_rewarded_closed", "on_rewarded_loaded"};

    /**
     * Kept so the lifecycle test can drive start, resume, pause, stop and destroy on the same
     * activity.
     */
    private ActivityController<Godot> host;
    private Godot godot;

    @Before
    public void setUp() {
        // create() runs Godot.onCreate, which clears the static singleton list and builds the
        // layout; both must happen before FirebaseAdmob registers and adds banners.
        host = Robolectric.buildActivity(Godot.class).create();
        godot = host.get();
        // Written before any test calls init, whose ad requests are expected to list an id hashed
        // from this value.
        Settings.Secure.putString(godot.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    private FirebaseAdmob connectedAdmob() {
        FirebaseAdmob admob = (FirebaseAdmob) FirebaseAdmob.initialize(godot);
        for (String signal : SIGNALS) {
            admob.connect(signal, 7, signal);
        }
        return admob;
    }

    private static void idle() {
        // AdRequest.load posts every answer to the main looper, so loaded and failed callbacks,
        // and their call lines, exist only after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initListsTheFixedAndThisDevicesTestIdsWhileNotReal() throws Exception {
        FirebaseAdmob admob = connectedAdmob();
        // With false the request is expected to list test devices, and a request that lists them
        // loads; with true (as in failedLoadsAnswerTheirErrors) the list is empty.
        admob.init("app-id", false);
        admob.load_banner("unit", false);
        idle();

        // MD5 of the id taken as an unsigned number (signum 1) and printed as 32 uppercase hex
        // digits; %032X puts back the leading zeros BigInteger drops, so a digest starting with
        // byte 0x0A prints "0A…" rather than "A…".
        String deviceId = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(ANDROID_ID.getBytes())));
        assertTrue(LogLines.of("Ads").contains("initialized for app app-id"));
        assertTrue(LogLines.of("Ads").contains("request for unit, test devices [B3EEABB8EE11C2BE770B684D95219ECB, " + deviceId + "]"));
        // A successful load answers with an empty string; failures put the error's name there
        // instead.
        assertEquals(Arrays.asList("7 on_banner_loaded [\"\"]"), LogLines.calls());
    }

    @Test
    public void bannerLoadsAtTopOrBottomAndKeepsTheShownWish() {
        FirebaseAdmob admob = connectedAdmob();
        // Asked before any banner exists; the banner loaded next is expected to start hidden
        // (GONE) because of it.
        admob.show_banner(false);
        admob.load_banner("unit", true);
        idle();
        View banner = godot.layout.getChildAt(0);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Arrays.asList("7 on_banner_loaded [\"\"]"), LogLines.calls());

        admob.show_banner(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Reloading at the other position is expected to replace the view rather than add one, and
        // to keep the VISIBLE state set just before.
        admob.load_banner("unit", false);
        assertEquals(1, godot.layout.getChildCount());
        banner = godot.layout.getChildAt(0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());

        admob.show_banner(false);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerIsCachedPerOrientation() {
        FirebaseAdmob admob = connectedAdmob();
        View decor = godot.getWindow().getDecorView();
        // Sizing the decor view makes the window wide (800×400) and then tall (400×800); each
        // orientation is expected to get its own banner, and the wide one is reused on the return.
        decor.layout(0, 0, 800, 400);
        admob.load_banner("unit", false);
        View wide = godot.layout.getChildAt(0);
        decor.layout(0, 0, 400, 800);
        admob.load_banner("unit", false);
        View tall = godot.layout.getChildAt(0);
        decor.layout(0, 0, 800, 400);
        admob.load_banner("unit", false);
        idle();

        assertNotSame(wide, tall);
        assertSame(wide, godot.layout.getChildAt(0));
        assertEquals(1, godot.layout.getChildCount());
        // Only two loaded answers are expected: going back to the cached wide banner sends no new
        // request.
        assertEquals(Arrays.asList("7 on_banner_loaded [\"\"]", "7 on_banner_loaded [\"\"]"), LogLines.calls());
    }

    @Test
    public void failedLoadsAnswerTheirErrors() {
        FirebaseAdmob admob = connectedAdmob();
        // An empty unit makes AdRequest.load post ERROR_CODE_INVALID_REQUEST (1) for all three ad
        // kinds.
        admob.load_banner("", false);
        admob.load_interstitial("");
        admob.load_rewarded("");
        idle();
        FirebaseAdmob realAdmob = connectedAdmob();
        // With true no test devices are listed, so AdRequest.load posts ERROR_CODE_NETWORK_ERROR
        // (2).
        realAdmob.init("app-id", true);
        realAdmob.load_banner("unit", false);
        realAdmob.load_rewarded("unit");
        idle();

        assertTrue(LogLines.of("Ads").contains("request for unit, test devices []"));
        // Banner and interstitial errors arrive as constant names; rewarded errors arrive as an
        // on_log line followed by "error code: N", e.g. network error 2 gives "error code: 2".
        assertEquals(Arrays.asList(
                "7 on_banner_loaded [\"ERROR_CODE_INVALID_REQUEST\"]",
                "7 on_interstitial_loaded [\"ERROR_CODE_INVALID_REQUEST\"]",
                "7 on_log [\"onRewardedVideoAdFailedToLoad\"]",
                "7 on_rewarded_loaded [\"error code: 1\"]",
                "7 on_banner_loaded [\"ERROR_CODE_NETWORK_ERROR\"]",
                "7 on_log [\"onRewardedVideoAdFailedToLoad\"]",
                "7 on_rewarded_loaded [\"error code: 2\"]"), LogLines.calls());
    }

    @Test
    public void interstitialLoadsTheCallersUnitThenShowsAndCloses() {
        FirebaseAdmob admob = connectedAdmob();
        // Shows at 139 and 141 come before the posted load answer, and the show at 145 comes after
        // 144 consumed the ad (InterstitialAd.show clears loaded); that gives the three "wasn't
        // loaded" lines.
        admob.show_interstitial();
        admob.load_interstitial("game-interstitial");
        admob.show_interstitial();
        assertEquals(Arrays.asList(), LogLines.calls());
        idle();
        admob.show_interstitial();
        admob.show_interstitial();

        assertTrue(LogLines.of("Ads").get(0).startsWith("request for game-interstitial,"));
        // InterstitialAd.show calls onAdClosed at once, so one show yields exactly one closed
        // call.
        assertEquals(Arrays.asList("7 on_interstitial_loaded [\"\"]", "7 on_interstitial_closed []"), LogLines.calls());
        assertEquals(3, LogLines.of("godot").stream().filter("The interstitial wasn't loaded yet."::equals).count());
    }

    @Test
    public void rewardedLoadsShowsRewardsAndCloses() {
        FirebaseAdmob admob = connectedAdmob();
        admob.show_rewarded();
        admob.load_rewarded("unit");
        admob.show_rewarded();
        idle();
        admob.show_rewarded();

        // RewardedVideoAd.show calls opened, started, onRewarded(coins, 10) and closed in that
        // order; each is expected to log on_log, and the reward also sends its type and amount.
        // The earlier shows, made before the load answer, add nothing.
        assertEquals(Arrays.asList(
                "7 on_log [\"onRewardedVideoAdLoaded\"]",
                "7 on_rewarded_loaded [\"\"]",
                "7 on_log [\"onRewardedVideoAdOpened\"]",
                "7 on_log [\"onRewardedVideoStarted\"]",
                "7 on_log [\"onRewarded! currency: coins  amount: 10\"]",
                "7 on_rewarded_rewarded [\"coins\", 10]",
                "7 on_log [\"onRewardedVideoAdClosed\"]",
                "7 on_rewarded_closed []"), LogLines.calls());
    }

    @Test
    public void connectKeepsOneListenerPerSignalAndDropsTheRest() {
        FirebaseAdmob admob = (FirebaseAdmob) FirebaseAdmob.initialize(godot);
        admob.connect("on_interstitial_closed", 7, "first");
        // The second connect for the same signal is expected to replace the first, so only
        // instance 8's method is called.
        admob.connect("on_interstitial_closed", 8, "second");
        admob.load_interstitial("unit");
        idle();
        admob.show_interstitial();

        // No other signal is connected here, so the loaded answer produces no call line.
        assertEquals(Arrays.asList("8 second []"), LogLines.calls());
    }

    @Test
    public void hostLifecycleReachesTheRewardedAdOnceItExists() {
        FirebaseAdmob admob = connectedAdmob();
        host.start().resume().pause();
        // No rewarded ad exists before load_rewarded, so these lifecycle events are expected to
        // reach nothing.
        assertEquals(Arrays.asList(), LogLines.of("RewardedVideoAd"));

        admob.load_rewarded("unit");
        host.resume().pause().stop().destroy();

        // Godot forwards only resume, pause and destroy to singletons; stop is not forwarded,
        // which leaves three lines.
        assertEquals(Arrays.asList("resume", "pause", "destroy"), LogLines.of("RewardedVideoAd"));
    }
}
