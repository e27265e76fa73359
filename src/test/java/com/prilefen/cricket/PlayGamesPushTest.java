/*
 * Robolectric tests for Play Games sign-in and achievements, and for GCM push messages turned into
 * notifications. Results sent to the native side are read with Host.got. For the Play Games
 * callback, this is done through gplay, which clears the value after reading it. Push tests
 * broadcast the message, then run GCMIntentService on the started service intent by hand through
 * receivedPush. Finally, they check the shadow NotificationManager.
 */
package com.prilefen.cricket;

import static com.prilefen.cricket.Host.got;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * After reading the callback value, this sets the key of the same name to null. A later check
     * then sees only a newer callback, which is why a repeated failure with no callback reads
     * null.
     */
    private static String gplay() {
        String got = got("nativeGPlayCallback");
        Cocos2dxHelper.setStringForKey("nativeGPlayCallback", null);
        return got;
    }

    @Test
    public void loginUnlockShowAndLogout() {
        AppActivity game = Host.start().get();
        assertTrue(AppActivity.isGplayAvailable(true));
        // Unlocked before login, so it must not appear in the unlocked list later.
        AppActivity.unlockAchievement("before_login");
        AppActivity.GPlayLogin();
        assertEquals("", gplay());
        AppActivity.unlockAchievement("first_six");
        AppActivity.showGPlayAchievements();
        // The achievements screen is started for a result and carries the unlocked ids as the
        // string list extra unlocked.
        Intent achievements = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("[first_six]", achievements.getStringArrayListExtra("unlocked").toString());

        AppActivity.GPlayLogout();
        AppActivity.showGPlayAchievements();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // The logout or the suspension, the test doesn't tell which, is expected to send an empty
        // callback.
        game.onConnectionSuspended(1);
        assertEquals("", gplay());
    }

    @Test
    public void connectionFailureResolvesOnceElseShowsErrorDialog() {
        AppActivity game = Host.start().get();
        ConnectionResult withResolution = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(app, 0, new Intent("resolve.sign.in"), 0));
        // The first failure that has a resolution starts its intent; a second one while that is
        // pending starts nothing.
        game.onConnectionFailed(withResolution);
        assertEquals("resolve.sign.in", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        game.onConnectionFailed(withResolution);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // Request code 1001 with RESULT_OK ends the resolution and is expected to send an empty
        // callback.
        game.onActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals("", gplay());

        // Without a resolution, the failure sends error and shows an error dialog. While that
        // dialog is showing, further failures send nothing; once it is dismissed, they report
        // again.
        game.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        assertEquals("error", gplay());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        game.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        assertNull(gplay());
        dialog.dismiss();
        Host.idle();
        game.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        assertEquals("error", gplay());
    }

    @Test
    public void achievementsReconnectRequiredDisconnects() {
        AppActivity game = Host.start().get();
        AppActivity.GPlayLogin();
        Host.idle();
        // As the test name says, result code 10001 on request 1002 means a reconnect is required.
        // It must send disconnect and block the achievements screen.
        game.onActivityResult(1002, 10001, null);
        assertEquals("disconnect", got("nativeGPlayCallback"));
        AppActivity.showGPlayAchievements();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void registrationIsStoredAndKept() {
        Host.start();
        String token = AppActivity.getDeviceToken();
        assertTrue(token.startsWith("reg-"));
        // A second start must give the same token, so the stored registration is reused.
        Host.start();
        assertEquals(token, AppActivity.getDeviceToken());
    }

    /**
     * The broadcast is delivered and the looper idled; the GcmBroadcastReceiver then starts the
     * service. The IntentService work is run on the test thread with handleIntent. The started
     * intent is returned so callers can check which service it targets.
     */
    private Intent receivedPush(Intent push) {
        app.sendBroadcast(push);
        Host.idle();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, serviceIntent).create().handleIntent();
        return serviceIntent;
    }

    @Test
    public void pushMessageShowsNotificationThatOpensGame() {
        Host.start().pause();
        Intent serviceIntent = receivedPush(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "gcm").putExtra("view", "Your turn:Ravi bowled").putExtra("params", "match:7"));
        assertEquals(GCMIntentService.class.getName(), serviceIntent.getComponent().getClassName());
        // The wake lock taken when the service was started must be released once the intent has
        // been handled.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification shown = shadowOf(notifications).getNotification(AppActivity.NOTIF_SOURCE_PUSH);
        assertEquals("Your turn", shadowOf(shown).getContentTitle().toString());
        assertEquals("Ravi bowled", shadowOf(shown).getContentText().toString());

        Host.start(shadowOf(shown.contentIntent).getSavedIntent());
        // Opening the game from the push notification is expected to send the params prefixed with
        // 1|.
        assertEquals("1|match:7", got("nativeOnPushNotifAction"));

        notifications.cancelAll();
        // All notifications are cleared first, so the count reflects only this push, which has no
        // view and must show nothing.
        receivedPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("params", "no view"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void queuedPushAlarmBroadcastsToReceiver() {
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
        Bundle push = new Bundle();
        push.putString("view", "Daily:Bonus");
        service.queuePushNotif(push, 60);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's saved intent must target GcmBroadcastReceiver and carry the queued extras.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GcmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("Daily:Bonus", fired.getStringExtra("view"));
    }

    @Test
    public void timerNotificationRunsAfterPushUntilUserLeaves() throws Exception {
        Host.start().pause();
        receivedPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("view", "Match:Live"));
        AppActivity.user_leave_game = false;
        RemoteViews views = new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1);
        GCMIntentService.updateUserTimer(views, views, android.R.id.progress, 100, 0);
        // Notification 3 doesn't appear at once, so it is polled for up to 100 × 50 ms = 5 s; the
        // same wait is used for it to go away after leave.
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(3) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(shadowOf(notifications).getNotification(3));
        new NotificationBroadcastReceiver().onReceive(app, new Intent("com.prilefen.cricket.ACTION_LEAVE"));
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(3) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(shadowOf(notifications).getNotification(3));
        AppActivity.user_leave_game = false;
    }

    @Test
    public void notificationHelpers() throws Exception {
        boolean[] broadcast = new boolean[13];
        boolean[] simple = new boolean[13];
        for (int type = 0; type <= 12; type++) {
            broadcast[type] = GCMIntentService.isBroadcastNotif(type);
            simple[type] = GCMIntentService.isSimpleNotif(type);
        }
        // Types 6 to 11 count as broadcast; types 1, 2, 6, 10 and 11 count as simple.
        assertEquals("[false, false, false, false, false, false, true, true, true, true, true, true, false]",
                java.util.Arrays.toString(broadcast));
        assertEquals("[false, true, true, false, false, false, true, false, false, false, true, true, false]",
                java.util.Arrays.toString(simple));

        // A 10 × 10 source cropped with 20 must give 20 × 20, so the result takes the requested
        // size, not the source's.
        Bitmap cropped = GCMIntentService.getCroppedBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 20);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());

        LocalServer server = new LocalServer(18080);
        try {
            server.files.put("/sender.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
            GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
            // Before the profilePic folder exists in the files dir, the fetch is expected to give
            // null. Once the folder is made, the same URL and key must give a bitmap 48 pixels
            // wide.
            assertNull(service.getBitmapFromURL("http://127.0.0.1:18080/sender.png", "s1"));
            new File(app.getFilesDir(), "profilePic").mkdirs();
            assertEquals(48, service.getBitmapFromURL("http://127.0.0.1:18080/sender.png", "s1").getWidth());
        } finally {
            server.stop();
        }
    }
}
