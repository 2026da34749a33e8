/*
 * Shows a dialog where the user writes or confirms a comment, with a live count against 120
 * characters, and picks whether to share it to Facebook and Twitter. It then hands the text, the
 * share flags and the post and user ids back to the hosting activity. The newInstance factories
 * pack arguments into a Bundle that onCreate unpacks, and onCreateView builds the views and share
 * toggles, whose last chosen states persist through UserData. Facebook login runs through a
 * UiLifecycleHelper that every lifecycle callback forwards to. Upload progress arrives through
 * UploadSoundListener and shows and enables the send button.
 */
package com.calvira.android.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.Interfaces.UploadSoundListener;
import com.calvira.android.R;
import com.calvira.android.TwitterActivity;
import com.calvira.android.hhbase.UserData.UserData;

import java.util.Arrays;

public class TextFragment extends DialogFragment implements UploadSoundListener {

	/**
	 * The hosting activity must implement this, because onSendClicked and onCancelClicked cast
	 * getActivity() to it, so any other host throws ClassCastException.
	 */
	public interface CommentDialogListener {
        void onFinishedDialog(int resultCode, Bundle result);
	}
	
	private static final String TAG = "TextFragment";
	private String defaultText = "";
	private ImageButton twitter_share, facebook_share;
	private Button ok;
	private Button cancel;
	private ProgressBar sendLoad;
	private TextView charactersLeft;
	private EditText commentText;
	/**
	 * isTryingFB marks a login started from the share button, so onSessionStateChange knows to
	 * switch sharing on; isSetting turns the dialog into share settings only.
	 */
	private boolean isFacebookShare = false, isTwitterShare = false, isRepost = false, isTryingFB = false, isSetting = false;
	private LoginButton fbLogin;

	private UiLifecycleHelper uiHelper;
	private UserData userData;
	/**
	 * Request code for TwitterActivity, matched in onActivityResult to switch Twitter sharing on
	 * after a successful login.
	 */
	private static final int TWINTENT = 4526;
	private String userid, postid;

	/**
	 * postid and userid are stored only when non-null; onCreate reads missing keys as null, so
	 * both paths give the same result.
	 */
	public static TextFragment newInstance(String defaultText, boolean isRepost, String postid, String userid) {
		TextFragment f = new TextFragment();
		Bundle args = new Bundle();
		args.putString("defaultText", defaultText);
		args.putBoolean("repost", isRepost);
		if (postid != null) {
			args.putString("postid", postid);
		}
		if (userid != null) {
			args.putString("userid", userid);
		}
		f.setArguments(args);
		return f;
	}

	/**
	 * The form the post rows call; the row's message banner name is not used by the dialog.
	 */
	public static TextFragment newInstance(String defaultText, boolean isRepost, String postid, String userid, String messageScreenName) {
		return newInstance(defaultText, isRepost, postid, userid);
	}
	
	/**
	 * Settings variant: only isSetting is stored, so onCreate reads defaultText, postid and userid
	 * as null and repost as false.
	 */
	public static TextFragment newInstance(boolean isSetting){
		TextFragment f = new TextFragment();
		Bundle args = new Bundle();
		args.putBoolean("isSetting", isSetting);
		f.setArguments(args);
		return f;
	}

