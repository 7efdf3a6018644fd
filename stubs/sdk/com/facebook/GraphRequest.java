// Stand-in for Facebook's GraphRequest: answers the "me" request from the signed-in device account, without a network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The app asks for every field the "me" answer has, so the fields need no reading. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = me();
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    /** Each field from the account's user data of that name, else from the account name ("First Last" or an e-mail). */
    private JSONObject me() {
        String accountName = accessToken.account.name;
        String name = accessToken.get("name", accountName.split("@")[0]);
        int space = name.indexOf(' ');
        try {
            return new JSONObject()
                    .put("id", accessToken.getUserId())
                    .put("name", name)
                    .put("first_name", accessToken.get("first_name", space < 0 ? name : name.substring(0, space)))
                    .put("last_name", accessToken.get("last_name", space < 0 ? "" : name.substring(space + 1)))
                    .put("email", accessToken.get("email", accountName.contains("@") ? accountName : null))
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.get("picture", ""))));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
