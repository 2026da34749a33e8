package com.calvira.android.hhbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvira.android.hhbase.UserData.UserData;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in for ShareHelper: logs in with Twitter's client, which makes the session the
 * active one, keeps its tokens in UserData, then answers the caller with RESULT_OK or
 * RESULT_CANCELED and broadcasts com.calvira.android.TwitterSuccess with "tw" set to the outcome.
 */
public class TwitterConnexion extends Activity {

	private final TwitterAuthClient authClient = new TwitterAuthClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		authClient.authorize(this, new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				UserData data = new UserData(TwitterConnexion.this);
				data.setTWToken(result.data.getAuthToken().token);
				data.setTWTokenSecret(result.data.getAuthToken().secret);
				done(true);
			}

			@Override
			public void failure(TwitterException exception) {
				done(false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		authClient.onActivityResult(requestCode, resultCode, data);
	}

	private void done(boolean loggedIn) {
		setResult(loggedIn ? RESULT_OK : RESULT_CANCELED);
		sendBroadcast(new Intent("com.calvira.android.TwitterSuccess").putExtra("tw", loggedIn));
		finish();
	}
}
