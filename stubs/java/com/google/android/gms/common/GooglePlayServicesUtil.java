// Stand-in for Google Play Services (Play Games and GCM are not rebuilt here).
// Play Services is always available here.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Play Services also counts update-required and disabled as recoverable.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SIGN_IN_REQUIRED;
    }
}
