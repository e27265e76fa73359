/*
 * Robolectric tests for the wrapper: Attached's hand-over to the client app, which depends on the
 * recent-task list; TaskManager's home-screen rule and application lookup; Form's deferred view
 * changes; and RecordStore's record numbering. Recent tasks are supplied through the
 * ActivityManager shadow as a list of base intents. Form changes appear only after the main looper
 * is idled.
 */
package com.ixnovik.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilefen.cricket.AppActivity;
import com.prilefen.cricket.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds an intent that names only a component, which is all a recent task's base intent
     * carries here.
     */
    private Intent task(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    /**
     * Replaces the recent-task list with one entry per intent, in the order given.
     */
    private void recentTasks(Intent... baseIntents) {
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<ActivityManager.RecentTaskInfo>();
        for (Intent baseIntent : baseIntents) {
            ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
            info.baseIntent = baseIntent;
            tasks.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
    }

    @Test
    public void attachedReadsConfigAndHandsOverToClientAppFromHomeScreen() {
        // Registers an activity of another package so its task resolves to affinity com.other;
        // com.none, used below, resolves to nothing.
        ActivityInfo other = new ActivityInfo();
        other.packageName = "com.other";
        other.name = "com.other.Main";
        other.taskAffinity = "com.other";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(other);
        Intent attached = task(app.getPackageName(), Attached.class.getName());
        Intent client = task(app.getPackageName(), AppActivity.class.getName());

        // With the client's task right after the wrapper's, the first resume must start nothing.
        // The affinities and AppName come from the bundled configuration read in onCreate.
        recentTasks(attached, client);
        ActivityController<Attached> wrapper = Robolectric.buildActivity(Attached.class).create().start().resume();
        assertEquals("com.ixnovik.wrapper.attached", Attached.AttachedTaskAffinity);
        assertEquals("com.prilefen.cricket", Attached.ClientAppTaskAffinity);
        assertEquals("Cricket", wrapper.get().configData.get("AppName"));
        assertNull(shadowOf(wrapper.get()).getNextStartedActivity());

        // Another app's task between the wrapper and the client counts as a return from the home
        // screen, so the next resume starts AppActivity.
        recentTasks(attached, task("com.other", "com.other.Main"), client);
        wrapper.pause().resume();
        assertEquals(AppActivity.class.getName(), shadowOf(wrapper.get()).getNextStartedActivity().getComponent().getClassName());

        // With only the wrapper's own task there is nothing to hand over. A first task that cannot
        // be resolved still leads to AppActivity being started.
        recentTasks(attached);
        wrapper.pause().resume();
        assertNull(shadowOf(wrapper.get()).getNextStartedActivity());
        recentTasks(task("com.none", "com.none.Main"), client);
        wrapper.pause().resume();
        assertEquals(AppActivity.class.getName(), shadowOf(wrapper.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TaskManager.isApplicationSentToBackground(app));
    }

    @Test
    public void homeScreenRuleAndApplicationInfo() {
        ApplicationInfo client = new ApplicationInfo();
        // Each affinity goes both into the ApplicationInfo and into the static field of Attached
        // that the rule compares against.
        client.taskAffinity = Attached.ClientAppTaskAffinity = "client";
        ApplicationInfo attached = new ApplicationInfo();
        attached.taskAffinity = Attached.AttachedTaskAffinity = "attached";
        ApplicationInfo other = new ApplicationInfo();
        other.taskAffinity = "other";
        // Wrapper and client in either order is not a home-screen return. Wrapper followed by
        // another app is one, and so is client followed by client.
        assertFalse(TaskManager.isUserComingFromDeviceHomeScreen(client, attached));
        assertFalse(TaskManager.isUserComingFromDeviceHomeScreen(attached, client));
        assertTrue(TaskManager.isUserComingFromDeviceHomeScreen(attached, other));
        assertTrue(TaskManager.isUserComingFromDeviceHomeScreen(client, client));

        // An unresolvable component gives null; the wrapper's own activity gives its package name
        // and its activity's task affinity.
        assertNull(TaskManager.getApplicationInfo(app.getPackageManager(), task("com.none", "com.none.Main")));
        ApplicationInfo info = TaskManager.getApplicationInfo(app.getPackageManager(), task(app.getPackageName(), Attached.class.getName()));
        assertEquals("com.ixnovik.wrapper.attached", info.taskAffinity);
        assertEquals(app.getPackageName(), info.packageName);
    }

    @Test
    public void formAppliesChangesOnMainLooperInCallOrder() {
        Attached attached = Robolectric.buildActivity(Attached.class).create().get();
        Form form = new Form(attached);
        attached.setContentView(form);
        // Every append, title and layout change below is posted to the main looper, so the form
        // has no children until Host.idle runs them.
        form.append(Constants.ADV_TEXT_ID, "Sponsored", RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP, View.VISIBLE);
        form.append(2, "Hidden", -1, -1, View.GONE);
        form.append(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Gauge gauge = new Gauge(attached, "loading", false, 100, 0);
        gauge.setValue(40);
        form.append(gauge);
        View ad = new View(attached);
        form.append(ad);
        form.setTitle("Scores");
        // Adding two commands and removing one leaves one entry in the static vCommand list.
        Command back = new Command();
        form.addCommand(back);
        form.addCommand(new Command());
        form.removeCommand(back);
        assertEquals(0, form.getChildCount());
        Host.idle();

        // There are five children: two texts, the bitmap, the gauge and the ad view, with the ad
        // first and the gauge second.
        assertEquals(5, form.getChildCount());
        assertSame(ad, form.getChildAt(0));
        assertSame(gauge.gauge, form.getChildAt(1));
        // The gauge is centred both ways. The ad is placed below the sponsored text by its id, and
        // that text sits at the top of the parent.
        assertEquals(RelativeLayout.TRUE, gauge.layoutParams.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, gauge.layoutParams.getRules()[RelativeLayout.CENTER_VERTICAL]);
        int[] adRules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
        assertEquals(Constants.ADV_TEXT_ID, adRules[RelativeLayout.BELOW]);
        TextView sponsored = form.findViewById(Constants.ADV_TEXT_ID);
        assertEquals("Sponsored", sponsored.getText().toString());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) sponsored.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(View.GONE, form.findViewById(2).getVisibility());
        assertEquals("Scores", attached.getTitle().toString());
        assertEquals(1, Form.vCommand.size());

        // deleteAll empties the command list at once, while removing the child views waits for the
        // looper.
        form.deleteAll();
        assertEquals(0, Form.vCommand.size());
        Host.idle();
        assertEquals(0, form.getChildCount());
    }

    @Test
    public void recordStoreNumbersRecordsAndStopsAtFirstGap() {
        // Record ids start at 1, so the second score added is record 2.
        RecordStore store = RecordStore.openRecordStore(app, "scores", true);
        for (String score : Arrays.asList("120", "87", "45")) {
            store.addRecord(score.getBytes(), 0, score.length());
        }
        assertEquals(3, store.getNumRecords());
        assertEquals("87", new String(store.getRecord(2)));
        // setRecord copies length bytes from offset, so offset 2 and length 2 of xx99 stores 99.
        store.setRecord(2, "xx99".getBytes(), 2, 2);
        assertEquals("99", new String(store.getRecord(2)));
        // Setting record 5 when only 1 to 3 exist leaves the count at 3, because counting stops at
        // the first missing id, which is 4.
        store.setRecord(5, "7".getBytes(), 0, 1);
        assertEquals(3, store.getNumRecords());

        // A new store named other starts empty, and reopening scores still finds its first record.
        // Deleting scores brings its count to 0.
        RecordStore.openRecordStore(app, "other", true);
        assertEquals(0, RecordStore.openRecordStore(app, "other", true).getNumRecords());
        store = RecordStore.openRecordStore(app, "scores", true);
        assertEquals("120", new String(store.getRecord(1)));
        store.deleteRecordStore("scores");
        assertEquals(0, store.getNumRecords());
    }
}
