// Replacement for the Testin agent SDK internals (not served by a registry).
package com.testin.agent.base;

import android.util.Log;

public final class Logger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
