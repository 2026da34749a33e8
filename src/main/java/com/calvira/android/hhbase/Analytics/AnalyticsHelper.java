/*
 * Forwards app analytics to Amplitude, a Google Analytics tracker and Batch. User identity and
 * user properties go to Amplitude. Each trackEvent overload reads the keys on an HHEvent and sends
 * only to the backends whose key is set. When the event is an HHEventScreenViewed with a screen
 * name, it also records a screen view. The overloads differ only in what extra data they send:
 * Amplitude properties, a GA label, or a label plus a numeric value. initialize and reset start
 * and end both an Amplitude session and Batch.
 */
package com.calvira.android.hhbase.Analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amplitude.api.Amplitude;
import com.batch.android.Batch;
import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.R;
import com.calvira.android.hhbase.UserData.UserData;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    /**
     * identifyUser and createAlias both only set the Amplitude user id; the activity argument is
     * not used.
     */
    public static void identifyUser(Activity act, String identification) {
        Amplitude.setUserId(identification);
    }

    public static void createAlias(Activity act, String identification) {
        Amplitude.setUserId(identification);
    }

    /**
     * Copies every key of info into a new object except the plays-count property, whose name is
     * read from string resources; with a null act no key is filtered out.
     */
    public static void setUserInformation(Activity act, JSONObject info) {
        JSONObject updatedProperties = new JSONObject();
        Iterator<String> itKeys = info.keys();
        while (itKeys.hasNext()) {
            String key = itKeys.next();
            try {
                if (act == null || !key.equals(act.getString(R.string.HHPeoplePropertyPlaysCount))) {
                    updatedProperties.put(key, info.get(key));
                }
            } catch (JSONException e) {
                Crittercism.logHandledException(e);
            }
        }
        // Amplitude is called only when at least one key survives, so an info holding only the
        // plays count sends nothing.
        if (updatedProperties.length() > 0)
            Amplitude.setUserProperties(updatedProperties);
    }

    /**
     * The tracker is fetched before any check, so it is looked up even for events that only go to
     * Amplitude.
     */
    public static void trackEvent(Context act, HHEvent event) {
        Tracker t = GlobalState.getTracker(GlobalState.TrackerName.APP_TRACKER, act);
        if (event.AMEventKey != null) {
            Amplitude.logEvent(event.AMEventKey);
        }
        // A GA event hit is sent when either the category or the action is set, so one of the two
        // may be null in the hit.
        if (event.GAEventCategory != null || event.GAEventAction != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(event.GAEventCategory);
            builder.setAction(event.GAEventAction);
            t.send(builder.build());
        }
        // setScreenName stays set on the shared tracker, so later hits from that tracker also
        // carry this screen name.
        if (event instanceof HHEventScreenViewed) {
            HHEventScreenViewed screenViewedEvent = (HHEventScreenViewed)event;
            if (screenViewedEvent.GAEventValue != null) {
                t.setScreenName(screenViewedEvent.GAEventValue);
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    /**
     * properties go only to Amplitude, while elementName becomes the GA event label.
     */
    public static void trackEvent(Context act, HHEvent event, JSONObject properties, String elementName) {
        Tracker t = GlobalState.getTracker(GlobalState.TrackerName.APP_TRACKER, act);
        if (event.AMEventKey != null) {
            Amplitude.logEvent(event.AMEventKey, properties);
        }
        if (event.GAEventCategory != null || event.GAEventAction != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(event.GAEventCategory);
            builder.setAction(event.GAEventAction);
            builder.setLabel(elementName);
            t.send(builder.build());
        }
        if (event instanceof HHEventScreenViewed) {
            HHEventScreenViewed screenViewedEvent = (HHEventScreenViewed)event;
            if (screenViewedEvent.GAEventValue != null) {
                t.setScreenName(screenViewedEvent.GAEventValue);
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    /**
     * Builds Amplitude user properties from the non-null fields of user, with property names read
     * from string resources. Unlike setUserInformation, act is dereferenced for every non-null
     * field. The username also becomes the Amplitude user id, and that id is set before the
     * properties are sent.
     */
    public static void updateUserInformation(Activity act, UserData user) {
        JSONObject info = new JSONObject();
        try {
            if (user.getUsername() != null) {
                info.put(act.getString(R.string.HHPeoplePropertyUsername), user.getUsername());
                Amplitude.setUserId(user.getUsername());
            }
            if (user.getFirstName() != null) {
                info.put(act.getString(R.string.HHPeoplePropertyFirstName), user.getFirstName());
            }
            if (user.getLastName() != null) {
                info.put(act.getString(R.string.HHPeoplePropertyLastName), user.getLastName());
            }
            if (user.getEmail() != null) {
                info.put(act.getString(R.string.HHPeoplePropertyEmail), user.getEmail());
            }
            if (user.getLanguage() != null) {
                info.put(act.getString(R.string.HHPeoplePropertyPostLanguage), user.getLanguage());
            }
        } catch (JSONException e) {
            Crittercism.logHandledException(e);
        }
        if (info.length() > 0)
            Amplitude.setUserProperties(info);
    }


    /**
     * objectId becomes the GA label and duration the GA event value; no unit for duration is
     * enforced here.
     */
    public static void trackEvent(Context act, HHEvent event, String objectId, long duration) {
        Tracker t = GlobalState.getTracker(GlobalState.TrackerName.APP_TRACKER, act);
        if (event.AMEventKey != null) {
            Amplitude.logEvent(event.AMEventKey);
        }
        if (event.GAEventCategory != null || event.GAEventAction != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(event.GAEventCategory);
            builder.setAction(event.GAEventAction);
            builder.setLabel(objectId);
            builder.setValue(duration);
            t.send(builder.build());
        }
        if (event instanceof HHEventScreenViewed) {
            HHEventScreenViewed screenViewedEvent = (HHEventScreenViewed)event;
            if (screenViewedEvent.GAEventValue != null) {
                t.setScreenName(screenViewedEvent.GAEventValue);
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }


    /**
     * Same as the plain overload, but objectId is attached as the GA event label.
     */
    public static void trackEvent(Context act, HHEvent event, String objectId) {
        Tracker t = GlobalState.getTracker(GlobalState.TrackerName.APP_TRACKER, act);
        if (event.AMEventKey != null) {
            Amplitude.logEvent(event.AMEventKey);
        }
        if (event.GAEventCategory != null || event.GAEventAction != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(event.GAEventCategory);
            builder.setAction(event.GAEventAction);
            builder.setLabel(objectId);
            t.send(builder.build());
        }
        if (event instanceof HHEventScreenViewed) {
            HHEventScreenViewed screenViewedEvent = (HHEventScreenViewed)event;
            if (screenViewedEvent.GAEventValue != null) {
                t.setScreenName(screenViewedEvent.GAEventValue);
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    /**
     * No GA event hit is built here even when category or action is set; only Amplitude and the
     * screen view are sent.
     */
    public static void trackEvent(Context act, HHEvent event, JSONObject properties) {
        Tracker t = GlobalState.getTracker(GlobalState.TrackerName.APP_TRACKER, act);
        if (event.AMEventKey != null) {
            Amplitude.logEvent(event.AMEventKey, properties);
        }
        if (event instanceof HHEventScreenViewed) {
            HHEventScreenViewed screenViewedEvent = (HHEventScreenViewed)event;
            if (screenViewedEvent.GAEventValue != null) {
                t.setScreenName(screenViewedEvent.GAEventValue);
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }
    }

    /**
     * Mirror of initialize, run in reverse order: the Amplitude session ends first, then Batch
     * stops.
     */
    public static void reset(Activity act) {
        Amplitude.endSession();
        Batch.onStop(act);
    }

    public static void initialize(Activity act) {
        Batch.onStart(act);
        Amplitude.startSession();
    }

    /**
     * destroy and newIntent only forward the activity lifecycle to Batch.
     */
    public static void destroy(Activity act) {
        Batch.onDestroy(act);
    }

    public static void newIntent(Activity act, Intent intent) {
        Batch.onNewIntent(act, intent);
    }
}
