package net.cyneria.android;

import android.util.Log;

/**
 * Debug log; callers pass exception messages, which may be null.
 */
public class Logger {
    private static final String TAG = "Meteo";

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }
}
