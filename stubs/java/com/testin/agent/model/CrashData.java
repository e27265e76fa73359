// Replacement for the Testin agent SDK internals (not served by a registry).
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashData {
    private final JSONObject json;

    public CrashData(JSONObject json) {
        this.json = json;
    }

    /** 10: crash, 11: caught exception. */
    public int getType() {
        return json.optInt("type");
    }

    public String getId() {
        return json.optString("id");
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
