// Replacement for the Testin agent SDK internals (not served by a registry).
// Settings come from the application's meta-data: testin.server (the crash server's address),
// testin.report_mode (0: send, 1: only store) and testin.timeout (milliseconds).
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class AgentConfig {
    static String server = "";

    private static Bundle settings(Context context) {
        Bundle settings = new Bundle();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                settings = metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AgentConfig", "no settings: " + e);
        }
        server = settings.getString("testin.server", server);
        return settings;
    }

    public static int getReportMode(Context context) {
        return settings(context).getInt("testin.report_mode", 0);
    }

    public static int getTimeout(Context context) {
        return settings(context).getInt("testin.timeout", 30000);
    }
}
