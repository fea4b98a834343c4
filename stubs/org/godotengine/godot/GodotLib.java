package org.godotengine.godot;

import android.util.Log;

/**
 * Stand-in for the Godot engine's native bridge (the host, not rebuilt here). The engine would call
 * the script method later on its own thread; this logs one line under tag "godot" instead, naming
 * the instance id, the method and the arguments (strings in quotes).
 */
public class GodotLib {

    public static void calldeferred(int instance_id, String method, Object[] args) {
        StringBuilder line = new StringBuilder("calldeferred " + instance_id + " " + method + " [");
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ");
            line.append(args[i] instanceof String ? "\"" + args[i] + "\"" : String.valueOf(args[i]));
        }
        Log.d("godot", line.append("]").toString());
    }
}
