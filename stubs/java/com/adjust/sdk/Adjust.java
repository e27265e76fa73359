// Stand-in for the Adjust 3.x analytics SDK: it logs the calls.
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void trackEvent(String eventToken, Map<String, String> parameters) {
        Log.i(TAG, "trackEvent " + eventToken + " " + parameters);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
