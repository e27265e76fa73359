// Stand-in for the Cocos2d-x engine's helper: the game's string and integer key-value store, kept in
// SharedPreferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
