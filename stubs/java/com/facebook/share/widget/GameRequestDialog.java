// Stand-in for the Facebook SDK (sign-in and social are not rebuilt here).
// The request screen is started for a result; RESULT_OK with a "request" extra is a sent request.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    private final Activity activity;

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("request")) {
                    callback.onSuccess(new Result(data.getStringExtra("request")));
                } else if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("request failed with result " + resultCode));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST).putExtras(content.getParameters()), REQUEST_CODE);
    }
}
