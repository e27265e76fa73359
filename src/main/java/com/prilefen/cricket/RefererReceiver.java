/*
 * Reads the "referrer" extra from an install referrer broadcast and splits it into &-separated
 * key=value pairs. It stores the value of the first referrer_id pair through Cocos2dxHelper under
 * "mf:cr:referral_code". The static referrer string is reset on each broadcast.
 */
package com.prilefen.cricket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RefererReceiver extends BroadcastReceiver {
    private static String referrer = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            referrer = "";
            String referrerId = "";
            Bundle extras = intent.getExtras();
            if (extras != null) {
                referrer = extras.getString("referrer", "");
            }
            // "utm_source=x&referrer_id=abc" splits into two pairs; the second gives "abc". An
            // empty referrer leaves one empty pair, which never matches.
            String[] params = referrer.split("&");
            int i = 0;
            while (i < params.length) {
                String[] pair = params[i].split("=");
                if (!pair[0].equals("referrer_id")) {
                    i++;
                } else {
                    // "referrer_id=" splits into a single element, so the id stays empty.
                    referrerId = pair.length > 1 ? pair[1] : "";
                    break;
                }
            }
            // An empty id is not stored, so a code saved earlier is never overwritten with an
            // empty one.
            if (!referrerId.equals("")) {
                Cocos2dxHelper.setStringForKey("mf:cr:referral_code", referrerId);
            }
            String p = context.getPackageName();
            Log.d("REFERRER", "Referer is: " + referrer + " context package:" + p);
        }
    }
}
