/*
 * Connects Facebook SDK login and friend lookups to the cocos2d-x native side. The login callback
 * fetches the user's own profile, saves its fields through Cocos2dxHelper string keys and reports
 * success or failure to AppActivity. getFbFriends builds one Graph batch on the UI thread holding
 * an app-friends request and an invitable-friends request. Each response is filtered by
 * createFBData into a fresh JSON array, which setAppFriendsData or setInvitableFriendsData hands
 * as a string to a native method on the GL thread. The callbacks and the missing-permission
 * branches also deliver an empty array, so the native side gets an answer for that list.
 */
package com.prilefen.cricket;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterface {
    private static final String TAG = "Cocos2dxFacebookInterface";

    /**
     * Must be called once AppActivity.callbackManager exists and before a login starts, because
     * the SDK only reports login results to callbacks registered on that manager.
     */
    public static void registerLoginCallback(){
        LoginManager.getInstance().registerCallback(AppActivity.callbackManager,
        new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.d(FacebookInterface.TAG, "Android FB Login token received");

                // A successful login only yields a token; the profile comes from a second
                // asynchronous request made with the now-current token.
                GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object,
                            GraphResponse response) {
                            // A null object means the profile request failed, and that counts as a
                            // failed login even though the token was granted.
                            if(object != null){
                                Log.d(TAG, "Android FB Login successfull");
                                Cocos2dxHelper.setStringForKey("facebook", "YOUR_FACEBOOK_APP_ID");
                                // optString returns an empty string for a missing field, so every
                                // key is written, possibly with an empty value.
                                Cocos2dxHelper.setStringForKey("facebook_id", object.optString("id"));
                                Cocos2dxHelper.setStringForKey("facebook_fname", object.optString("first_name"));
                                Cocos2dxHelper.setStringForKey("facebook_lname", object.optString("last_name"));
                                Cocos2dxHelper.setStringForKey("facebook_link", object.optString("link"));
                                Cocos2dxHelper.setStringForKey("facebook_locale", object.optString("locale"));
                                if(object.optString("birthday") != null)
                                    Cocos2dxHelper.setStringForKey("facebook_birthday", object.optString("birthday"));
                                if(object.optString("email") != null)
                                    Cocos2dxHelper.setStringForKey("facebook_email", object.optString("email"));

                                AppActivity.getInstance().onFacebookLogin(true);
                            }else{
                                AppActivity.getInstance().onFacebookLogin(false);
                            }
                        }
                    });
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(FacebookInterface.TAG, "Android FB Login cancelled");
                AppActivity.getInstance().onFacebookLogin(false);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(FacebookInterface.TAG, "Android FB Login error " + exception.toString());
                AppActivity.getInstance().onFacebookLogin(false);
            }
        });
    }

    /**
     * Does nothing, apart from a log entry, when AppActivity has no instance, so neither native
     * setter is called in that case.
     */
    public static void getFbFriends() {
        Log.d(TAG, "getFbFriends -> ");
        AppActivity activity = AppActivity.getInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each request is built only when the token holds user_friends; otherwise its
                    // builder sends an empty array straight away and returns null, and the batch
                    // is executed only if at least one request was added.
                    GraphRequestBatch batch = new GraphRequestBatch();
                    GraphRequest request;
                    boolean batchHasRequest = false;

                    request = getAppFriends();
                    if (request != null) {
                        Log.d(TAG, "getFbFriends -> getAppFriends is not null");
                        batch.add(request);
                        batchHasRequest = true;
                    }

                    request = getInvitableFriends();
                    if (request != null) {
                        Log.d(TAG, "getFbFriends -> getInvitableFriends is not null");
                        batch.add(request);
                        batchHasRequest = true;
                    }

                    if(batchHasRequest) {
                        Log.d(TAG, "getFbFriends -> will execute batch");
                        batch.executeAsync();
                    }
                }
            });
        }
        else {
            Log.e(TAG, "AppActivity instance not initialized");
        }
    }

    /**
     * Returns an unsent request for the batch, or null after delivering an empty invitable list
     * when there is no token or no user_friends permission.
     */
    private static GraphRequest getInvitableFriends() {
        Log.d(TAG, "getInvitableFriends -> ");
        final JSONArray targetArray = new JSONArray();
        GraphRequest request = null;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken != null && accessToken.getPermissions().contains("user_friends")) {
            Log.d(TAG, "getInvitableFriends -> valid accessToken");
            request = paginateInvitableFriends("/me/invitable_friends", accessToken, targetArray, false);
        } else {
            Log.e(TAG, "getInvitableFriends -> accessToken invalid or no permissions");
            setInvitableFriendsData(targetArray);
        }

        return request;
    }

    /**
     * With isFirstTime true the request is sent at once with no field or limit parameters; with
     * false it is only set up with fields and a 2000-item limit and returned for the caller to
     * send. Its one caller here passes false.
     */
    private static GraphRequest paginateInvitableFriends(final String fbPath, final AccessToken accessToken, final JSONArray targetArray, boolean isFirstTime) {
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, fbPath,
            new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response != null) {
                        Log.d(TAG, "paginateInvitableFriends -> got response");

                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Log.e(TAG, "Facebook paginateInvitableFriends: -> " + error.toString());
                            setInvitableFriendsData(targetArray);
                        } else if (accessToken == AccessToken.getCurrentAccessToken()) {
                            Log.d(TAG, "paginateInvitableFriends -> accessToken match");
                            JSONArray dataArray;
                            JSONObject respObj = response.getJSONObject();
                            // Only the first page is read; any paging data in the response is
                            // ignored. Name duplicates are filtered for this list.
                            if (respObj.optJSONArray("data") != null) {
                                dataArray = respObj.optJSONArray("data");
                                FacebookInterface.createFBData(dataArray, targetArray, true);
                            } else {
                                Log.e(TAG, "Facebook paginateInvitableFriends -> no data found ->" + respObj.toString());
                            }
                            setInvitableFriendsData(targetArray);
                        } else {
                            Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                            setInvitableFriendsData(targetArray);
                        }
                    } else {
                        Log.e(TAG, "Facebook getInvitableFriends -> response is null");
                        setInvitableFriendsData(targetArray);
                    }
                }
            });

        if(isFirstTime) {
            request.executeAsync();
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,first_name,last_name,picture");
            parameters.putString("limit", "2000");
            request.setParameters(parameters);
        }
        return request;
    }

    /**
     * Builds, but does not send, a friends-of-me request limited to 2000 entries whose callback
     * converts the array without name filtering. Returns null after sending an empty list when the
     * token or permission is missing.
     */
    private static GraphRequest getAppFriends() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final JSONArray targetArray = new JSONArray();
        GraphRequest request = null;
        Log.d(TAG, "getAppFriends ->");
        // Only request friends when the token exists and carries the user_friends permission
        if (accessToken != null && accessToken.getPermissions().contains("user_friends")) {
            Log.d(TAG, "getAppFriends -> valid accessToken");
            request = GraphRequest.newMyFriendsRequest(
                    accessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(
                                JSONArray dataArray,
                                GraphResponse response) {
                            Log.d(TAG, "getAppFriends -> completed request");
                            if (response != null) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Log.e(TAG, "Facebook getAppFriends -> error -> " + error.toString());
                                    setAppFriendsData(targetArray);
                                } else if (accessToken == AccessToken.getCurrentAccessToken()) {
                                    response.getJSONObject();
                                    if (dataArray != null) {
                                        Log.d(TAG, "getAppFriends -> dataArray is not null");
                                        FacebookInterface.createFBData(dataArray, targetArray, false);
                                    }
                                    setAppFriendsData(targetArray);
                                } else {
                                    Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                                    setAppFriendsData(targetArray);
                                }
                            } else {
                                Log.e(TAG, "Facebook getInvitableFriends ->  null response");
                                setAppFriendsData(targetArray);
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("limit", "2000");
            request.setParameters(parameters);

        } else {
            Log.e(TAG, "Facebook getAppFriends-> accessToken is null or user_friends permission not set");
            setAppFriendsData(targetArray);
        }
        
        return request;
    }

    /**
     * Sends a Graph path request immediately and, like the invitable version, converts only the
     * response's data array before passing it on as app friends.
     */
    private static void paginateAppFriends(final String fbPath, final AccessToken accessToken, final JSONArray targetArray) {
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, fbPath, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response != null) {
                    Log.d(TAG, "paginateAppFriends -> got response");
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        Log.e(TAG, "Facebook paginateAppFriends: -> " + error.toString());
                        setAppFriendsData(targetArray);
                    } else if (accessToken == AccessToken.getCurrentAccessToken()) {
                        Log.d(TAG, "paginateAppFriends -> accessToken match");
                        JSONArray dataArray;
                        JSONObject respObj = response.getJSONObject();
                        if (respObj.optJSONArray("data") != null) {
                            dataArray = respObj.optJSONArray("data");
                            FacebookInterface.createFBData(dataArray, targetArray, false);
                        } else {
                            Log.e(TAG, "Facebook paginateAppFriends -> no data found ->" + respObj.toString());
                        }
                        setAppFriendsData(targetArray);
                    } else {
                        Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                        setAppFriendsData(targetArray);
                    }
                } else {
                    Log.e(TAG, "paginateAppFriends -> response is null");
                    setAppFriendsData(targetArray);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Appends a simplified object per friend to targetArr with keys first_name, last_name, id and
     * image_path (from picture.data.url). Entries without an object or with an empty id are
     * skipped. The duplicate maps are local, so duplicates are only detected within this one
     * dataArr, not against entries already in targetArr.
     */
    public static void createFBData(JSONArray dataArr, JSONArray targetArr, boolean filterDuplicateName) {
        HashMap<String, Boolean> uniqIdMap = new HashMap<>();
        HashMap<String, Boolean> uniqNameMap = new HashMap<>();

        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject friendData = dataArr.optJSONObject(i);
            if (friendData != null) {
                String firstName = friendData.optString("first_name");
                String lastName = friendData.optString("last_name");
                // Names are joined without a separator, so "Ann"+"Lee" and "An"+"nLee" both give
                // "AnnLee" and the second is dropped when name filtering is on.
                String uniqueName = firstName + lastName;
                String uniqueId = friendData.optString("id");
                if (!uniqueId.equals("")) {
                    // The first occurrence wins; a later entry with the same id, or with the same
                    // joined name when filterDuplicateName is true, is skipped.
                    if ((uniqIdMap.containsKey(uniqueId)) || (filterDuplicateName && uniqNameMap.containsKey(uniqueName))) {
                        continue;
                    }
                    JSONObject obj = new JSONObject();
                    try {
                        // When first_name is missing or empty, "name" is stored as first_name instead.
                        if (!firstName.isEmpty())
                            obj.putOpt("first_name", firstName);
                        else if (!friendData.optString("name").isEmpty())
                            obj.putOpt("first_name", friendData.optString("name"));

                        if (!lastName.isEmpty())
                            obj.putOpt("last_name", lastName);

                        obj.putOpt("id", uniqueId);
                        JSONObject pictureObj = friendData.optJSONObject("picture");
                        if (pictureObj != null) {
                            JSONObject dataObj = pictureObj.optJSONObject("data");
                            if (dataObj != null) {
                                String imageUrl = dataObj.optString("url");
                                obj.putOpt("image_path", imageUrl);
                            }
                        }
                        // Recorded only after the object is built, so an entry that throws is not
                        // marked and a later duplicate can still be added.
                        uniqIdMap.put(uniqueId, true);
                        uniqNameMap.put(uniqueName, true);

                        targetArr.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "FacebookInterface.createFBData -> error -> " + e.getMessage());
                    }

                }
            }
        }
    }

    /**
     * The array is turned into a string on the GL thread, so the native call runs on the thread
     * that drives the cocos2d-x engine. Without an activity the data is dropped with a log entry.
     */
    private static void setAppFriendsData(final JSONArray dataArray) {
        AppActivity activity = AppActivity.getInstance();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    FacebookInterface.nativeSetAppFriends(dataArray.toString());
                }
            });
        }
        else {
            Log.e(TAG, "AppActivity instance not initialized");
        }
    }

    private static void setInvitableFriendsData(final JSONArray dataArray) {
        AppActivity activity = AppActivity.getInstance();
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    FacebookInterface.nativeSetInvitableFriends(dataArray.toString());
                }
            });
        }
        else {
            Log.e(TAG, "AppActivity instance not initialized");
        }
    }

    /**
     * Implemented in native code; receives the JSON array text of app friends.
     */
    private static native void nativeSetAppFriends(String dataString);

    /**
     * Implemented in native code; receives the JSON array text of invitable friends.
     */
    private static native void nativeSetInvitableFriends(String dataString);
}
