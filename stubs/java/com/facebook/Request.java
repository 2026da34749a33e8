// Stand-in for the Facebook Android SDK 3 Request (sign-in service, no network): it answers the
// Graph from what it holds. "me/friends" lists the friends a test or run put in friends, and each
// POST by an open session is kept in posts.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    /** The signed-in user's Facebook friends, as Graph user objects. */
    public static final List<JSONObject> friends = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** What the app posted: the Graph path under "path", then the request's parameters. */
    public static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());

    private final Session session;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();
    private HttpMethod httpMethod = HttpMethod.GET;

    private Request(Session session, String graphPath, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, callback);
    }

    /** Adds a friend as the Graph shows one: id, name and picture. */
    public static void addFriend(String id, String name, String pictureUrl) {
        try {
            friends.add(new JSONObject().put("id", id).put("name", name)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public Response executeAndWait() {
        Response response = new Response(answer());
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private String answer() {
        try {
            if (session == null || !session.isOpened()) {
                return new JSONObject().put("error", new JSONObject()
                        .put("type", "OAuthException").put("message", "No open session")).toString();
            }
            if (httpMethod == HttpMethod.POST) {
                Bundle post = new Bundle(parameters);
                post.putString("path", graphPath);
                posts.add(post);
                return new JSONObject().put("id", "post_" + posts.size()).toString();
            }
            JSONArray data = new JSONArray();
            if ("me/friends".equals(graphPath)) {
                synchronized (friends) {
                    for (JSONObject friend : friends) {
                        data.put(friend);
                    }
                }
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
