/*
 * A stand-in for Facebook's sign-in SDK, which can't be had here: just what the settings screen
 * calls. Its login answers at once for one stand-in user, with no real account behind it.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers, on the main thread, with the stand-in user's value of each field asked for.
     */
    public void executeAsync() {
        final JSONObject user = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                switch (field) {
                    case "id":
                        user.put("id", accessToken.getUserId());
                        break;
                    case "email":
                        user.put("email", "user" + accessToken.getUserId() + "@facebook.stand-in");
                        break;
                    case "age_range":
                        user.put("age_range", new JSONObject().put("min", 21));
                        break;
                    case "token_for_business":
                        user.put("token_for_business", "business-" + accessToken.getUserId());
                        break;
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
