package com.veldatro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what reached Unity: the UnityPlayer stand-in logs each UnitySendMessage under the tag
 * "Unity" as "gameObject.method: message". UnityController sends from its own thread, so awaiting
 * polls, idling the main looper between looks.
 */
public final class UnityMessages {

    private UnityMessages() {}

    public static List<String> all() {
        List<String> messages = new ArrayList<>();
        // Copied first, since UnityController may add to the log from its own thread during the
        // loop.
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("Unity"))) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first message that starts with "gameObject.method: ", waiting up to five seconds; its message part, or null. */
    public static String await(String gameObject, String method) {
        String prefix = gameObject + "." + method + ": ";
        // The five seconds run from the first call, not from each look.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            for (String message : all()) {
                // The first match wins, so an earlier message to the same object and method hides
                // later ones.
                if (message.startsWith(prefix)) {
                    return message.substring(prefix.length());
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            // The main looper is idled only from its own thread; any other thread just sleeps.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if nothing arrived.
                return null;
            }
        }
    }
}
