package com.calvira.android.hhbase;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * The application: sets up the image loader before any screen, and holds the analytics trackers
 * and the screen names used by the players, the lists and the message banners.
 */
public class GlobalState extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * The screen a post is played from, sent with the play events.
	 */
	public enum ScreenName {
		HOME, FEED, PROFILE, EXPLORE, NOTIFICATION
	}

	/**
	 * The tag of the message view each screen shows its banners in.
	 */
	public enum MessageScreenName {
		HOME, PROFILE, NOTIFICATION, FEED
	}

	private static final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static synchronized Tracker getTracker(TrackerName trackerId, Context context) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(context).newTracker(trackerId.toString()));
		}
		return trackers.get(trackerId);
	}
}
