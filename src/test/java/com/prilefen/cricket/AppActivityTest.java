/*
 * Robolectric tests of AppActivity: its lifecycle, notification intents, stored identifiers,
 * device details and system calls. Each test starts the game through Host. Host.got reads what the
 * native side was sent, after running pending main-looper work.
 */
package com.prilefen.cricket;

import static com.prilefen.cricket.Host.got;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Every test sees the same device id and starts on Wi-Fi, which is what the first network
        // report checks.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60");
        Host.network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Builds the intent a tapped notification delivers, carrying its type and an optional
     * parameter string as extras.
     */
    private Intent notification(String type, String params) {
        return new Intent(app, AppActivity.class).putExtra("notifType", type).putExtra("params", params);
    }

    @Test
    public void startSetsOrientationNetworkAndCountsLoadsWithOneInstallEvent() {
        ActivityController<AppActivity> game = Host.start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.get().getRequestedOrientation());
        assertEquals("wifi", got("nativeSetCurrentNetwork"));
        assertTrue(AppActivity.is_app_on_foreground);
        assertEquals(AppActivity.getInstance(), game.get());
        // Passes whether the local address comes back empty or as 0.0.0.0.
        assertEquals("", AppActivity.getLocalIpAddress().replace("0.0.0.0", ""));

        // Each resume reports the active network: mobile as mobile, and a type that is neither
        // Wi-Fi nor mobile, such as Ethernet, as an empty string.
        Host.network(ConnectivityManager.TYPE_MOBILE);
        game.pause();
        assertFalse(AppActivity.is_app_on_foreground);
        game.resume();
        assertEquals("mobile", got("nativeSetCurrentNetwork"));
        Host.network(ConnectivityManager.TYPE_ETHERNET);
        game.pause().resume();
        assertEquals("", got("nativeSetCurrentNetwork"));

        // Three resumes (the first plus two pause-resume cycles) give three loads, yet only one
        // trackEvent line is logged under the Adjust tag.
        assertEquals(3, AppActivity.getAppLoads());
        long installEvents = ShadowLog.getLogsForTag("Adjust").stream().filter(l -> l.msg.startsWith("trackEvent")).count();
        assertEquals(1, installEvents);
    }

    @Test
    public void notificationExtrasAreHandledOnceByType() {
        ActivityController<AppActivity> game = Host.start(notification("push", "match:42"));
        // A push notification reaches native code as type 1 joined to its params by a bar. The
        // extra is then removed so a later resume does not handle it again.
        assertEquals("1|match:42", got("nativeOnPushNotifAction"));
        assertNull(game.get().getIntent().getStringExtra("notifType"));

        // A local notification with no params marks the app as opened from a local notification.
        game.pause();
        game.newIntent(notification("local", null));
        game.resume();
        assertTrue(AppActivity.isAppOpenFromLocalNotif());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Resuming clears notifications already posted to the tray.
        manager.notify(7, new Notification());
        game.pause().resume();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void stopDisconnectsPlayGamesAndDestroyDisposesBilling() {
        ActivityController<AppActivity> game = Host.start();
        // After stop, asking for achievements starts no activity, and destroy leaves the billing
        // helper null.
        AppActivity.GPlayLogin();
        Host.idle();
        game.pause().stop();
        AppActivity.showGPlayAchievements();
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        game.destroy();
        assertNull(game.get().purchaseHelper);
    }

    @Test
    public void deviceIdAndAppLoadsMoveFromTemporaryKeys() {
        Host.start();
        // An empty stored id falls back to ANDROID_ID. A value under the temporary key is returned
        // and the key is emptied, and a later empty value there does not replace it.
        Cocos2dxHelper.setStringForKey("mf:cr:secure_unique_device_id", "");
        assertEquals("5f2a9c1e7b3d4a60", AppActivity.getUniqueDeviceId());
        Cocos2dxHelper.setStringForKey("mf:t:secure_unique_device_id", "old-id");
        assertEquals("old-id", AppActivity.getSecureUniqueId());
        assertEquals("", Cocos2dxHelper.getStringForKey("mf:t:secure_unique_device_id", null));
        Cocos2dxHelper.setStringForKey("mf:t:secure_unique_device_id", null);
        Cocos2dxHelper.setStringForKey("mf:t:secure_unique_device_id", new String("")); // as read back after a restart
        assertEquals("old-id", AppActivity.getSecureUniqueId());
        assertEquals("old-id", AppActivity.getUniqueDeviceId());

        // The temporary load count of 9 becomes the count and its key is reset to 0; setAppLoads
        // then overwrites the count.
        Cocos2dxHelper.setIntegerForKey("mf:t:app_loads_tp", 9);
        assertEquals(9, AppActivity.getAppLoads());
        assertEquals(0, Cocos2dxHelper.getIntegerForKey("mf:t:app_loads_tp", -1));
        AppActivity.setAppLoads(10);
        assertEquals(10, AppActivity.getAppLoads());
    }

    @Test
    public void deviceAndAppInfo() {
        AccountManager accounts = AccountManager.get(app);
        // The Google account becomes the primary id and the Facebook account becomes the Facebook
        // id. Currency is expected to be INR even though the locale is US.
        shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("fan.page", "com.facebook.auth.login"));
        Host.start();
        assertEquals("player@example.com", AppActivity.getPrimaryId());
        assertEquals("fan.page", AppActivity.getFacebookId());
        assertEquals("US-en_US", AppActivity.getDeviceLocale());
        assertEquals("INR", AppActivity.getLocaleCurrency());
        assertEquals("1", AppActivity.getBuildVersion());
        // Device info joins model, Android version, language, country and version name with
        // commas.
        assertEquals(AppActivity.getModel() + ",15,en,US,1.0", AppActivity.getDeviceInfo());
        assertEquals("en", AppActivity.getLanguage());
        assertEquals("15", AppActivity.getAndroidVersion());
        assertEquals("0.0.0.0", AppActivity.getDeviceIpAddress());
        assertEquals("", AppActivity.getGAID());
    }

    @Test
    public void urlMailVibrateAndStats() {
        ActivityController<AppActivity> game = Host.start();
        AppActivity.openUrl("https://example.com/match");
        assertEquals("https://example.com/match", shadowOf(game.get()).getNextStartedActivity().getDataString());
        AppActivity.initiateEmail("Hi", "Body", "support@example.com");
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // From here on, starting an activity that has no handler throws, so openUrl with an
        // unknown scheme must not let that escape.
        shadowOf(app).checkActivities(true);
        AppActivity.openUrl("nohandler://x");

        AppActivity.vibrate(300);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Stats arguments reach native code joined by bars, in call order.
        AppActivity.statsCount("store", 1, "a", "b", "c", "d", "e");
        assertEquals("store|1|a|b|c|d|e", got("nativeStatsCount"));
    }
}
