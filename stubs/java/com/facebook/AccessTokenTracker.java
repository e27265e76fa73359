// Stand-in for the Facebook SDK (sign-in and social are not rebuilt here).
// The token changes only through the login screen's result, so there is nothing to watch.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
