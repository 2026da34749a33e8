/*
 * Runs the Twitter OAuth sign-in. On first creation it builds a twitter4j client from consumer
 * credentials in resources, fetches a request token in the background and opens the authentication
 * URL in a browser. When the callback intent arrives through onNewIntent, the following onResume
 * reads the verifier and exchanges it for an access token. It then stores the token and secret in
 * UserData and finishes with RESULT_OK. The static flags waitingForResult and
 * waitingForResultBeforeResume, together with isNewIntent, track which phase of the flow each
 * lifecycle call belongs to.
 */
package com.calvira.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterActivity extends CalviRaBaseActivity {

	private final String CALLBACK_URL = "oauth://calvira";
	private final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	private final String TAG = "TW4J";
	/**
	 * Set once the auth page is requested; the next onResume turns it into waitingForResult.
	 */
	static boolean waitingForResultBeforeResume = false;
	static boolean waitingForResult = false;
	Twitter twitter;
	/**
	 * Static, so the token is kept across instances of this activity within the process.
	 */
	private static RequestToken requestToken;
	private UserData userData;
	/**
	 * Set only in onNewIntent, which tells a callback delivery apart from a plain launch or
	 * resume.
	 */
	private boolean isNewIntent = false;

	

	private boolean isConnected(){
		return userData.isTWLoggedIn();
	}

	/**
	 * Clears waitingForResult and sets waitingForResultBeforeResume, so the resume right after
	 * creation does not cancel but marks a result as pending.
	 */
	private void askOAuth() {
		waitingForResult = false;
		waitingForResultBeforeResume = true;
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder
				.setOAuthConsumerKey(getString(R.string.tw_consumerkey))
				.setOAuthConsumerSecret(
						getString(R.string.tw_consumersecret));
		Configuration conf = confbuilder.build();
		twitter = new TwitterFactory(conf).getInstance();
		
		AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {



			@Override
			protected Object doInBackground(Object... params) {
				try {
					requestToken = twitter
							.getOAuthRequestToken(CALLBACK_URL);
					
					// The browser redirects to CALLBACK_URL once the user authorizes, which brings
					// the flow back to this activity.
					startActivity(new Intent(
							Intent.ACTION_VIEW, Uri
									.parse(requestToken.getAuthenticationURL())));
				} catch (TwitterException e) {
					// Clears both flags before finishing so no pending state is left behind.
					waitingForResultBeforeResume = false;
					waitingForResult = false;
					finish();
					e.printStackTrace();
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							Toast.makeText(TwitterActivity.this, "Could not launch twitter auth dialog", Toast.LENGTH_LONG).show();
							
						}
						
					});
				}
				return null;
			}

		};
		
		
		task.execute();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userData = new UserData(TwitterActivity.this);

		// A result was already pending, yet this creation did not come from a new intent, so it is
		// treated as a cancel.
		if (waitingForResult && !isNewIntent) {
			setResult(RESULT_CANCELED);
			finish();
		}
		if (!waitingForResult) {
			askOAuth();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The sequence is: askOAuth, then a first resume sets waitingForResult, then the browser
		// callback arrives through onNewIntent, then this resume handles it.
		if (waitingForResult && isNewIntent) {
			Uri uri = getIntent().getData();
			if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
				final String verifier = uri.getQueryParameter(IEXTRA_OAUTH_VERIFIER);
				
				final WeakReference<Context> reference = new WeakReference<Context>(this);

				
				AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
	
	
					@Override
					protected Object doInBackground(Object... params) {
						try {
							// Combines the request token from askOAuth with the verifier taken
							// from the redirect URI.
							AccessToken accessToken =
									twitter.getOAuthAccessToken(requestToken, verifier);
	
							// Persist the access token
							userData.setTWToken(accessToken.getToken());
							userData.setTWTokenSecret(accessToken.getTokenSecret());
							userData.setTWTokenFix(true);
	
							setResult(RESULT_OK);
							finish();
						} 
						catch (final Exception e) {
							if (e != null) {
								Log.e(TAG, "" + e.getMessage());
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										Toast.makeText(reference.get().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
										reference.clear();
									}
									
								});
								
							}
						}
						
						return null;
					}

				};
				
				task.execute();
			}

			// Cleared whether or not the URI matched, which ends the pending phase.
			waitingForResult = false;
			waitingForResultBeforeResume = false;
		}
		// Example: after the auth page opens, the user returns without authorizing. That resume
		// has waitingForResult true and isNewIntent false, so the activity finishes with
		// RESULT_CANCELED.
		if (!isNewIntent) {
			// First launch
			if (waitingForResult) {
				waitingForResult = false;
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		if (waitingForResultBeforeResume) {
			waitingForResult = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent in onResume returns the callback URI.
		setIntent(intent);
		isNewIntent = true;
	}

	@Override
	protected void onDestroy() {
		// Resets the static flags so the next launch starts a fresh flow.
		waitingForResult = false;
		waitingForResultBeforeResume = false;
		super.onDestroy();
	}
}
