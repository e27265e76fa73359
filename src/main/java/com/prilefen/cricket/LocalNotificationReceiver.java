package com.prilefen.cricket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms set by AppActivity.queueLocalNotif and starts LocalNotificationService with
 * their extras.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, LocalNotificationService.class);
		// getExtras is null for an alarm that carried no extras; the service then starts with
		// none.
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		context.startService(service);
	}
}
