/*
 * Turns incoming push intents into notifications that reopen AppActivity with the push's params
 * attached. sendNotification also stores its builder and manager in static fields, which
 * updateUserTimer later uses on a background thread to redraw a progress-bar notification every
 * second. Helpers schedule a delayed broadcast to GcmBroadcastReceiver, download a sender's
 * profile image, crop a bitmap to a circle and classify numeric notification types.
 */
package com.prilefen.cricket;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

@SuppressLint("NewApi")
public class GCMIntentService extends IntentService {

	public static final String TAG = GCMIntentService.class.getName();
	/**
	 * Set by each sendNotification call; updateUserTimer reads it, so a push must have been shown
	 * in this process before a timer is started.
	 */
	private static NotificationCompat.Builder builder;
	private static NotificationManager mManager;
	private static String FB = "1";
	private static String ANON = "0";
	/**
	 * Checked once a second by the timer thread; when true the thread stops and leaves its
	 * notification in place.
	 */
	public static boolean received_next_notif = false;
	public static String package_name = "";

	public GCMIntentService() {
		// IntentService uses this string only as the name of its worker thread.
		super(AppActivity.GCM_SENDER_ID);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Intents with no GCM message type are handled like messages, so extras placed directly on
		// the intent are shown the same way.
		if (messageType == null || GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			Bundle extras = intent.getExtras();
			processNotifRequest(extras);
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void processNotifRequest(Bundle extras) {
		String view = extras.getString("view");
		if (view == null)
			Log.e("view param", "missing from pn");
		else {
			// Expects the view extra as "title:text". For "Hi:Come back:x" the title is "Hi" and
			// the text "Come back"; anything after a second colon is dropped.
			String[] pnFormat = view.split(":");
			String title = pnFormat[0];
			String text = pnFormat[1];
			String params = extras.getString("params");
			sendNotification(title, text, params);
		}
	}

	private void sendNotification(String title, String text, String params) {
		Intent resultIntent = new Intent(this, AppActivity.class);
		resultIntent.putExtra("params", params);
		resultIntent.putExtra("notifType", "push");
		// With CLEAR_TOP plus SINGLE_TOP an existing AppActivity is reused and receives the params
		// instead of a new copy being started.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a tap always
		// carries the params of the latest push.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 5, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);

		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
				.setContentTitle(title).setContentText(text).setLargeIcon(bm)
				.setSmallIcon(R.drawable.status_icon);
		// Set pending intent
		mNotifyBuilder.setContentIntent(resultPendingIntent);

		// Set Vibrate, Sound and Light
		int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		mNotifyBuilder.setDefaults(defaults);
		// Set autocancel
		mNotifyBuilder.setAutoCancel(true);
		// updateUserTimer rebuilds the timer notification from these.
		builder = mNotifyBuilder;
		mManager = mNotificationManager;

		// A fixed id, so each new push replaces the previous push notification instead of
		// stacking.
		mNotificationManager.notify(AppActivity.NOTIF_SOURCE_PUSH,
				mNotifyBuilder.build());
	}

	/**
	 * Fires a broadcast to GcmBroadcastReceiver carrying params as extras after seconds_from_now
	 * seconds, waking the device if needed.
	 */
	public void queuePushNotif(Bundle params, int seconds_from_now) {
		Intent myIntent = new Intent(this, GcmBroadcastReceiver.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		myIntent.putExtras(params);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 1 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent, so only the
		// most recently queued alarm remains.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,
				myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
				.getTimeInMillis() + (seconds_from_now * 1000), pendingIntent);
	}

	/**
	 * Streams the image to profilePic/<senderId>.jpg under the app files directory, overwriting
	 * any earlier file, then decodes it. An IOException gives null.
	 */
	public Bitmap getBitmapFromURL(String strURL, String senderId) {
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();

			File imgFile = new File(getApplicationContext().getFilesDir()
					.getPath() + "/profilePic/", senderId + ".jpg");

			try (FileOutputStream fileOutput = new FileOutputStream(imgFile);
					InputStream input = connection.getInputStream()) {
				int bufferLength = 0;
				byte[] buffer = new byte[1024];

				while ((bufferLength = input.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}
			} finally {
				connection.disconnect();
			}
			return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a radius-by-radius square bitmap whose pixels outside an inscribed circle are
	 * transparent; radius is the side length in pixels.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
		Bitmap sbmp;

		if (bmp.getWidth() != radius || bmp.getHeight() != radius)
			sbmp = Bitmap.createScaledBitmap(bmp, radius, radius, false);
		else
			sbmp = bmp;
		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(), sbmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#BAB399"));
		// For radius 100 the circle is centred at (50.7, 50.7) with radius 50.1; only its coverage
		// matters, not its colour.
		canvas.drawCircle(sbmp.getWidth() / 2 + 0.7f,
				sbmp.getHeight() / 2 + 0.7f, sbmp.getWidth() / 2 + 0.1f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, which produces the round
		// crop.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rect, paint);

		return output;
	}

	/**
	 * Steps the progress bar from start to max inclusive, one step a second, reposting
	 * notification 3 each time; start 0 and max 10 gives eleven updates.
	 */
	public static void updateUserTimer(final RemoteViews rv,
			final RemoteViews rvexp, final int ProgressBarID, final int max,
			final int start) {
		Thread ut = new Thread(new Runnable() {
			@Override
			public void run() {
				int incr = start;
				while (incr <= max) {
					rv.setProgressBar(ProgressBarID, max, incr, false);
					rvexp.setProgressBar(ProgressBarID, max, incr, false);
					Notification notification = builder.build();
					notification.contentView = rv;
					if (Build.VERSION.SDK_INT >= 16)
						notification.bigContentView = rvexp;
					// The countdown runs only while the app is in the background, no newer
					// notification has arrived and the user has not left the game.
					if (!AppActivity.is_app_on_foreground
							&& !received_next_notif
							&& !AppActivity.user_leave_game) {
						mManager.notify(3, notification);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						incr++;
					} else {
						// Foregrounding or leaving removes the timer notification, while a newer
						// notification leaves it showing.
						if (AppActivity.is_app_on_foreground
								|| AppActivity.user_leave_game) 
							mManager.cancel(3);
						return;
					}
				}

				// Reached only after the last step, so the finished timer is removed.
				mManager.cancel(3);
			}
		});

		ut.start();
	}

	/**
	 * Types 6 to 11 inclusive.
	 */
	public static boolean isBroadcastNotif(int type) {
        return ((type >= 6) && (type <= 11));
	}

	public static boolean isSimpleNotif(int type) {
		// True for 1, 2, 6, 10 and 11: broadcast types 7 to 9 are excluded.
		return (isBroadcastNotif(type) && ((type < 7) || (type > 9))) || (type == 2) || (type == 1);
	}
}
