package com.ixnovik.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

/**
 * The wrapper's activity. It reads the bundled configuration on create and, on resume, hands over
 * to the client app when the user came back from the device's home screen.
 */
public class Attached extends Activity {
	/** The configuration key whose value is the client app's task affinity. */
	public static final String CLIENT_APP_TASK_AFFINITY_KEY = "ClientAppTaskAffinity";
	/**
	 * Static, so it can be read without an instance, as the tests do. If the lookup below throws,
	 * it keeps its previous value, which is "" on first use.
	 */
	public static String AttachedTaskAffinity = "";
	public static String ClientAppTaskAffinity = "";
	final HashMap<String, String> configData = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AttachedTaskAffinity = getPackageManager().getActivityInfo(getComponentName(), 0).taskAffinity;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Attached.java", "no activity info", e);
		}
		// Runs after the affinity lookup, so a failed lookup still loads the configuration.
		new ConfigReader(this).readFile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only the first, so each return to the wrapper can hand
		// over. Null means no handover.
		Intent clientApp = TaskManager.isClientAppRunning(this);
		if (clientApp != null) {
			startActivity(clientApp);
		}
	}

	public void feedConfigData(String key, String value) {
		configData.put(key, value);
		// A repeated key overwrites both configData and ClientAppTaskAffinity. A null key throws
		// here.
		if (key.equals(CLIENT_APP_TASK_AFFINITY_KEY)) {
			ClientAppTaskAffinity = value;
		}
	}
}
