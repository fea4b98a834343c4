/*
 * Runs each FirebaseAdmob and SharedPreferencesReader method once, in the order a game script
 * would, and prints everything as it is logged rather than asserting anything. Each load is
 * followed by idle so its posted answer lands before the matching show.
 */
package org.godotengine.godot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the engine's part (the activity, the device's id, the singletons) and a game
 * script's (every registered method), printing each log line and each calldeferred line.
 * Run it with: mvn -B test -Dtest=GodotExample
 */
@RunWith(RobolectricTestRunner.class)
public class GodotExample {

    /**
     * Instance id given to every connect and getter; it appears as the first number in each
     * calldeferred line.
     */
    private static final int SCRIPT = 1;

    @Test
    public void run() {
        // Echoes every Log call to standard output as it happens, which is the whole output of
        // this run.
        ShadowLog.stream = System.out;
        ActivityController<Godot> host = Robolectric.buildActivity(Godot.class).create();
        Godot godot = host.get();
        // Set before init so the ad requests can list this device's test id.
        Settings.Secure.putString(godot.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c04a1d3e678");

        FirebaseAdmob admob = (FirebaseAdmob) FirebaseAdmob.initialize(godot);
        SharedPreferencesReader reader = (SharedPreferencesReader) SharedPreferencesReader.initialize(godot);
        for (String signal : new String[] {"on_log", "on_banner_loaded", "on_interstitial_loaded",
                "on_interstitial_closed", "on_rewarded_rewarded", "on_rewarded_closed", "on_rewarded_loaded"}) {
            // Script methods are the signal names with a leading underscore, e.g. "_on_log".
            admob.connect(signal, SCRIPT, "_" + signal);
        }

        // false makes the requests list test devices; an empty list would make AdRequest.load fail
        // every load with a network error.
        admob.init("ca-app-pub-0000000000000000~0000000000", false);
        admob.load_banner("ca-app-pub-0000000000000000/1000000001", false);
        idle();
        admob.show_banner(true);
        admob.load_interstitial("ca-app-pub-0000000000000000/1000000002");
        idle();
        admob.show_interstitial();
        admob.load_rewarded("ca-app-pub-0000000000000000/1000000003");
        idle();
        admob.show_rewarded();
        idle();

        // commit() writes synchronously, so the getters below read these values.
        godot.getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putInt("level", 4).putFloat("volume", 0.75f).putString("name", "ada").putBoolean("music", true)
                .commit();
        reader.get_int("game", "level", SCRIPT, "_on_level");
        reader.get_float("game", "volume", SCRIPT, "_on_volume");
        reader.get_string("game", "name", SCRIPT, "_on_name");
        reader.get_bool("game", "music", SCRIPT, "_on_music");
        // Asks for an absent key to show the "key not found" answer.
        reader.get_int("game", "missing", SCRIPT, "_on_missing");
        reader.test();
        idle();

        // Godot hands resume, pause and destroy on to both registered singletons.
        host.start().resume().pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
