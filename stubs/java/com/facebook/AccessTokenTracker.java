// Stand-in for the Facebook SDK (sign-in and social are not rebuilt here).
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean tracking = true;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        tracking = false;
    }
}
