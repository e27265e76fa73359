/*
 * Handles the two notification button actions. An ignore action cancels notifications 1 and 2 and,
 * when both param4 and param5 extras are present, reads the server address from the
 * baseConfig.json asset and posts a removal form to it on a background thread. A leave action sets
 * AppActivity.user_leave_game and cancels notification 3. The static address field is written on
 * the receiving thread before the worker thread starts, and that thread then reads it.
 */
package com.prilefen.cricket;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Filled from "state_server_address" in baseConfig.json on each ignore action that carries
		 * both ids; if reading or parsing fails, it keeps its earlier value.
		 */
		public static String BINGO_STATE_SERVER_ADDRESS;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		
				 String action = intent.getAction();
				 
				 // Both checks use equalsIgnoreCase and run independently; any one action string
				 // can match at most one of them.
				 if (action.equalsIgnoreCase("com.prilefen.cricket.ACTION_IGNORE"))
				 {
					 // The request needs both ids, but the ignore notifications are cancelled even
					 // when either id is missing.
					 if (intent.hasExtra("param4") && intent.hasExtra("param5")) {
			    	        String pid = intent.getExtras().getString("param4");
			    	        String senderPID = intent.getExtras().getString("param5");
			    	        this.removeGamePartner(pid, senderPID, context);
			    	    }
					 NotificationManager m = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					 m.cancel(1);
					 m.cancel(2);
				 }
				
				 if (action.equalsIgnoreCase("com.prilefen.cricket.ACTION_LEAVE"))
				 {
					 this.leaveGame();
					 NotificationManager m = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					 m.cancel(3);
				 }
		}
		
		/**
		 * Only flips the static flag; this receiver does no other leave handling.
		 */
		public void leaveGame() {
			AppActivity.user_leave_game = true;
			Log.e("Setting leave game to true", " "+ AppActivity.user_leave_game);
		}

		public void removeGamePartner (String pid, String senderPID, Context context) {
	        
		
	    		
	    	        try {
	    	    		// The whole asset is read into one buffer and decoded as UTF-8 before JSON
	    	    		// parsing.
	    	    		InputStream is = context.getResources().getAssets().open("baseConfig.json");
	    				int size = is.available();

	    	    		// Read the entire asset into a local byte buffer.
	    	    		byte[] buffer = new byte[size];
	    	    		is.read(buffer);
	    	    		is.close();

	    	    		// Convert the buffer into a string.
	    	    		String json = new String(buffer, "UTF-8");

	    	    		JSONObject obj = new JSONObject(json);
	    				
	    				BINGO_STATE_SERVER_ADDRESS = obj.getString("state_server_address");
	    			} catch (IOException e1) {
	    				e1.printStackTrace();
	    			} catch (JSONException e1) {
	    				e1.printStackTrace();
	    			}
	    	        
	    	        // onReceive runs on the main thread, where Android forbids network calls, so
	    	        // the POST runs on a separate thread that is started and never joined.
	    	        Thread t = new Thread(new Runnable() {

	    	            @Override
	    	            public void run() {
	    	            	
	    	        		HttpPost removeRequest = new HttpPost(BINGO_STATE_SERVER_ADDRESS + "/user/social"); 
	    	        		DefaultHttpClient client = new DefaultHttpClient();
	    	        		try {

	    	        			// form parameters
	    	        			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    	        			nameValuePairs.add(new BasicNameValuePair("pid", pid));
	    	        			nameValuePairs.add(new BasicNameValuePair("friend_pid", senderPID));
	    	        			nameValuePairs.add(new BasicNameValuePair("action", "5"));

	    	        			// The fields are sent form-encoded, for example
	    	        			// pid=p1&friend_pid=p2&action=5.
	    	        			removeRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	    	        			HttpResponse response = client.execute(removeRequest);

	    	        			int statusCode = response.getStatusLine().getStatusCode();

	    	        			if (statusCode == 200) {

	    	        				org.apache.http.HttpEntity entity = response.getEntity();

	    	        			}
	    	        		} catch (IOException e) {
	    	        			e.printStackTrace();
	    	        			// Aborting releases the connection after an I/O failure.
	    	        			removeRequest.abort();
	    	        		} finally {
	    	        			// Runs on success and on failure, so the client's connections are
	    	        			// always closed.
	    	        			client.getConnectionManager().shutdown();
	    	        		}
	    	            		
	    	                
	    	            }
	    	        });

	    	        t.start();
	    	    
	    	
	    	}
	}
