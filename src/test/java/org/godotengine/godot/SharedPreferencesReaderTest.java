/*
 * Tests SharedPreferencesReader against a "game" preferences file filled in setUp. Each getter is
 * called from a separate thread the way the engine calls it, and its answer is read as a
 * calldeferred line. Every answer carries an error string (empty on success), the key and the
 * value.
 */
package org.godotengine.godot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesReaderTest {

    private Godot godot;
    private SharedPreferencesReader reader;

    @Before
    public void setUp() {
        // A fresh activity clears the static singleton list before the reader registers.
        godot = Robolectric.buildActivity(Godot.class).create().get();
        reader = (SharedPreferencesReader) SharedPreferencesReader.initialize(godot);
        // commit() writes synchronously, so the values exist before any getter runs.
        godot.getSharedPreferences("game", Context.MODE_PRIVATE).edit()
                .putInt("level", 4).putFloat("volume", 0.75f).putString("name", "ada").putBoolean("music", true)
                .commit();
    }

    /** The engine calls singletons from its own thread; answers come once the main looper runs. */
    private static void fromEngineThread(Runnable call) throws InterruptedException {
        // The call runs on its own thread; join waits for it, and then idle runs whatever it
        // posted to the main looper.
        Thread engine = new Thread(call);
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachGetterAnswersTheValueOfItsType() throws Exception {
        fromEngineThread(() -> {
            reader.get_int("game", "level", 3, "cb");
            reader.get_float("game", "volume", 3, "cb");
            reader.get_string("game", "name", 3, "cb");
            reader.get_bool("game", "music", 3, "cb");
        });

        // The float is stored as 0.75f, which is exact in binary, so it prints as 0.75.
        assertEquals(Arrays.asList(
                "3 cb [\"\", \"level\", 4]",
                "3 cb [\"\", \"volume\", 0.75]",
                "3 cb [\"\", \"name\", \"ada\"]",
                "3 cb [\"\", \"music\", true]"), LogLines.calls());
    }

    @Test
    public void missingKeyAnswersKeyNotFound() throws Exception {
        fromEngineThread(() -> reader.get_string("game", "missing", 3, "cb"));

        assertTrue(LogLines.calls().contains("3 cb [\"key not found\", \"missing\", \"\"]"));
    }

    @Test
    public void keyOfAnotherTypeAnswersException() throws Exception {
        fromEngineThread(() -> reader.get_int("game", "name", 3, "cb"));

        // Reading a string value with get_int is expected to answer "exception" with an empty
        // value rather than throw out of the call.
        assertEquals(Arrays.asList("3 cb [\"exception\", \"name\", \"\"]"), LogLines.calls());
    }

    @Test
    public void testWritesDefaultsAndLogsEveryPreferencesFile() throws Exception {
        fromEngineThread(() -> reader.test());

        // test() is expected to write these three keys to the default preferences file, not to
        // "game".
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(godot);
        assertEquals("abc", defaults.getString("test_string", null));
        assertEquals(123, defaults.getInt("test_int", 0));
        assertTrue(defaults.getBoolean("test_bool", false));
        List<String> logs = LogLines.of("godot");
        assertTrue(logs.contains("SharedPreferencesReader: key is test_int and value is 123"));
        // This line comes from the "game" file, so test() is expected to log the entries of every
        // preferences file, not only the default one.
        assertTrue(logs.contains("SharedPreferencesReader: key is level and value is 4"));
    }
}
