/*
 * Inspects the activity manager's task and process lists to tell how the user reached this app.
 * isClientAppRunning reads the recent tasks and resolves base intents to task affinities through
 * getApplicationInfo. It then compares the two newest tasks against the client and Attached
 * affinities held as static fields on Attached. isApplicationSentToBackground walks the running
 * tasks, recent tasks and running processes and writes what it finds to the log. Every method is
 * static and no state is kept between calls.
 */
package com.ixnovik.wrapper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class TaskManager {

	/*
	 * Checks whether the user is coming from the device's home screen by
	 * comparing the task affinities of the two most recent tasks. If so,
	 * returns the base intent of the most recent task whose affinity matches
	 * the client app; otherwise returns null.
	 */
	public static Intent isClientAppRunning(final Context context) {
		PackageManager pm = context.getPackageManager();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 1024 recent tasks are fetched, excluded ones included, newest first, so indexes 0
		// and 1 are the two latest tasks.
		List<ActivityManager.RecentTaskInfo> recentTaskInfos = am.getRecentTasks(
				1024, ActivityManager.RECENT_WITH_EXCLUDED);
		// With fewer than two tasks there is no pair to compare, and the method returns null.
		if (recentTaskInfos.size() > 1) {
			ApplicationInfo appInfo_recentTasks_0 = getApplicationInfo(pm, recentTaskInfos.get(0).baseIntent);
			// Either may be null if an intent does not resolve.
			ApplicationInfo appInfo_recentTasks_1 = getApplicationInfo(pm, recentTaskInfos.get(1).baseIntent);

			// An intent that resolves to nothing in either slot is handled the same as an arrival
			// from the home screen.
			if (appInfo_recentTasks_0 == null || appInfo_recentTasks_1 == null || isUserComingFromDeviceHomeScreen(appInfo_recentTasks_0, appInfo_recentTasks_1)) {
				Log.d("TaskManager.java", "UserComingFromDeviceHomeScreen");

				// Scans from the newest task, so the most recent task with the client affinity is
				// the one returned.
				for (int i = 0; i < recentTaskInfos.size(); i++) {
					Intent baseIntent = recentTaskInfos.get(i).baseIntent;
					ApplicationInfo appInfo = getApplicationInfo(pm, baseIntent);

					if (appInfo != null && appInfo.taskAffinity.equals(Attached.ClientAppTaskAffinity)) {
						Log.d("TaskManager.java", "returning intent " + i + " from recent task list");
						return baseIntent;
					}
				}
			} else {
				Log.d("TaskManager.java", "UserComingFromBackPress");
			}
		}
		return null;
	}

	/**
	 * Returns false only when the two newest tasks are the client app and Attached, in either
	 * order. For example, client then Attached gives false, while client then a launcher task
	 * gives true.
	 */
	public static boolean isUserComingFromDeviceHomeScreen(ApplicationInfo appInfo_recentTasks_0, ApplicationInfo appInfo_recentTasks_1) {
		if ((appInfo_recentTasks_0.taskAffinity.equals(Attached.ClientAppTaskAffinity) && appInfo_recentTasks_1.taskAffinity.equals(Attached.AttachedTaskAffinity)) || (appInfo_recentTasks_1.taskAffinity.equals(Attached.ClientAppTaskAffinity) && appInfo_recentTasks_0.taskAffinity.equals(Attached.AttachedTaskAffinity))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Copies package name, process name and task affinity from the activity the intent resolves to
	 * into a new ApplicationInfo. Null fields become empty strings, so callers can call equals on
	 * them directly. Returns null when nothing resolves.
	 */
	public static ApplicationInfo getApplicationInfo(PackageManager pm, Intent intent) {
		ApplicationInfo appinfo = null;
		ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
		if (resolveInfo == null) {
			appinfo = null;
		} else {
			appinfo = new ApplicationInfo();
			ActivityInfo ai = resolveInfo.activityInfo;
			appinfo.packageName = ai.packageName;
			if (appinfo.packageName == null) {
				appinfo.packageName = "";
			}
			appinfo.processName = ai.processName;
			if (appinfo.processName == null) {
				appinfo.processName = "";
			}
			appinfo.taskAffinity = ai.taskAffinity;
			if (appinfo.taskAffinity == null) {
				appinfo.taskAffinity = "";
			}
		}

		return appinfo;
	}

	/**
	 * Logs up to five running tasks, up to five recent tasks with their resolved package, process
	 * and affinity, and every running process, then returns false whatever it found.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		PackageManager pm = context.getPackageManager();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(5);
		if (!runningTasks.isEmpty()) {
			ComponentName topActivity;
			for (int i = 0; i < runningTasks.size(); i++) {
				topActivity = runningTasks.get(i).topActivity;
				Log.d("TaskManager.java", (i + "runningTasks: "
						+ runningTasks.get(i).id + "_"
						+ runningTasks.get(i).description
						+ "\n\t numActivities = "
						+ runningTasks.get(i).numActivities
						+ "\n\t numRunning = "
						+ runningTasks.get(i).numRunning
						+ "\n\t PackageName = "
						+ topActivity.getPackageName()
						+ "\n\t topActivity:"
						+ topActivity.getShortClassName()
						+ "\n\t baseActivity:"
						+ runningTasks.get(i).baseActivity.getShortClassName()));

				if (!topActivity.getPackageName().equals(
						context.getPackageName())) {
				}
			}
		}
		// Each recent task's base intent is resolved the same way as in isClientAppRunning, and
		// only the resolved ones are logged in detail.
		List<ActivityManager.RecentTaskInfo> recentTaskInfos = am.getRecentTasks(5, ActivityManager.RECENT_WITH_EXCLUDED);
		if (!recentTaskInfos.isEmpty()) {
			for (int i = 0; i < recentTaskInfos.size(); i++) {
				ComponentName origActivity = recentTaskInfos.get(i).origActivity;
				
				Log.d("TaskManager.java", (i + "_recentTasks: "
						+ recentTaskInfos.get(i).id + "_"));

				Intent baseIntent = recentTaskInfos.get(i).baseIntent;
				ApplicationInfo info = getApplicationInfo(pm, baseIntent);
				if (info != null) {
					Log.d("TaskManager.java", (i + "_info.packageName =  " + info.packageName
							+ "\n\t info.processName = " + info.processName
							+ "\n\t info.taskAffinity = " + info.taskAffinity));
				}
			}
		}

		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; i < processes.size(); i++) {
			Log.d("TaskManager.java", ("processName: " + processes.get(i).processName));
			// Only the process named mauj.proccess is singled out; its importance is checked once
			// its name matches.
			if (processes.get(i).processName.equals("mauj.proccess")) {
				Log.d("TaskManager.java", "mauj.proccess is running");
				// The result is only logged.
				if (processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.d("TaskManager.java", "mauj.proccess is in foreground");
				}
			}
		}
		return false;
	}
}
