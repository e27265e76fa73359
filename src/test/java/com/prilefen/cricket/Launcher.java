/*
 * Runs the app once from start to finish under Robolectric and prints what happened instead of
 * asserting anything. It prepares the device state and takes AppActivity through a full lifecycle.
 * It then prints the activity's identifiers and each native call received, and does the same for
 * Attached.
 */
package com.prilefen.cricket;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.InetAddress;

import com.ixnovik.wrapper.Attached;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the app as a device would. It builds AppActivity and drives it
 * through its lifecycle, then Attached, printing logcat and what the native stand-in received.
 * Left out of the default test run; `mvn test -Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Native method names whose last arguments are printed; a name that was never called prints
     * nothing.
     */
    private static final String[] NATIVE_CALLS = {"nativeSetCurrentNetwork", "nativeOnPushNotifAction", "nativeGPlayCallback",
            "nativeOnSuccessfulLogin", "nativeStatsCount", "nativePurchaseCallback", "nativeSetAppFriends",
            "nativeSetInvitableFriends"};

    @Test
    public void start() throws Exception {
        // Sends logcat to standard output so the run's log lines appear alongside the printed
        // summary.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // What the device holds: its id, a Google account, the Wi-Fi address and network.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60");
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 23}));
        shadowOf(wifi).setConnectionInfo(info);
        Host.network(ConnectivityManager.TYPE_WIFI);

        // Host.start idles the looper, so native calls made during startup are already stored when
        // they are printed.
        ActivityController<AppActivity> game = Host.start();
        System.out.println("AppActivity resumed; requested orientation " + game.get().getRequestedOrientation()
                + ", device id " + AppActivity.getUniqueDeviceId() + ", primary account " + AppActivity.getPrimaryId()
                + ", Wi-Fi address " + AppActivity.getDeviceIpAddress() + ", app loads " + AppActivity.getAppLoads() + ", device info " + AppActivity.getDeviceInfo());
        printNativeCalls();
        // The game is torn down before the wrapper starts, so the two activities never run at the
        // same time.
        game.pause().stop().destroy();

        ActivityController<Attached> wrapper = Robolectric.buildActivity(Attached.class).create().start().resume();
        // Runs any posted work before printing the affinities that Attached has read.
        Host.idle();
        System.out.println("Attached resumed; task affinity " + Attached.AttachedTaskAffinity
                + ", client app task affinity from config " + Attached.ClientAppTaskAffinity);
        wrapper.pause().stop().destroy();
    }

    /**
     * Host.got idles the looper before each read, so calls posted late are still printed.
     */
    private static void printNativeCalls() {
        for (String call : NATIVE_CALLS) {
            String received = Host.got(call);
            if (received != null) {
                System.out.println("native " + call + "(" + received + ")");
            }
        }
    }
}
