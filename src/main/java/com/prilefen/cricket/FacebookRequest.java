/*
 * Shows Facebook game request dialogs. initRequestFlow must run first, since it creates the single
 * shared dialog that sendFacebookRequest shows; results are only logged.
 */
package com.prilefen.cricket;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

public class FacebookRequest
{
	private static String TAG = "Cocos2dxFacebookRequest";
	private static GameRequestDialog requestDialog;

	/**
	 * Create the game request dialog and register its result callback
	 */
	public static void initRequestFlow(Activity activity, CallbackManager callbackManager) {
		requestDialog = new GameRequestDialog(activity);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			public void onSuccess(GameRequestDialog.Result result) {
				String id = result.getRequestId();
				Log.d(FacebookRequest.TAG, "Got callback from request " + id);
			}

			public void onCancel() {
				Log.d(FacebookRequest.TAG, "Request cancelled");
			}

			public void onError(FacebookException error) {
				Log.d(FacebookRequest.TAG, "Got error " + error.toString());
			}
		});
	}

	/**
	 * An empty string leaves its field unset. actionType 1 maps to ASKFOR, 2 to TURN and any other
	 * value to SEND, which is then left unset. For example actionType 2 with objectId "x" sets
	 * TURN and object "x".
	 */
	public static void sendFacebookRequest(String title, String message, String recepient, int actionType, String objectId, String data) {
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		if (!title.equals(""))
			builder.setTitle(title);
		if (!message.equals(""))
			builder.setMessage(message);
		if (!recepient.equals(""))
			builder.setTo(recepient);
		GameRequestContent.ActionType action = GameRequestContent.ActionType.SEND;
		if (actionType == 1) {
			action = GameRequestContent.ActionType.ASKFOR;
		} else if (actionType == 2) {
			action = GameRequestContent.ActionType.TURN;
		}
		if (action != GameRequestContent.ActionType.SEND)
			builder.setActionType(action);
		if (!objectId.equals(""))
			builder.setObjectId(objectId);
		if (!data.equals(""))
			builder.setData(data);

		GameRequestContent content = builder.build();
		requestDialog.show(content);
	}
}
