/*
 * Connects the game's Cocos2d-x native layer to the Android platform and the SDKs it uses.
 * onCreate initializes the analytics and crash SDKs, Facebook login, GCM registration, the Play
 * Games client and in-app billing. onResume and onPause start and stop analytics sessions, and
 * onResume also passes notification payloads and the network type to native code. Static helpers
 * called from native code reach the live activity through _staticInstance, which onCreate sets, so
 * they must not run before it. Results go back to native code through native methods posted with
 * runOnGLThread. Billing purchases and consumes share one in-progress flag and a FIFO queue, so
 * only one runs at a time.
 */
package com.prilefen.cricket;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.apsalar.sdk.Apsalar;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prilefen.cricket.inappbilling.util.IabHelper;
import com.prilefen.cricket.inappbilling.util.IabResult;
import com.prilefen.cricket.inappbilling.util.Inventory;
import com.prilefen.cricket.inappbilling.util.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The activity is its own Play Games connection listener, so the client built in googleAPISetup
 * reports to onConnected, onConnectionSuspended and onConnectionFailed below.
 */
public class AppActivity extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "Cocos2dxActivity";

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static final String clientKey = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Sender id passed to gcm.register in registerInBackground.
	 */
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String GAID = null;
	static  String hostIPAddress = "0.0.0.0";

	/**
	 * Created in onCreate and handed to FacebookRequest.initRequestFlow; onActivityResult passes
	 * every activity result to it.
	 */
	public static CallbackManager callbackManager;
	/**
	 * Assigned near the end of onCreate; nearly every static helper below dereferences it, so they
	 * need onCreate to have run.
	 */
	public static AppActivity _staticInstance = null;
	/**
	 * Set in onCreate alongside _staticInstance; initiateEmail and openUrl start their activities
	 * from it.
	 */
	private static Activity me = null;
	/**
	 * True between onResume and onPause.
	 */
	public static boolean is_app_on_foreground = true;
	/**
	 * Set by onResume when the launching intent came from a local notification; read by
	 * isAppOpenFromLocalNotif.
	 */
	public static boolean is_app_open_with_local_notif = false;
	public static boolean user_leave_game = false;
	
	/**
	 * True while billing setup, a purchase, an inventory query or a consume is outstanding;
	 * purchase and consumePurchase queue their request instead of starting one while it is set.
	 */
	private static boolean paymentOperationInProgress = false;
	/**
	 * Holds the purchases from the most recent successful inventory query made by
	 * purchaseInventoryListener.
	 */
	public static List<Purchase> pendingPurchase = null;

	public static String PAYMENT_OPERATION_PURCHASE = "purchase";
	public static String PAYMENT_OPERATION_CONSUME = "consumePurchase";
    /**
     * FIFO of pending billing requests: first is PAYMENT_OPERATION_PURCHASE or
     * PAYMENT_OPERATION_CONSUME, second is the product id without the gplay_ prefix.
     */
    private static List<Pair<String, String>> pendingPurchaseOperations = new ArrayList<Pair<String, String>>();

	/**
	 * Application context, assigned in onCreate only when Play Services is available;
	 * registerInBackground uses it for GCM.
	 */
	Context context;

	/**
	 * Stays null unless checkPlayServices passed in onCreate and googleAPISetup built it; every
	 * Play Games helper checks for null first.
	 */
	private static GoogleApiClient mGoogleApiClient = null;

	public static AppActivity getInstance() {
		return _staticInstance;
	}

	String regid = "";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Source codes passed as the first argument of nativeOnPushNotifAction; onResume uses
	 * NOTIF_SOURCE_PUSH for server pushes.
	 */
	public static int NOTIF_SOURCE_MESSENGER = 3;
	public static int NOTIF_SOURCE_PUSH = 1;
	
	@Override
	protected void onResume() {
		super.onResume();
		is_app_on_foreground = true;

		// Each SDK call sits inside one try so a throwing analytics SDK cannot stop the load
		// counter, notification handling or network report below.
		try {
            Apsalar.restartSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
			
			// getAppLoads is 0 only before the first increment below, so the install events fire
			// on the first resume of a fresh install. Example: first launch reads 0, sends both
			// events, then stores 1; the next resume reads 1, skips them and stores 2.
			if(getAppLoads()==0){
                HashMap<String,String> parameters = new HashMap<String,String>();
                String uniqId = this.getUniqueDeviceId();
                parameters.put("duid", uniqId);
				Adjust.trackEvent("YOUR_ADJUST_INSTALL_EVENT_TOKEN",parameters);

                Apsalar.event("install_custom", "duid", uniqId);
			}

			Adjust.onResume(this);
			AppEventsLogger.activateApp(this);
		} catch (Exception e) {
			Log.e(TAG, "SDK's crashed with exception ", e);
		}
		// Counted outside the try so a resume is counted even when an SDK call throws.
		int numLoads = getAppLoads();
		setAppLoads(numLoads+1);
		
		// The result is not used here; the call only logs when the device cannot be supported.
		checkPlayServices();

        // Notifications put notifType into the intent: local notifications only set a flag, while
        // any other type forwards its params string to native code.
        final Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("notifType") != null)
        {
            if(extras.getString("notifType").equals("local")){
    			is_app_open_with_local_notif = true;
            }else{
    			Log.i(TAG, extras.getString("notifType"));

                String params = extras.getString("params");
                if(params==null){
        			Log.e(TAG, "no params");
        		}else{
    			    Log.e(TAG, params);
                    // Native calls are posted to the GL thread, like every other call into native
                    // code in this class.
                    _staticInstance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            _staticInstance.nativeOnPushNotifAction(NOTIF_SOURCE_PUSH, params);
                        }
                    });
                }
            }
        }else{
        	// A resume not started from a notification clears all of this app's notifications from
        	// the status bar.
        	NotificationManager mNotificationManager =
	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
        }

        // Removing the marker stops a later resume with the same intent from handling the
        // notification again; onNewIntent swaps in newer intents.
        getIntent().removeExtra("notifType");

        // The current network type is sent to native code on every resume.
        checkNetwork();
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: analytics sessions are closed inside a try so SDK failures only get
		// logged.
		is_app_on_foreground = false;

		try {
			Adjust.onPause();

            Apsalar.unregisterApsalarReceiver();
            Apsalar.endSession();
            Apsalar.enableHeartbeat(false);
            
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
			Log.e(TAG, "SDK's crashed with exception ", e);
		}
	}

	@Override
	public void onDestroy() {
        super.onDestroy();

        // The tracker is created in onCreate and is stopped here.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }

        // very important:
        Log.d(TAG, "Destroying helper.");
        if (purchaseHelper != null) {
            // Nulling the helper matters: the billing listeners check purchaseHelper for null and
            // drop callbacks that arrive after destruction.
            purchaseHelper.dispose();
            purchaseHelper = null;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Facebook sees every result first; billing and Play Games then check their own request
        // codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);

		Log.i(TAG, requestCode+" "+resultCode);
		// The billing helper returns true only for the request it launched (PURCHASE_REQUEST);
		// otherwise the Play Games request codes are checked.
		if(purchaseHelper != null && purchaseHelper.handleActivityResult(requestCode, resultCode, data)){
			Log.i(TAG, "handled by purchaseHelper");
		}else if(requestCode == REQUEST_RESOLVE_ERROR){
			mResolvingError = false;
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "ok");
				if(mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()){
					Log.i(TAG, "connecting");
					mGoogleApiClient.connect();
				}
			}
		}else if(requestCode == REQUEST_ACHIEVEMENTS){
			// The achievements screen can return RESULT_RECONNECT_REQUIRED; the client is then
			// disconnected and native code is told with "disconnect".
			if(resultCode == RESULT_RECONNECT_REQUIRED){
				if(mGoogleApiClient != null){
					mGoogleApiClient.disconnect();
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							nativeGPlayCallback("disconnect");
						}
					});
				}
			}
		}
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// SDK initialization failures are logged and do not stop the activity from starting.
		try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            Apsalar.setFBAppId(APP_ID);
            
            CrittercismConfig cConfig = new CrittercismConfig();
            cConfig.setLogcatReportingEnabled(true);
            cConfig.setNdkCrashReportingEnabled(true);
            Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID", cConfig);

        }catch(Exception e){
            Log.e(TAG, "SDK's crashed with exception ", e);
        }
		
		// The callback manager must exist before FacebookRequest and the login callback are
		// registered with it.
		callbackManager = CallbackManager.Factory.create();
        FacebookRequest.initRequestFlow(this, callbackManager);
        FacebookInterface.registerLoginCallback();

        // The tracker has an empty handler; it is kept in a field so onDestroy can stop it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
		
		// Orientation comes from native code, so the Java side needs no layout setting of its own.
		if(nativeIsLandScape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// Debug builds keep the screen on and, without Wi-Fi or Ethernet, show a dialog whose OK
		// opens Wi-Fi settings and exits the process; Cancel lets the app go on.
		if (nativeIsDebug()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (!isNetworkConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Warning");
				builder.setMessage("Please open WIFI for debuging...");
				builder.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						AppActivity.this.finish();
						System.exit(0);
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.setCancelable(true);
				builder.show();
			}
			hostIPAddress = getHostIpAddress();
        }
		// The static references are set only after SDK and Facebook setup, so native calls into
		// static helpers before this point would find them null.
		me = this;
        _staticInstance = this;
		// GCM and Play Games are set up only with working Play Services; otherwise context stays
		// null and mGoogleApiClient stays null, and the Play Games helpers then do nothing.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			context = getApplicationContext();

			regid = getRegistrationId(context);

			if (regid == "") {
				registerInBackground();
			}

			googleAPISetup();
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
		
		// Billing setup runs whether or not Play Services passed the check.
		setUpPurchase();
    }

	/**
	 * Builds the client but does not connect it; GPlayLogin starts the connection.
	 */
	private void googleAPISetup(){
        Log.i(TAG, "gplay setup");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(AppActivity.this)
                .addOnConnectionFailedListener(AppActivity.this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

	@Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnecting on stop means the client reconnects only through GPlayLogin or a
        // resolution result in onActivityResult.
        if(mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
        }

        super.onStop();
    }

    /**
     * REQUEST_RESOLVE_ERROR is used both by startResolutionForResult and by the error dialog, so
     * onActivityResult handles both the same way.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_ACHIEVEMENTS = 1002;
    private static final int RESULT_RECONNECT_REQUIRED = 10001;

    /**
     * Blocks a second resolution or error dialog while one is already on screen; cleared by
     * onConnected, onActivityResult and onDialogDismissed.
     */
    private boolean mResolvingError = false;

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "gplay connected");

        mResolvingError = false;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	// An empty string tells native code the connection succeeded; the other messages
            	// are "error" and "disconnect".
            	nativeGPlayCallback("");
            }
        });
	}

	@Override
	public void onConnectionSuspended(int cause) {
        Log.d(TAG, "gplay suspended");
        // A suspended connection is reopened at once.
        mGoogleApiClient.connect();
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "gplay failed"+connectionResult);
		// With a resolution, the flag is set before the resolution screen starts; if the intent
		// cannot be sent, connect is simply retried.
		if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                	Log.i(TAG, "resolution");
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                	// There was an error with the resolution intent. Try again.
                	mGoogleApiClient.connect();
                }
            } else {
                // showErrorDialog clears mResolvingError, but the next line sets it again, so it
                // stays true until the dialog's onDismiss calls onDialogDismissed.
                showErrorDialog(connectionResult.getErrorCode());
                mResolvingError = true;
            }
        }
	}

	/**
	 * Returns true only when the active network is Wi-Fi or Ethernet; mobile data counts as not
	 * connected, and so does a missing ConnectivityManager.
	 */
	private boolean isNetworkConnected() {
		boolean connected = true;
		ConnectivityManager connectivityManager = 
				(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			ArrayList<Integer> networkTypes = new ArrayList<Integer>();
			networkTypes.add(ConnectivityManager.TYPE_WIFI);
			try {
                // TYPE_ETHERNET is read by reflection; if the field is missing only Wi-Fi counts,
                // and an access failure is rethrown as RuntimeException.
                networkTypes.add(ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null));
            }catch (NoSuchFieldException e) {
            } catch( IllegalAccessException iae ) {
                throw new RuntimeException(iae);
            }
			if ((networkInfo == null)|| (!networkTypes.contains(networkInfo.getType()))){
				connected = false;
			} 
		} else {
			connected = false;
		}
		return connected;
	}
    
    public static void logToAppSee(String event){
    }

    /**
     * With no current token, Facebook login starts on the UI thread with three read permissions
     * and its result comes back through callbackManager; with a token, success goes straight to
     * native code through onFacebookLogin. Returns true in both cases.
     */
    public static boolean fbOpenActiveSession(boolean paramBoolean){
		if (AccessToken.getCurrentAccessToken() == null) {
            AppActivity._staticInstance.runOnUiThread(new Runnable(){
                public void run() {
                    Log.d(TAG, "facebook java side started");
                    // start Facebook Login
                    LoginManager.getInstance().logInWithReadPermissions(_staticInstance, Arrays.asList("public_profile", "user_friends", "email"));
                }
            });
            
		} else {
			// Already logged in
			_staticInstance.onFacebookLogin(true);
		}
		
		return true;
	}
	
	/**
	 * True once the client has been built, whether or not it is connected.
	 */
	public static boolean isGplayAvailable(boolean temp){
	    return mGoogleApiClient != null;
	}
	/**
	 * Only starts the connection; the outcome arrives in onConnected or onConnectionFailed.
	 */
	public static void GPlayLogin() {
        Log.i(TAG, "GPlayLogin");
        if(mGoogleApiClient != null) {
            Log.i(TAG, "GPlayLogin in ");
            mGoogleApiClient.connect();
        }
	}

	public static void GPlayLogout(){
        // Sign-out needs a connected client, so it runs before disconnect and only while
        // connected.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        	Log.i(TAG, "logout");
        	Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
	}

	/**
	 * When not connected the unlock is skipped, apart from the log line.
	 */
	public static void unlockAchievement(String identifier) {
		Log.i(TAG, "unlock Achievements "+identifier);
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, identifier);
		}
	}

	/**
	 * The achievements screen's result code is handled under REQUEST_ACHIEVEMENTS in
	 * onActivityResult.
	 */
	public static void showGPlayAchievements(){
	    if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
	    	AppActivity.getInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
        }
	}

	public static boolean isAppOpenFromLocalNotif(){
		return is_app_open_with_local_notif;
	}

	/**
	 * Returns an empty string when no user is logged in to Facebook.
	 */
	public static String getAcessToken() {
        String accessToken = "";

        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.getCurrentAccessToken().getPermissions();
            accessToken = AccessToken.getCurrentAccessToken().getToken();
        }

        return accessToken;
	}

	public String getHostIpAddress() {
  		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
  		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
  		int ipAddress = wifiInfo.getIpAddress();
  		// the address is stored with its first octet in the lowest byte
  		int first = ipAddress & 0xFF;
  		int second = ipAddress >>> 8 & 0xFF;
  		int third = ipAddress >>> 16 & 0xFF;
  		int fourth = ipAddress >>> 24 & 0xFF;
  		return first+"."+second+"."+third+"."+fourth;
    }
	
	 public static String getDeviceIpAddress() {
         return _staticInstance.getHostIpAddress();
	 }
	
	 /**
	  * Returns the name of the first Google account on the device, or an empty string when there
	  * is none.
	  */
	 public static String getPrimaryId() {
        String result = "";
        AccountManager accountManager = AccountManager.get(_staticInstance.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if(0<accounts.length) {
            Account account = accounts[0];
            result = account.name;
        }
		return result;
	 }
	
	/**
	 * Same lookup as getPrimaryId, but for accounts of the Facebook login type.
	 */
	public static String getFacebookId() {
        String result = "";
        AccountManager accountManager = AccountManager.get(_staticInstance.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType("com.facebook.auth.login");
        if(0<accounts.length) {
            Account account = accounts[0];
            result = account.name;
        }
		return result;
	}
	
	public static String getGAID(){
	    return GAID==null?"":GAID;
	}
	
	/**
	 * Country, a dash, then the full locale string; for example locale en_US gives "US-en_US".
	 */
	public static String getDeviceLocale(){
		Locale current = _staticInstance.getResources().getConfiguration().locale;
		return current.getCountry()+"-"+current.toString();
	}
	/**
	 * Returns the ISO 4217 code for the hi-IN locale's currency.
	 */
	public static String getLocaleCurrency(){
		Locale current = _staticInstance.getResources().getConfiguration().locale;
		Currency currency= Currency.getInstance(new Locale("hi", "IN"));
		return currency.toString();
	}

	/**
	 * Both PendingIntents wrap the same Intent but use different request codes, so
	 * FLAG_UPDATE_CURRENT updates their extras and the two cancel calls drop any alarms set by an
	 * earlier call; each call replaces the schedule.
	 */
	public static void queueLocalNotif(int notif_type, String title, String action,  int seconds_from_now){
		Intent myIntent = new Intent(_staticInstance, LocalNotificationReceiver.class);
		AlarmManager alarmManager = (AlarmManager) _staticInstance.getSystemService(Context.ALARM_SERVICE);

        Bundle b = new Bundle();
        b.putInt("type", notif_type);
        b.putString("title", title);
        b.putString("action", action);
        b.putString("notifType", "local");

        myIntent.putExtras(b);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntentDaily = PendingIntent.getBroadcast(_staticInstance, 12321, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentHourly = PendingIntent.getBroadcast(_staticInstance, 12322, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntentDaily);
        alarmManager.cancel(pendingIntentHourly);

        // Type 2 sets a daily repeating alarm plus one more alarm four hours after the first.
        // Example: seconds_from_now 60 fires at now+60,000 ms and then daily, plus once at
        // now+(60+14,400)*1000 = now+14,460,000 ms.
        if(notif_type == 2){
            // The seconds-to-milliseconds product is int arithmetic, so seconds_from_now must stay
            // below 2,147,483 (below 2,133,083 for the second alarm).
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+(seconds_from_now)*1000, AlarmManager.INTERVAL_DAY, pendingIntentDaily);
            alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+(seconds_from_now+4*3600)*1000, pendingIntentHourly);
        }else{
            alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+(seconds_from_now)*1000, pendingIntentDaily);
        }
    }

	public static String getUniqueDeviceId() {
	    return AppActivity.getSecureUniqueId();
	}
    /**
     * A non-empty value under the mf:t: key is moved to the mf:cr: key and the old key is cleared,
     * so later calls read mf:cr:. If that key is also empty, the id is taken from ANDROID_ID and
     * saved there.
     */
    public static String getSecureUniqueId(){
        String tempId = Cocos2dxHelper.getStringForKey("mf:t:secure_unique_device_id", "");
        if(!tempId.isEmpty()){
            Cocos2dxHelper.setStringForKey("mf:t:secure_unique_device_id", "");
            Cocos2dxHelper.setStringForKey("mf:cr:secure_unique_device_id", tempId);
        }else{
            tempId = Cocos2dxHelper.getStringForKey("mf:cr:secure_unique_device_id", "");
            if(tempId.isEmpty()){
                tempId = Settings.Secure.getString(_staticInstance.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // If ANDROID_ID equals this one fixed value it is replaced, by the telephony
                // device id if there is one or else by a random UUID. Saving it below keeps it the
                // same on later calls.
                if ("9774d56d682e549c".equals(tempId)) {
                    String deviceId = null;
                    TelephonyManager tm = (TelephonyManager) _staticInstance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        deviceId = tm.getDeviceId();
                    }
                    if (deviceId != null) {
                        tempId = deviceId;
                    } else {
                        tempId = UUID.randomUUID().toString();
                    }
                }

                // An empty id is not saved, so the next call derives one again.
                if (!tempId.equals("")){
                    Cocos2dxHelper.setStringForKey("mf:cr:secure_unique_device_id", tempId);
                }
            }
        }

        return tempId;
    }
	
	public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Returns an empty string when no TelephonyManager is available.
     */
    public static String getIMEINumber() {
        String deviceIdentifier = "";
        TelephonyManager telephonyManager = (TelephonyManager) _staticInstance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if( telephonyManager != null ) {
            deviceIdentifier = telephonyManager.getDeviceId();
        }
        return deviceIdentifier;
    }
    
    public static void logLUAStackTrace(String bt){
    }
	
	   /**
	    * Comma-joined model, release, language, country and versionName, for example
	    * "Model,7.1.1,en,US,1.0"; the version is "na" when the package lookup fails.
	    */
	   public static String getDeviceInfo() {
	        String PhoneModel = Build.MODEL;
	        String AndroidVersion = Build.VERSION.RELEASE; 
	        String version = "na";
	        try {
                PackageInfo pInfo = _staticInstance.getPackageManager().getPackageInfo(_staticInstance.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
	        Locale current = _staticInstance.getResources().getConfiguration().locale;
	        return PhoneModel + "," + AndroidVersion + "," + current.getLanguage()+","+current.getCountry()+","+version;
	    }

	   public static void initiateEmail(String subject, String message, String emailTo) {
	        Intent email = new Intent(Intent.ACTION_SEND);
	        String[] emailToArray = { emailTo };
	        email.putExtra(Intent.EXTRA_EMAIL, emailToArray);
	        email.putExtra(Intent.EXTRA_SUBJECT, subject);
	        email.putExtra(Intent.EXTRA_TEXT, message);
	        // need this to prompts email client only
	        email.setType("message/rfc822");

	        // With no email app installed, the ActivityNotFoundException is caught and nothing
	        // happens.
	        try {
	            me.startActivity(Intent.createChooser(email, "Choose an Email client :"));
	        } catch (ActivityNotFoundException ex) {
	        }
	    }

	   /**
	    * Same key migration as getSecureUniqueId. Example: mf:t:=5 and mf:cr:=0 moves 5 to mf:cr:,
	    * clears mf:t: and returns 5; later calls read mf:cr:. Returns 0 when both keys are unset.
	    */
	   public static int getAppLoads(){
           int app_loads = Cocos2dxHelper.getIntegerForKey("mf:t:app_loads_tp", 0);
           if(app_loads!=0){
                Cocos2dxHelper.setIntegerForKey("mf:t:app_loads_tp", 0);
                Cocos2dxHelper.setIntegerForKey("mf:cr:app_loads_tp", app_loads);
           }else{
                app_loads = Cocos2dxHelper.getIntegerForKey("mf:cr:app_loads_tp", 0);
           }
           return app_loads;
    }
    /**
     * Writes only the mf:cr: key, the one getAppLoads reads after migration.
     */
    public static void setAppLoads(int st){
        Cocos2dxHelper.setIntegerForKey("mf:cr:app_loads_tp", st);
    }

    /**
     * Returns versionCode as a string, or "0" when the package lookup fails.
     */
    public static String getBuildVersion() {
        int version = 0;
        try {
            PackageInfo pInfo = _staticInstance.getPackageManager().getPackageInfo(_staticInstance.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("Exception "+e.getMessage() +" "+version);
        }
        
        return String.valueOf(version);
    }
    
    public static String getModel(){
        return Build.MODEL;
    }
    public static String getLanguage(){
        return _staticInstance.getResources().getConfiguration().locale.getLanguage();
    }

	public static String getLocalIpAddress() {
		return hostIPAddress;
	}
	
    /**********************/

	private static final String PROPERTY_REG_ID = "registration_id";

	GoogleCloudMessaging gcm;

	/**
	 * Returns an empty string when no id is stored or the stored app version differs from
	 * getAppVersion.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId == "") {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// getAppVersion returns 0, and storeRegistrationId saves that same value, so a stored id
		// passes this check.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * gcm.register is a blocking network call, so it runs in an AsyncTask; on IOException regid
	 * keeps its value and the error only reaches the log in onPostExecute.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(GCM_SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					Log.i(TAG, msg);

					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				if (msg != null) {
					Log.i(TAG, "GCM post register msg - " + msg);
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Saves the id together with the current app version so getRegistrationId can compare the two;
	 * commit writes synchronously, which is fine on the background thread that calls it.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Registration data lives in a private preferences file named after the class's simple name.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(AppActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private int getAppVersion(Context context) {

		return 0;
	}

	/**
	 * Reads the stored id, not the regid field, so it stays empty until registration has been
	 * saved.
	 */
	public static String getDeviceToken() {
		return _staticInstance.getRegistrationId(_staticInstance.getApplicationContext());
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static void openUrl(String url)
	  {
	    // With no app able to handle the URL, the ActivityNotFoundException is caught and nothing
	    // happens.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(url));
            try{
                me.startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {

            }

	  }

    /**
     * Vibrates for the given number of milliseconds.
     */
    public static void vibrate(int millsecs)
    {
        Vibrator v = (Vibrator) _staticInstance.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millsecs);
        
    }
    
    /**
     * Bundle key for the error code passed to ErrorDialogFragment.
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Native entry points in the game library; the calls in this class post them with
     * runOnGLThread.
     */
    private static native void nativeOnSuccessfulLogin(boolean result);
    private static native boolean nativeIsDebug();
    private static native boolean nativeIsLandScape();
    private static native void nativeGPlayCallback(String data);
    private static native void nativeStatsCount(String responseString, int forcePush, String kingdom, String phylum, String eclass, String order, String family);

    private native void nativeOnPushNotifAction(int notif_source, String notif_extra);
    
    AccessTokenTracker accessTokenTracker;
    /**
     * Sends the login result to native code on the GL thread; fbOpenActiveSession calls it with
     * true when a token already exists.
     */
    public void onFacebookLogin(boolean result){

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnSuccessfulLogin(result);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Replacing the stored intent lets the next onResume read a new notification's extras
        // instead of the original launch intent.
        setIntent(intent);
    }

    /**
     * False for any result other than SUCCESS; an unrecoverable error is only logged and no dialog
     * is shown.
     */
    private boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.e(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    /**
     * Gets the error code from its arguments so the framework can rebuild it; on dismissal it
     * clears the host activity's mResolvingError.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode,
                    REQUEST_RESOLVE_ERROR);
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((AppActivity)getActivity()).onDialogDismissed();
        }
    }
    private void showErrorDialog(int errorCode) {
        Log.i(TAG, "gplay error");
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "errordialog");
        // Native code also gets "error" so the game does not wait for a connection.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeGPlayCallback("error");
            }
        });
        mResolvingError = false;
    }
    public void onDialogDismissed() {
        mResolvingError = false;
    }



    /**
     * Sends "wifi" or "mobile" for those active network types, and an empty string when there is
     * no active network or it is another type.
     */
    private void checkNetwork(){
        ConnectivityManager cm =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String networkType = "";
        if(activeNetwork != null) { // connected to the internet
		 if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
        	    networkType = "wifi";
		 }
        
        	if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
		    networkType = "mobile"; 
        	}	
        }

        final String _networkType = networkType;
        _staticInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSetCurrentNetwork(_networkType);
            }
        });
    }

    private static native void nativeSetCurrentNetwork(String networkType);

	/************** purchase ***********/
	private static final int PURCHASE_REQUEST = 10002;

	/**
	 * Created in setUpPurchase and set to null in onDestroy; the listeners treat null as disposed.
	 */
	IabHelper purchaseHelper;
	/**
	 * On failure native code gets "error"; in both cases the inventory is queried next, so the
	 * in-progress flag stays set until purchaseInventoryListener clears it.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (purchaseHelper == null) {
				paymentOperationInProgress = false;
				return;
			}

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);

				_staticInstance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						nativePurchaseCallback("error", "", "", "", "");
					}
				});
			}

			getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					purchaseHelper.queryInventoryAsync(purchaseInventoryListener);
				}
			});
			return;
		}
	};

	IabHelper.QueryInventoryFinishedListener purchaseInventoryListener
			= new IabHelper.QueryInventoryFinishedListener() {
		// The flag is cleared first. On success every owned purchase goes to native code through
		// finishPurchase, then the next queued request starts; a failed query leaves the queue as
		// it is.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			paymentOperationInProgress = false;
			Log.d(TAG, "Query inventory finished.");
			if(purchaseHelper == null) return;

			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
			}
			else {
				Log.d(TAG, "Query inventory was successful.");

				// Purchases are not consumed here, so an unconsumed purchase is reported again on
				// each later query until consumePurchase consumes it.
				pendingPurchase = inventory.getAllPurchases();
				for(Purchase purchase : pendingPurchase) {
					finishPurchase(purchase);
				}

				resumePaymentOperations();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener purchaseConsumeListener =
			new IabHelper.OnConsumeFinishedListener() {
				// The flag is cleared and the queue resumed whether the consume succeeded or
				// failed.
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					paymentOperationInProgress = false;
					if (result.isSuccess()) {
						Log.d(TAG, "Consumption of " + purchase.getSku() + " finished successfuly!!");
					}
					else {
						Log.e(TAG, "Consumption of " + purchase.getSku() + " FAILED!!");
					}

					resumePaymentOperations();
				}
			};

	private void setUpPurchase(){
		String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		purchaseHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging
		purchaseHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Purchase - Starting setup.");
		// The flag is set before the asynchronous setup, so purchase or consume requests made
		// during setup are queued; a failed setup clears it without draining the queue.
		paymentOperationInProgress = true;
		purchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Purchase - Setup finished.");

				if (!result.isSuccess()) {
					// there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					paymentOperationInProgress = false;
					return;
				}

				// have we been disposed of in the meantime? If so, quit.
				if (purchaseHelper == null) {
					paymentOperationInProgress = false;
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Purchase - Setup successful.");
				// The first inventory query delivers purchases left from earlier sessions, then
				// resumes any requests queued during setup.
				purchaseHelper.queryInventoryAsync(purchaseInventoryListener);
			}
		});
	}

	/**
	 * Adds the gplay_ prefix, so productId "coins100" buys sku "gplay_coins100"; if another
	 * billing operation is running, the request waits in the queue instead.
	 */
	public static void purchase(String productId) {
        if(paymentOperationInProgress) {
			pendingPurchaseOperations.add(new Pair<String, String>(PAYMENT_OPERATION_PURCHASE, productId));
		} else {
			paymentOperationInProgress = true;
			final String payload = "temp";
			final String sku = "gplay_" + productId;
			getInstance().purchaseHelper.launchPurchaseFlow(getInstance(), sku, PURCHASE_REQUEST,
					getInstance().mPurchaseFinishedListener, payload);
		}
	}

    public static void consumePurchase(String purchase_sku){

		Log.i(TAG, "try consume "+purchase_sku);
        // The id is queued without the prefix, and resumePaymentOperations passes it back here.
        if(paymentOperationInProgress){
        	pendingPurchaseOperations.add(new Pair<String, String>(PAYMENT_OPERATION_CONSUME, purchase_sku));
        }else{
	        final String package_id = "gplay_" + purchase_sku;
	        _staticInstance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            
            		try{
		                // Queries the inventory first because consumeAsync needs the Purchase
		                // object that matches the prefixed sku.
		                IabHelper.QueryInventoryFinishedListener consumeQueryFinishedListener
		                        = new IabHelper.QueryInventoryFinishedListener() {
		                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		                        Log.d(TAG, "Query inventory finished.");
		
		                        // Have we been disposed of in the meantime? If so, quit.
		                        if (AppActivity._staticInstance.purchaseHelper == null) return;
		
		                        // Is it a failure?
		                        if (result.isFailure()) {
		                            Log.e(TAG, "Failed to query inventory: " + result);
		                            return;
		                        }
		
		                        Log.d(TAG, "Query inventory was successful.");
		                        Purchase itemPurchase = inventory.getPurchase(package_id);
		                        if(itemPurchase!=null) {
		                            Log.i(TAG, "consuming "+package_id);
		                            AppActivity._staticInstance.purchaseHelper.consumeAsync(itemPurchase,
		                                    _staticInstance.purchaseConsumeListener);
		                       	}
		                    }
		                };
		                AppActivity._staticInstance.purchaseHelper.queryInventoryAsync(consumeQueryFinishedListener);

		                // Set only after queryInventoryAsync returns without throwing;
		                // purchaseConsumeListener clears it once consumption ends.
		                paymentOperationInProgress = true;
	            	}catch (IllegalStateException ex) {
	            		Log.e(TAG, "purchase consume IllegalStateException"+ex);
	            		statsCount("exception", 1, "consume_purchase", "illegalstate", "", "", "");
		            }catch (RuntimeException ex) {
		            	Log.e(TAG, "purchase consume RuntimeException"+ex);
		            	statsCount("exception", 1, "consume_purchase", "runtime", "", "", "");
		            }
	            }
	        });
    	}
    }


    /**
     * Starts at most the oldest queued request; each later completion callback calls this again,
     * which drains the queue one request at a time. Example: [(purchase,a),(consume,b)] starts
     * purchase a, and its inventory callback then starts consume b.
     */
    private static void resumePaymentOperations() {
    	if(paymentOperationInProgress) {
    		Log.e(TAG, "resume payment while payment in progress");
    	} else if(pendingPurchaseOperations.size() > 0) {
    		Pair<String, String> operation = pendingPurchaseOperations.get(0);
    		pendingPurchaseOperations.remove(0);

    		if(operation.first.equals(PAYMENT_OPERATION_PURCHASE)) {
    			purchase(operation.second);
    		} else {
    			consumePurchase(operation.second);
    		}
    	}
    }
	
	private static void finishPurchase(Purchase purchase) {
		final String purchaseData = purchase.getOriginalJson();
		final String signature = purchase.getSignature();
		final String orderId = purchase == null? "" : purchase.getOrderId();
		String currentSku = purchase.getSku();
		// Removes the gplay_ prefix added by purchase: "gplay_coins100" becomes "coins100", while
		// a sku of exactly six characters is kept as is.
		if (currentSku.length() > 6 &&
				currentSku.substring(0, 6).equals("gplay_")) {
			currentSku = currentSku.substring(6);
		}
        final String sku = currentSku;

		Log.i(TAG, "finish purchase "+purchaseData+" "+signature+" "+orderId);
		// The purchase is counted in stats before native code receives it.
		statsCount("store", 1, "bought", sku, orderId, "", "");

		getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// An empty status means success, while mPurchaseFinishedListener sends "error"
				// with empty fields.
				nativePurchaseCallback("", sku, purchaseData, signature, orderId);
			}
		});
	}

    private static native void nativePurchaseCallback(String status, String sku, String purchaseData, String signature, String orderId);

    /**
     * Sends a stats event to native code on the GL thread; it can be called from any thread once
     * _staticInstance is set.
     */
    public static void statsCount(String responseString, int forcePush, String kingdom, String phylum, String eclass, String order, String family){
		_staticInstance.runOnGLThread(new Runnable() {
	            @Override
	            public void run() {
	                nativeStatsCount(responseString, forcePush, kingdom, phylum, eclass, order, family);
	            }
	        });
	}
}
