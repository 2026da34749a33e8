/*
 * Bridges Facebook SDK login and a Twitter login screen to a host Activity or Fragment, reporting
 * whether each network is switched on through the ShareInterface callbacks and saving login and
 * last-choice flags through UserData. The host must call one of the onCreate overloads first,
 * since every other method uses the activity, UserData, UiLifecycleHelper or LoginButton set up
 * there, and it must forward its lifecycle calls and activity results. Facebook session changes
 * arrive through callback into onSessionStateChange. Twitter login results arrive as a broadcast
 * to twReceiver, which twitterListener registers just before launching the login screen.
 */
package com.calvira.android.hhbase.Helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.calvira.android.hhbase.TwitterConnexion;
import com.calvira.android.hhbase.UserData.UserData;
import com.twitter.sdk.android.Twitter;

import java.util.Arrays;

public class ShareHelper {

	private Activity act;
	private Fragment fragment;
	/**
	 * Both flags start from the last saved UserData states in onCreate and are pushed to the
	 * interface by onCreateView.
	 */
	public boolean isFacebookShare = false;
	public boolean isTwitterShare = false;
	public String TAG = "defaultTag";

	private static final int TWINTENT = 4526;
	/**
	 * Request code used when launching TwitterConnexion for a result.
	 */
	private final int TWITTER_LOGIN = 0;
	/**
	 * Set only when a Facebook click falls through to the LoginButton, so that the next opened
	 * session switches Facebook on instead of only recording the login.
	 */
	private boolean TRYING_FB = false;
	protected UserData data;

	/**
	 * Static, so it is shared by every instance; it tells onDestroy whether twReceiver still needs
	 * unregistering.
	 */
	private static boolean isRegistered = false;
	private UiLifecycleHelper uiHelper;
	/**
	 * Created in code and clicked programmatically by facebookListener to start Facebook login
	 * with publish permissions.
	 */
	private LoginButton fbLogin;

	private ShareInterface shareInterface;

	public interface ShareInterface {
		public void activateFacebook(boolean isActive);

		public void activateTwitter(boolean isActive);
	}

	public ShareHelper() {
	}

	public void onCreate(@NonNull Activity activity, @NonNull ShareInterface shareCallbacks, Bundle savedInstanceState) {
		act = activity;
		shareInterface = shareCallbacks;

		data = new UserData(getActivity());

		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

		isRegistered = false;

		fbLogin = new LoginButton(getActivity());
		fbLogin.setPublishPermissions(Arrays.asList("publish_actions"));

		isFacebookShare = data.isLastFBState();
		isTwitterShare = data.isLastTWState();
	}

	/**
	 * The activity is taken from the fragment, so the fragment must already be attached;
	 * setFragment makes the login result return to that fragment.
	 */
	public void onCreate(@NonNull Fragment fragment, @NonNull ShareInterface shareCallbacks, Bundle savedInstanceState) {
		this.fragment = fragment;
		act = fragment.getActivity();
		shareInterface = shareCallbacks;

		fbLogin = new LoginButton(getActivity());
		fbLogin.setFragment(fragment);
		fbLogin.setPublishPermissions(Arrays.asList("publish_actions"));

		data = new UserData(getActivity());

		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

		isRegistered = false;
		isFacebookShare = data.isLastFBState();
		isTwitterShare = data.isLastTWState();
	}

	public Activity getActivity() {
		return act;
	}

	private void setFacebookPermissions() {
		fbLogin.setPublishPermissions(Arrays.asList("publish_actions", "user_friends"));
	}

	/**
	 * An open session marks the user as logged in and switches Facebook on only when TRYING_FB
	 * shows a login the user started. A null or not-opened session switches Facebook off and
	 * clears the login flag.
	 */
	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.d(TAG, "onSessionStateChange");

