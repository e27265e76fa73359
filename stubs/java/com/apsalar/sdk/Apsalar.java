// Stand-in for the Apsalar analytics SDK: it logs the calls.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Apsalar {
    private static final String TAG = "Apsalar";

    public static void setFBAppId(String appId) {
        Log.i(TAG, "setFBAppId " + appId);
    }

    /**
     * The context, key and secret are ignored here; the Apsalar SDK uses them to start a session.
     */
    public static void restartSession(Context context, String apiKey, String secret) {
        Log.i(TAG, "restartSession");
    }

    public static void event(String name, Object... arguments) {
        Log.i(TAG, "event " + name + " " + Arrays.toString(arguments));
    }

    public static void unregisterApsalarReceiver() {
        Log.i(TAG, "unregisterApsalarReceiver");
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }

    public static void enableHeartbeat(boolean enabled) {
        Log.i(TAG, "enableHeartbeat " + enabled);
    }
}
