// Replacement for the Testin agent SDK internals (not served by a registry).
// Hands back the oldest unsent crash as a request for resending; marking it sent removes it from the
// store, marking it failed counts the failure and keeps it.
package com.testin.agent.model;

import android.content.Context;

import com.testin.agent.request.RequestData;
import com.testin.agent.util.CrashStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore {
    private final Context context;
    private String cachedId;

    public CacheStore(Context context) {
        this.context = context;
    }

    public RequestData getCachedRequest() {
        List<CrashData> stored = CrashStore.load(context);
        if (stored.isEmpty()) {
            return null;
        }
        CrashData cached = stored.get(0);
        cachedId = cached.getId();
        RequestData request = new RequestData();
        if (cached.getType() == 11) {
            request.setAction("exception");
            request.setData(CrashStore.buildExceptionData(cached));
        } else {
            request.setAction("submit");
            request.setData(CrashStore.buildSubmitData(cached));
        }
        return request;
    }

    /** index -1 is the request that getCachedRequest handed back. */
    public void markSent(int index) {
        List<CrashData> stored = CrashStore.load(context);
        int cached = indexOfCached(stored);
        if (cached >= 0) {
            stored.remove(cached);
            CrashStore.write(context, stored);
        }
    }

    /** index -1 is the request that getCachedRequest handed back. */
    public void markFailed(int index) {
        List<CrashData> stored = CrashStore.load(context);
        int cached = indexOfCached(stored);
        if (cached >= 0) {
            JSONObject json = stored.get(cached).toJson();
            try {
                stored.set(cached, new CrashData(json.put("failures", json.optInt("failures") + 1)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            CrashStore.write(context, stored);
        }
    }

    private int indexOfCached(List<CrashData> stored) {
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).getId().equals(cachedId)) {
                return i;
            }
        }
        return -1;
    }
}
