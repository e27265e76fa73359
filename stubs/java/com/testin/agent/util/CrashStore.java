// Replacement for the Testin agent SDK internals (not served by a registry).
// Builds crash records and keeps the unsent ones in SharedPreferences, oldest first.
package com.testin.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.testin.agent.model.CrashData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashStore {
    private static final String KEY = "crashes";

    public static CrashData create(Context context, int subType, int type, String tag, String message, String stack) {
        try {
            JSONObject json = new JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("type", type)
                    .put("subType", subType)
                    .put("tag", tag)
                    .put("message", message)
                    .put("stack", stack)
                    .put("time", CommonUtils.getTimestamp())
                    .put("package", context.getPackageName())
                    .put("model", Build.MODEL)
                    .put("os", Build.VERSION.RELEASE);
            return new CrashData(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject buildSubmitData(CrashData data) {
        return build(data, "crash");
    }

    public static JSONObject buildExceptionData(CrashData data) {
        return build(data, "exception");
    }

    private static JSONObject build(CrashData data, String kind) {
        try {
            return data.toJson().put("kind", kind);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void save(Context context, CrashData data) {
        List<CrashData> stored = load(context);
        stored.add(data);
        write(context, stored);
    }

    public static synchronized List<CrashData> load(Context context) {
        List<CrashData> stored = new ArrayList<CrashData>();
        try {
            JSONArray array = new JSONArray(preferences(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                stored.add(new CrashData(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return stored;
    }

    public static synchronized void write(Context context, List<CrashData> stored) {
        JSONArray array = new JSONArray();
        for (CrashData data : stored) {
            array.put(data.toJson());
        }
        preferences(context).edit().putString(KEY, array.toString()).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("testin_crash_store", Context.MODE_PRIVATE);
    }
}
