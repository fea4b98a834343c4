package org.godotengine.godot;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Godot engine's activity (the host, not rebuilt here). It holds the layout that
 * singletons add views to, and hands the activity's resume, pause and destroy on to every
 * registered singleton.
 */
public class Godot extends Activity {

    private static final List<SingletonBase> singletons = new ArrayList<SingletonBase>();

    public FrameLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new engine starts with no singletons; they register while it initializes them.
        singletons.clear();
        layout = new FrameLayout(this);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (SingletonBase singleton : singletons) {
            singleton.onMainResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (SingletonBase singleton : singletons) {
            singleton.onMainPause();
        }
    }

    @Override
    protected void onDestroy() {
        for (SingletonBase singleton : singletons) {
            singleton.onMainDestroy();
        }
        singletons.clear();
        super.onDestroy();
    }

    /** What the engine's Java singletons extend: scripts may call the methods they register. */
    public static class SingletonBase {

        protected void registerClass(String name, String[] methods) {
            Log.d("godot", "registered singleton " + name + " " + Arrays.toString(methods));
            singletons.add(this);
        }

        protected void onMainResume() {
        }

        protected void onMainPause() {
        }

        protected void onMainDestroy() {
        }
    }
}
