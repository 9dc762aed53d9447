// Stand-in for the Facebook SDK's Graph request (com.facebook.GraphRequest): there is no Graph
// server here, so a request completes on the main looper from what the sign-in stand-in holds:
// "me" gives the signed-in user's id and "me/friends" no friends; every other path, and every
// request while signed out, completes with the SDK's error form.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    /**
     * The bundle is dropped here, whereas the SDK sends the parameters with the request.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Returns nothing, unlike the SDK's, which returns the task running the request.
     */
    public void executeAsync() {
        final GraphResponse response;
        if (accessToken != null && graphPath.equals("me")) {
            response = new GraphResponse(new JSONObject(Collections.singletonMap("id", accessToken.getUserId())), null);
        } else if (accessToken != null && graphPath.equals("me/friends")) {
            response = new GraphResponse(new JSONObject(Collections.singletonMap("data", new JSONArray())), null);
        } else {
            response = new GraphResponse(null, new FacebookRequestError(-1, "No Graph server to reach for " + graphPath));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
