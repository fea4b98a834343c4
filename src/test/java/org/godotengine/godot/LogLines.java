package org.godotengine.godot;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** The log lines the tests read: a tag's messages, and the calldeferred lines without their prefix. */
final class LogLines {

    static List<String> of(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> calls() {
        List<String> calls = new ArrayList<String>();
        for (String message : of("godot")) {
            if (message.startsWith("calldeferred ")) {
                calls.add(message.substring("calldeferred ".length()));
            }
        }
        return calls;
    }
}
