// Replacement for the Testin agent SDK internals (not served by a registry).
package com.testin.agent.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestData {
    private String action;
    private JSONObject data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("action", action).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
