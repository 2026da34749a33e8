/*
 * Static helpers that send HHEvent data to Mixpanel and Google Analytics and manage the Mixpanel
 * user identity. Every method gets its trackers from the activity's application, which must be a
 * GlobalState. The trackEvent overloads differ in which services they reach. The two-argument form
 * and the JSONObject-plus-label form send both a Mixpanel event and a GA event. The label and
 * label-plus-value forms send only GA, and the JSONObject-only form sends only Mixpanel. Every
 * overload also logs a GA screen view for an HHEventScreenViewed that has a value.
 */
package com.calvira.android.Analytics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvira.android.GlobalState;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
	public static void identifyUser(Activity act, String identification) {
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		mixpanel.identify(identification);
	}
	
	/**
	 * Besides setting the distinct id, this points the Mixpanel people profile at the same id, so
	 * later people property updates land on that user.
	 */
	public static void identifyUser(Activity act, String identification, String deviceToken) {
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		mixpanel.identify(identification);
		mixpanel.getPeople().identify(mixpanel.getDistinctId());
	}
	
	public static void createAlias(Activity act, String alias) {
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		// Links the given alias to the current distinct id.
		mixpanel.alias(alias, mixpanel.getDistinctId());
	}
	

	/**
	 * Each key of information becomes a people property on the current distinct id, except the one
	 * key compared inside the loop; get may throw JSONException, which is passed on to the caller.
	 */
	public static void setUserInformation(Activity act, JSONObject information) throws JSONException {		
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		mixpanel.getPeople().identify(mixpanel.getDistinctId());
		Iterator<?> iter = information.keys();
		while(iter.hasNext()) {
			String key = (String) iter.next();
			if(!key.equals("/*Here Comes the Constant*/"))
				mixpanel.getPeople().set(key, information.get(key));
		}
	}
	
	public static void trackEvent(Activity act, HHEvent event) {
		Tracker t = ((GlobalState)act.getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		
		// Mixpanel receives the event only when it has a key; null properties send the event name
		// alone.
		if(event.MPEventKey != null){
		mixpanel.track(event.MPEventKey, null); 
		}
		// A GA event is built when either category or action is set, so one of them may still be
		// null in the hit.
		if (event.GAEventCategory != null || event.GAEventAction != null) {
			HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
			b.setCategory(event.GAEventCategory);
			b.setAction(event.GAEventAction);
			t.send(b.build());
		} 
		// Screen views go out only for HHEventScreenViewed with a non-null GAEventValue; the
		// screen name stays set on the shared tracker, so later hits from it carry it too.
		if(event instanceof HHEventScreenViewed) {
			HHEventScreenViewed e = (HHEventScreenViewed) event;
			if(e.GAEventValue != null) {
				t.setScreenName(e.GAEventValue); 
				t.send(new HitBuilders.AppViewBuilder().build()); 
			}
		}
		
	}
	
	/**
	 * Same routing as the two-argument form, with param attached to the Mixpanel event and label
	 * added to the GA event.
	 */
	public static void trackEvent(Activity act, HHEvent event, JSONObject param, String label) {
		Tracker t = ((GlobalState)act.getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		if(event.MPEventKey != null){
			mixpanel.track(event.MPEventKey, param);
		}
		if (event.GAEventCategory != null || event.GAEventAction != null) {
			HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
			b.setCategory(event.GAEventCategory);
			b.setAction(event.GAEventAction);
			b.setLabel(label);
			t.send(b.build()); 
		}
		if(event instanceof HHEventScreenViewed) {
			HHEventScreenViewed e = (HHEventScreenViewed) event;
			if(e.GAEventValue != null) {
				t.setScreenName(e.GAEventValue); 
				t.send(new HitBuilders.AppViewBuilder().build()); 
			}
		}
	}
	
	/**
	 * Only GA is reached here, even when MPEventKey is set; value goes into the event's value
	 * field.
	 */
	public static void trackEvent(Activity act, HHEvent event, String label, long value) {
		Tracker t = ((GlobalState)act.getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		
		if (event.GAEventCategory != null || event.GAEventAction != null) {
			HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
			b.setCategory(event.GAEventCategory);
			b.setAction(event.GAEventAction);
			b.setLabel(label);
			b.setValue(value);
			t.send(b.build());
		}
		if(event instanceof HHEventScreenViewed) {
			HHEventScreenViewed e = (HHEventScreenViewed) event;
			if(e.GAEventValue != null) {
				t.setScreenName(e.GAEventValue); 
				t.send(new HitBuilders.AppViewBuilder().build()); 
			}
		}
	}
	
	/**
	 * GA-only form with a label and no value.
	 */
	public static void trackEvent(Activity act, HHEvent event, String label) {
		Tracker t = ((GlobalState)act.getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		
		if (event.GAEventCategory != null || event.GAEventAction != null) {
			HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
			b.setCategory(event.GAEventCategory);
			b.setAction(event.GAEventAction);
			b.setLabel(label);
			t.send(b.build());
		}
		if(event instanceof HHEventScreenViewed) {
			HHEventScreenViewed e = (HHEventScreenViewed) event;
			if(e.GAEventValue != null) {
				t.setScreenName(e.GAEventValue); 
				t.send(new HitBuilders.AppViewBuilder().build()); 
			}
		}
	}
	/**
	 * For the event itself only Mixpanel is used and category and action are ignored, though a
	 * screen view can still go to GA.
	 */
	public static void trackEvent(Activity act, HHEvent event, JSONObject param) {
		Tracker t = ((GlobalState)act.getApplication()).getTracker(GlobalState.TrackerName.APP_TRACKER);
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		if(event.MPEventKey != null){
			mixpanel.track(event.MPEventKey, param);
		}
			
		if(event instanceof HHEventScreenViewed) {
			HHEventScreenViewed e = (HHEventScreenViewed) event;
			if(e.GAEventValue != null) {
				t.setScreenName(e.GAEventValue); 
				t.send(new HitBuilders.AppViewBuilder().build()); 
			}
		}
	}

	public static void reset(Activity act) {
		// Only sends queued Mixpanel data; the identity and the GA tracker are left as they are.
		MixpanelAPI mixpanel = ((GlobalState)act.getApplication()).getMPTracker();
		mixpanel.flush();
	}
}
