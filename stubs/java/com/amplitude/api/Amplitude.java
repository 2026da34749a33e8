// Stand-in for the Amplitude analytics SDK: it only talks to its maker's servers, so it keeps the
// user id, the user properties and each event (in events) in memory and sends nothing.
package com.amplitude.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Amplitude {

    public static String apiKey;
    public static String userId;
    public static final JSONObject userProperties = new JSONObject();
    /** Each event: "event_type", "user_id" and "event_properties". */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static boolean sessionStarted;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserProperties(JSONObject properties) {
        synchronized (userProperties) {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    userProperties.put(key, properties.get(key));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    public static void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    public static void logEvent(String eventType, JSONObject properties) {
        try {
            events.add(new JSONObject().put("event_type", eventType).put("user_id", userId)
                    .put("event_properties", properties != null ? properties : new JSONObject()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void startSession() {
        sessionStarted = true;
    }

    public static void endSession() {
        sessionStarted = false;
    }
}