	/**
	 * The call can come off the UI thread, hence runOnUiThread; it is ignored while the dialog is
	 * not visible.
	 */
	@Override
	public void onSoundReady() {
		if (isVisible()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sendLoad.setVisibility(View.INVISIBLE);
					ok.setVisibility(View.VISIBLE);
					ok.setEnabled(true);

				}
			});
		}
	}

	@Override
	public void onSoundFailed() {
		if (isVisible()) {
			dismiss();
		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * An opened session records the login, and if the share button started it, also turns sharing
	 * on and saves that choice. A closed session records the logout, and other states change
	 * nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		UserData data = new UserData(getActivity());

		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
			data.setFBLoggedIn(true);
			if (isTryingFB) {
				facebook_share.setImageDrawable(getResources().getDrawable(R.drawable.recordsharefacebookactive));
				isFacebookShare = true;
				data.setLastFBState(true);
				isTryingFB = false;
			}
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
			data.setFBLoggedIn(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This field is kept for onResume and onActivityResult; the click handlers use their own
		// UserData created in onCreateView.
		userData = new UserData(getActivity());
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		// The helper must receive onCreate before the later resume, pause, result and save calls
		// forwarded to it.
		uiHelper.onCreate(savedInstanceState);

		// Expects the arguments Bundle set by one of the newInstance factories.
		defaultText = getArguments().getString("defaultText", null);
		isRepost = getArguments().getBoolean("repost", false);
		userid = getArguments().getString("userid", null);
		postid = getArguments().getString("postid", null);
		isSetting = getArguments().getBoolean("isSetting", false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_text, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		cancel = (Button) v.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelClicked();
			}
		});

		ok = (Button) v.findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSendClicked();
			}
		});
		fbLogin = (LoginButton) v.findViewById(R.id.authButton);
		// Binding the login button to this fragment routes its result to onActivityResult, which
		// hands it to uiHelper.
		fbLogin.setFragment(this);
		fbLogin.setPublishPermissions(Arrays.asList("publish_actions"));

		commentText = (EditText) v.findViewById(R.id.comment_text);

		sendLoad = (ProgressBar) v.findViewById(R.id.loading);

		charactersLeft = (TextView) v.findViewById(R.id.characters_left);
		charactersLeft.setText("120");

		commentText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shows the characters remaining and can go negative: 125 typed characters show
				// -5.
				charactersLeft.setText((120 - s.length()) + "");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Set after the watcher is attached so the counter reflects the default text; a
		// 20-character default shows 100.
		commentText.setText(defaultText);

		// SHARE TO FACEBOOK
		facebook_share = (ImageButton) v.findViewById(R.id.facebook_share);
		final UserData data = new UserData(getActivity());
		// Both toggles start from the last saved choice, not from a fixed default.
		isFacebookShare = data.isLastFBState();
		facebook_share.setImageDrawable(isFacebookShare ? getResources().getDrawable(R.drawable.recordsharefacebookactive) : getResources().getDrawable(R.drawable.recordsharefacebook));
		facebook_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When logged in, a tap flips the share flag and saves it; otherwise it starts the
				// Facebook login and sets isTryingFB so the session callback enables sharing on
				// success.
				if (data.isFBLoggedIn()) {
					if (!isFacebookShare) {
						isFacebookShare = true;
						facebook_share.setImageDrawable(getResources().getDrawable(R.drawable.recordsharefacebookactive));
					} else {
						isFacebookShare = false;
						facebook_share.setImageDrawable(getResources().getDrawable(R.drawable.recordsharefacebook));
					}
					data.setLastFBState(isFacebookShare);
				} else {
					fbLogin.performClick();
					isTryingFB = true;
				}
			}
		});

		// SHARE TO TWITTER
		isTwitterShare = data.isLastTWState();
		twitter_share = (ImageButton) v.findViewById(R.id.twitter_share);
		twitter_share.setImageDrawable(isTwitterShare ? getResources().getDrawable(R.drawable.recordsharetwitteractive) : getResources().getDrawable(R.drawable.recordsharetwitter));
		twitter_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When not logged in, TwitterActivity is opened and the flag is set only on its
				// RESULT_OK; otherwise a tap flips and saves the flag.
				if (!data.isTWLoggedIn()) {
					Intent i = new Intent(getActivity(), TwitterActivity.class);
					startActivityForResult(i, TWINTENT);
				} else {
					if (!isTwitterShare) {
						isTwitterShare = true;
						twitter_share.setImageDrawable(getResources().getDrawable(R.drawable.recordsharetwitteractive));
					} else {
						isTwitterShare = false;
						twitter_share.setImageDrawable(getResources().getDrawable(R.drawable.recordsharetwitter));
					}
					data.setLastTWState(isTwitterShare);
				}
			}
		});

		// Settings mode hides the text box, counter, spinner and both buttons, leaving the two
		// share toggles.
		if(isSetting){
			cancel.setVisibility(View.INVISIBLE);
			ok.setVisibility(View.INVISIBLE);
			sendLoad.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
			charactersLeft.setVisibility(View.GONE);
		}
		
		// A repost keeps the given text fixed and enables sending at once, without waiting for
		// onSoundReady.
		if (isRepost) {
			commentText.setEnabled(false);
			sendLoad.setVisibility(View.INVISIBLE);
			ok.setVisibility(View.VISIBLE);
			ok.setEnabled(true);
		}
		return v;
	}

	/**
	 * The listener receives keys comment, facebook, twitter, userid and postid; userid and postid
	 * may be null.
	 */
	public void onSendClicked() {

		// Passes the entered data to the listener and closes the dialog

		Bundle b = new Bundle();
		b.putString("comment", commentText.getText().toString());
		b.putBoolean("facebook", isFacebookShare);
		b.putBoolean("twitter", isTwitterShare);
		b.putString("userid", userid);
		b.putString("postid", postid);
		((CommentDialogListener) getActivity()).onFinishedDialog(Activity.RESULT_OK, b);
		getDialog().dismiss();
	}

	public void onCancelClicked() {
		((CommentDialogListener) getActivity()).onFinishedDialog(Activity.RESULT_CANCELED, null);
		getDialog().dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();

		if (userData != null) {
			// The token flag is consumed once: cleared here, then Twitter sharing is switched on
			// and saved.
			if (userData.getTWTokenFix()) {
				userData.setTWTokenFix(false);
				isTwitterShare = true;
				userData.setLastTWState(true);
				twitter_share.setImageDrawable(getResources().getDrawable(R.drawable.recordsharetwitteractive));
			}
		}

		// Analytics screen view event
		if(isSetting){
			AnalyticsHelper.trackEvent(getActivity(), EventFactory.shareSettingsScreenViewedEvent(getActivity()));
		}else if (isRepost) {
			AnalyticsHelper.trackEvent(getActivity(), EventFactory.repostScreenViewedEvent(getActivity()));
		} else if(getArguments().containsKey("defaultText") && !getArguments().getString("defaultText").equals("")){
			AnalyticsHelper.trackEvent(getActivity(), EventFactory.postShareScreenViewedEvent(getActivity()));
		} else {
			AnalyticsHelper.trackEvent(getActivity(), EventFactory.postShareScreenViewedEvent(getActivity()));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first so Facebook login results reach the session callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);

		// Only a successful TwitterActivity result changes state; a cancelled login leaves the
		// toggle as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TWINTENT:
				isTwitterShare = true;
				userData.setLastTWState(true);
				twitter_share.setImageDrawable(getResources().getDrawable(R.drawable.recordsharetwitteractive));

				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwarding pause, destroy and save keeps the Facebook session tracking in step with this
		// fragment.
		uiHelper.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

}
