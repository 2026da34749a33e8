/*
 * Shows a pull-to-refresh list of users for one relation (followers, following or likers of a
 * post), chosen by intent extras. onCreate decodes the extras and notes whether the profile is the
 * signed-in user's. It then fetches the list on a background task and hands the adapter to the
 * list on the UI thread. onResume logs a screen-view event picked by relation and, for followers
 * and following, by own versus other profile.
 */
package com.calvira.android;

import android.os.AsyncTask;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.FollowAdapter;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.REST.RESTfulModels.FollowUserResponse;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.UserData.UserData;

import java.util.ArrayList;
import java.util.Arrays;

public class FollowActivity extends CalviRaBaseActivity {

	public enum FollowType {
		FOLLOWING,FOLLOWERS,LIKES
	}

    /**
     * Maps each relation to the int carried in the "method" extra, and FollowTypeFromInt reverses
     * it, so FOLLOWERS -> 1 -> FOLLOWERS.
     */
    public static int IntFromFollowType(FollowType type) {
	    switch (type) {
	    case FOLLOWERS:
		    return 1;
	    case FOLLOWING:
		    return 0;
	    case LIKES:
		    return 2;
	    }
	    return -1;
    }

    /**
     * Any int other than 0, 1 or 2 yields null.
     */
    public static FollowType FollowTypeFromInt(int i) {
	    switch (i) {
	    case 0:
		    return FollowType.FOLLOWING;
	    case 1:
		    return FollowType.FOLLOWERS;
	    case 2:
		    return FollowType.LIKES;
	    }
	    return null;
    }

	PullToRefreshListView users;
	FollowAdapter adapter;
	FollowType method;
	String username;
	String post;
	/**
	 * Set to false in onCreate when the viewed user is the signed-in user. onResume reads it to
	 * pick analytics events.
	 */
	boolean isOtherProfile = true; 

	public FollowActivity() {
		// Starts with an empty adapter so the field is set before any load. It is replaced only
		// when a fetch succeeds.
		adapter = new FollowAdapter(this,new ArrayList<>());
	}

	@Override
	public void onResume() {
		super.onResume();
		switch (method) {
		case FOLLOWERS:
			if (isOtherProfile) {
				AnalyticsHelper.trackEvent(this, EventFactory.followersOtherScreenViewedEvent(this));
			} else {
				AnalyticsHelper.trackEvent(this, EventFactory.followersOwnScreenViewedEvent(this));
			}
			break;
		case FOLLOWING:
			if (isOtherProfile) {
				AnalyticsHelper.trackEvent(this, EventFactory.followingOtherScreenViewedEvent(this));
			} else {
				AnalyticsHelper.trackEvent(this, EventFactory.followingOwnScreenViewedEvent(this));
			}
			break;
		case LIKES:
			AnalyticsHelper.trackEvent(this, EventFactory.postLikesScreenViewedEvent(this));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "method" extra defaults to 0, which is FOLLOWING.
		method = FollowTypeFromInt(getIntent().getIntExtra("method", 0));
		username = getIntent().getStringExtra("username");
		post = getIntent().getStringExtra("post");
		// Own-profile detection needs the "username" extra to equal the stored username exactly.
		if (new UserData(this).getUsername().equals(username)) {
			isOtherProfile = false;
		}

		setContentView(R.layout.fragment_home);
		users = (PullToRefreshListView) findViewById(R.id.postList);

		AsyncTask<Object,Object,Object> task = new AsyncTask<Object, Object, Object> () {
			@Override
			protected Object doInBackground(Object... params) {
				UserData data = new UserData(FollowActivity.this);
				UserController controller = new UserController();
				FollowUserResponse response = null;
				switch (method) {
				case FOLLOWERS:
					response = controller.getFollowers(data.getAccessToken(), username);
					break;
				case FOLLOWING:
					response = controller.getFollowing(data.getAccessToken(), username);
					break;
				case LIKES:
					// Likers also need the post identifier taken from the "post" extra.
					response = controller.getLikers(data.getAccessToken(), username,post);
					break;
				}

				// On a failed response the adapter already held, the empty one from the
				// constructor, is kept.
				if (response.getResponse().isSuccess()) {
					adapter = new FollowAdapter(FollowActivity.this,new ArrayList<>(Arrays.asList(response.getData())));
				}
				// View calls must run on the UI thread. onRefreshComplete ends the refresh
				// indicator whether or not the fetch succeeded.
				FollowActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						users.setAdapter(adapter);
						users.onRefreshComplete();
					}
				});
				return null;
			}
		};
		task.execute();

	}

}
