/*
 * Builds and posts a local notification each time the service is started with extras holding a
 * title, body text and an integer type. Tapping it opens AppActivity with those extras plus a data
 * URI carrying a small JSON object. The notification is posted only when AppActivity has no static
 * instance or reports that it is not in the foreground. Every post uses id 0, so a newer
 * notification replaces the one already shown.
 */
package com.prilefen.cricket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends Service {

	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId) {

		// The system can restart a service with a null intent; nothing is posted in that case.
		if (intent == null) {
			return;
		}

		Bundle b = intent.getExtras();
		String title = b.getString("title");
		String action = b.getString("action");

		super.onStart(intent, startId);

		mManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(getApplicationContext(), AppActivity.class);
		JSONObject paramList = new JSONObject();
		try {
			paramList.put("notifType", "local");
			// Bundle.getInt returns 0 when "type" is absent, so a missing type still yields a
			// valid object.
			paramList.put("type", b.getInt("type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For type 3 the data URI text is {"notifType":"local","type":3}, which AppActivity can
		// read back from getData().
		resultIntent.setData(Uri.parse(paramList.toString()));
		resultIntent.putExtras(b);

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);

		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				this).setContentTitle(title).setContentText(action)
				.setLargeIcon(bm).setSmallIcon(R.drawable.status_icon);

		// CLEAR_TOP with SINGLE_TOP makes an AppActivity already on top receive the intent instead
		// of a new instance being created.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the latest
		// extras, so an older notification's tap carries the newest values.
		PendingIntent pendingNotificationIntent = PendingIntent
				.getActivity(getApplicationContext(), 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		mNotifyBuilder.setContentIntent(pendingNotificationIntent);

		int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
	    mNotifyBuilder.setDefaults(defaults);
	    
	    
		// Auto-cancel removes the notification once it is tapped.
		mNotifyBuilder.setAutoCancel(true);

		// Only show the notification when the game is not in the foreground
		if (AppActivity._staticInstance == null || !AppActivity.is_app_on_foreground) {
				mManager.notify(0, mNotifyBuilder.build());
		}
	}

	@Override
	public void onDestroy() {

		Log.e("LocalNotif", "Alam Services Destroyed");
		super.onDestroy();
	}

}
