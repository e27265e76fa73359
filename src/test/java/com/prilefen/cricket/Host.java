/*
 * Starts AppActivity for tests and reads back what each native method last received, which is kept
 * as a Cocos2dxHelper string under the method's name.
 */
package com.prilefen.cricket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared test setup: the game started as the program starts it, and what its native side got. */
public final class Host {
    public static ActivityController<AppActivity> start(Intent intent) {
        // Runs create, start and resume, then drains the main looper so work posted during startup
        // has finished before the test checks anything.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, intent).create().start().resume();
        idle();
        return game;
    }

    public static ActivityController<AppActivity> start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the native stand-in last received under this method's name, or null. */
    public static String got(String nativeMethod) {
        // Drains the looper first so that a posted native call is stored before it is read.
        idle();
        return Cocos2dxHelper.getStringForKey(nativeMethod, null);
    }

    public static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other value becomes a connected network of
        // that type.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