		if (session != null && session.isOpened()) {
			// Que faire quand l'utilisateur est connecte

			Log.i(TAG, "Logged in...");
			data.setFBLoggedIn(true);

			if (TRYING_FB) // l'utilisateur se connecte et ne l'etait pas, l'activer si la session a bien eu lieu
			{
				shareInterface.activateFacebook(true);

				data.setFBLoggedIn(true);
				TRYING_FB = false;
			}

		} else {
			// bouton deactive lorsque l'utilisateur est deco...
			Log.i(TAG, "Logged out...");

			shareInterface.activateFacebook(false);
			data.setFBLoggedIn(false);
		}

	}

	/**
	 * Call after the host views exist, since the callbacks update them with the restored share
	 * flags.
	 */
	public void onCreateView() {
		shareInterface.activateFacebook(isFacebookShare);
		shareInterface.activateTwitter(isTwitterShare);

	}

	public void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, hence the
	 * check on isRegistered.
	 */
	public void onDestroy() {
		uiHelper.onDestroy();
		if (isRegistered) {
			getActivity().unregisterReceiver(twReceiver);
			isRegistered = false;
		}
	}

	public void onPause() {
		uiHelper.onPause();
	}

	/**
	 * Every result goes to UiLifecycleHelper without filtering by request code, including the one
	 * from the Twitter login screen.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The token-fix flag is consumed once: it is reset to false and Twitter is switched on. The
	 * null check covers a call made before either onCreate.
	 */
	public void onResume() {
		uiHelper.onResume();
		if (data != null && data.getTWTokenFix()) {
			data.setTWTokenFix(false);
			shareInterface.activateTwitter(true);
		}
	}

	public Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Reads the boolean extra "tw", defaulting to false, applies it on the UI thread, then
	 * unregisters itself so each registration handles one broadcast.
	 */
	public BroadcastReceiver twReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final boolean tw = intent.getBooleanExtra("tw", false);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					shareInterface.activateTwitter(tw);
				}
			});

			// Only listen once!
			getActivity().unregisterReceiver(twReceiver);
			isRegistered = false;
		}
	};

	public void performTwitterClick(View v) {
		twitterListener.onClick(v);
	}

	public void performFacebookClick(View v) {
		facebookListener.onClick(v);
	}

	/**
	 * Without a saved Twitter login or an active Twitter session, it opens the login screen and
	 * waits for the broadcast; otherwise it reapplies the saved state.
	 */
	public View.OnClickListener twitterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!data.isTWLoggedIn() || Twitter.getSessionManager().getActiveSession() == null) {
				if (fragment != null) {
					// From a fragment the result goes to that fragment's onActivityResult, not to
					// the activity's.
					Intent twitter = new Intent(act.getApplicationContext(), TwitterConnexion.class);
					fragment.startActivityForResult(twitter, TWITTER_LOGIN);
				} else {
					Intent twitter = new Intent(act, TwitterConnexion.class);
					act.startActivityForResult(twitter, TWITTER_LOGIN);
				}

				// listener pour le resultat de la connexion twitter
				getActivity().registerReceiver(twReceiver, new IntentFilter("com.calvira.android.TwitterSuccess"));
				isRegistered = true;

			} else {				
				// The last state is read and written back unchanged, so this click reapplies the
				// state instead of toggling it.
				isTwitterShare = data.isLastTWState();
				shareInterface.activateTwitter(isTwitterShare);
				data.setLastTWState(isTwitterShare);
			}
		}
	};

	/**
	 * When UserData says the user is logged in, it asks for the user_friends read permission if an
	 * open session lacks it, then switches Facebook on and saves that choice. Otherwise it clicks
	 * the LoginButton and relies on onSessionStateChange to switch Facebook on once login
	 * succeeds.
	 */
	public View.OnClickListener facebookListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (data.isFBLoggedIn()) {
				Session session = Session.getActiveSession();
				if (!session.isPermissionGranted("user_friends") && session.isOpened()) {
					try {
						session.requestNewReadPermissions(new Session.NewPermissionsRequest(getActivity(),"user_friends"));
					} catch (UnsupportedOperationException s) {
						Log.e(TAG, s.getMessage());
					}
				}

				shareInterface.activateFacebook(true);
				data.setLastFBState(true);

			} else {
				fbLogin.performClick();
				TRYING_FB = true;
			}
		}
	};
}
