// Stand-in for the Facebook SDK (sign-in and social are not rebuilt here).
// The content is kept as the extras that the request screen is started with.
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    private final Bundle parameters;

    private GameRequestContent(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            parameters.putString("message", message);
            return this;
        }

        public Builder setTo(String to) {
            parameters.putString("to", to);
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            parameters.putString("action_type", actionType.name());
            return this;
        }

        public Builder setObjectId(String objectId) {
            parameters.putString("object_id", objectId);
            return this;
        }

        public Builder setData(String data) {
            parameters.putString("data", data);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(new Bundle(parameters));
        }
    }
}
