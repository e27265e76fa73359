/*
 * Robolectric tests for local notifications that AppActivity queues with AlarmManager. They check
 * when the notifications are shown and that opening one sets the game's flag. They also cover the
 * ignore, leave and install-referrer broadcasts. Alarms are never waited for: fire replays a
 * scheduled alarm's saved intent by hand. The tests set or clear AppActivity's static flags
 * themselves.
 */
package com.prilefen.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** The alarm fires: the receiver starts the service, which may show notification 0. */
    private Notification fire(ScheduledAlarm alarm) {
        new LocalNotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocalNotificationService.class, service).create().startCommand(0, 1);
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void alarmShowsNotificationInBackgroundThatOpensGame() {
        // The flag is static and so outlives a test; clearing it here lets the final check prove
        // that opening from the notification sets it.
        AppActivity.is_app_open_with_local_notif = false;
        ActivityController<AppActivity> game = Host.start();
        AppActivity.queueLocalNotif(1, "Come back", "Your innings waits", 60);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Firing while the game is started and not paused is expected to show nothing; after pause
        // the same alarm fires again and must show notification 0.
        assertNull(fire(scheduled.get(0)));

        game.pause();
        Notification shown = fire(scheduled.get(0));
        assertEquals("Come back", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your innings waits", shadowOf(shown).getContentText().toString());
        Host.start(shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(AppActivity.isAppOpenFromLocalNotif());
    }

    @Test
    public void typeTwoRepeatsDailyWithOneMoreFourHoursLaterReplacingEarlierAlarms() {
        Host.start();
        AppActivity.queueLocalNotif(1, "t", "a", 60);
        AppActivity.queueLocalNotif(2, "t", "a", 60);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Two alarms, not three: the type-1 alarm queued first is expected to be replaced by the
        // pair for type 2.
        assertEquals(2, scheduled.size());
        // The order of the scheduled alarms isn't fixed, so the repeating one is picked as the one
        // with a nonzero interval.
        ScheduledAlarm daily = scheduled.get(0).interval != 0 ? scheduled.get(0) : scheduled.get(1);
        ScheduledAlarm later = scheduled.get(0).interval != 0 ? scheduled.get(1) : scheduled.get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        // The one-off alarm must trigger 4 × 3600 × 1000 = 14,400,000 ms after the daily one,
        // within 1000 ms.
        assertEquals(4 * 3600 * 1000L, later.triggerAtTime - daily.triggerAtTime, 1000);
    }

    @Test
    public void ignoreRemovesPartnerOnStateServerAndLeaveStopsTimer() throws Exception {
        LocalServer server = new LocalServer(18080);
        try {
            notifications.notify(1, new Notification());
            // An ignore broadcast without extras is still expected to cancel notification 1 and,
            // as the empty queue check later shows, to send no request.
            app.sendBroadcast(new Intent("com.prilefen.cricket.ACTION_IGNORE"));
            Host.idle();
            assertEquals(0, shadowOf(notifications).size());
            app.sendBroadcast(new Intent("com.prilefen.cricket.ACTION_IGNORE").putExtra("param4", "p1").putExtra("param5", "p2"));
            Host.idle();
            // poll waits up to five seconds; the entry holds the path, then the form parameters
            // built from the two extras.
            assertEquals("/user/social pid=p1&friend_pid=p2&action=5", server.received.poll(5, TimeUnit.SECONDS));
            assertTrue(server.received.isEmpty());
        } finally {
            server.stop();
        }
        notifications.notify(3, new Notification());
        app.sendBroadcast(new Intent("com.prilefen.cricket.ACTION_LEAVE"));
        Host.idle();
        // A leave broadcast is expected to set the static flag and cancel notification 3; the flag
        // is cleared afterwards so later tests start from false.
        assertTrue(AppActivity.user_leave_game);
        assertEquals(0, shadowOf(notifications).size());
        AppActivity.user_leave_game = false;
    }

    @Test
    public void installReferrerStoresReferralCode() {
        Host.start();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        app.sendBroadcast(referrer.putExtra("referrer", "utm_source=ads&referrer_id="));
        // Copies of the first intent keep its action and replace its referrer extra. Neither an
        // empty referrer_id nor a missing one may store a code, so the key still reads its
        // default, none.
        app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=ads"));
        Host.idle();
        assertEquals("none", Cocos2dxHelper.getStringForKey("mf:cr:referral_code", "none"));
        app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=ads&referrer_id=R42&utm_medium=cpc"));
        Host.idle();
        assertEquals("R42", Cocos2dxHelper.getStringForKey("mf:cr:referral_code", "none"));
    }
}
