/*
 * Starts HomeActivity at once when a session is stored; otherwise it shows a login form. Login and
 * forgot-password requests run in AsyncTasks, and their results are handled on the UI thread. A
 * successful login stores the token, the username and the logged-in flag before opening the home
 * screen. Sign-up runs as a sub-activity: its success opens the profile editor with the register
 * flag, and any return from the editor leads home. Analytics events are sent for screen views,
 * failed checks and the server's answers.
 */
package com.calvira.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.RESTfulModels.ForgotPassword;
import com.calvira.android.REST.RESTfulModels.ForgotPasswordResponse;
import com.calvira.android.REST.RESTfulModels.Login;
import com.calvira.android.REST.RESTfulModels.RegisterResponse;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Helpers.ValidationHelper;
import com.calvira.android.hhbase.Helpers.ValidationHelper.Validation;
import com.calvira.android.hhbase.UserData.UserData;

/**
 * The launcher. A logged-in user goes straight on to HomeActivity; anyone else logs in with a
 * username (or email) and password, asks for a new password, or signs up. After a sign-up the
 * optional profile screen comes first.
 */
public class LoginActivity extends CalviRaBaseActivity {
	/**
	 * Request codes that tell onActivityResult which screen returned.
	 */
	private static final int SIGN_UP = 1;
	private static final int EDIT_INFO = 2;

	EditText Username;
	EditText Password;
	ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView, so the fields stay unset; goHome also finishes this
		// screen.
		if (new UserData(this).isLoggedIn()) {
			goHome();
			return;
		}
		setContentView(R.layout.activity_login);

		Username = (EditText) findViewById(R.id.username);
		Password = (EditText) findViewById(R.id.password);
		loading = (ProgressBar) findViewById(R.id.loading);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validateFields marks each bad field, and a request is sent only when both fields
				// pass.
				if (validateFields()) {
					login(Username.getText().toString(), Password.getText().toString());
				}
			}
		});
		findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.trackEvent(LoginActivity.this, EventFactory.forgotPasswordScreenViewedEvent(LoginActivity.this));
				// The first field's text is sent as the email, so it must pass the email check
				// inside forgotPassword.
				forgotPassword(Username.getText().toString());
			}
		});
		findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Its result comes back in onActivityResult under SIGN_UP.
				startActivityForResult(new Intent(LoginActivity.this, SignUpActivity.class), SIGN_UP);
			}
		});
		AnalyticsHelper.trackEvent(this, EventFactory.landingScreenViewedEvent(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.trackEvent(this, EventFactory.logInScreenViewedEvent(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled sign-up leaves the user on the login form.
		if (requestCode == SIGN_UP && resultCode == RESULT_OK) {
			startActivityForResult(new Intent(this, EditInfoActivity.class).putExtra("register", true), EDIT_INFO);
		} else if (requestCode == EDIT_INFO) {
			goHome();
		}
	}

	private void goHome() {
		startActivity(new Intent(this, HomeActivity.class));
		// Finishing keeps Back on the home screen from returning to the login form.
		finish();
	}

	private void login(final String username, final String password) {
		loading.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, RegisterResponse>() {
			@Override
			protected RegisterResponse doInBackground(Void... params) {
				Login login = new Login();
				login.setUsername(username);
				login.setPassword(password);
				// LoginUser blocks, so it runs on the task's background thread.
				return new AuthController().LoginUser(login);
			}

			@Override
			protected void onPostExecute(RegisterResponse res) {
				// The spinner is hidden first, whatever the outcome.
				loading.setVisibility(View.INVISIBLE);
				if (res.getResponse().isSuccess()) {
					// Stored as SignUpActivity stores a new session.
					UserData userdata = new UserData(LoginActivity.this);
					userdata.setAccessToken(res.getData().getAccessToken());
					userdata.setUsername(res.getData().getUser().getUsername());
					userdata.setLoggedIn(true);
					AnalyticsHelper.trackEvent(LoginActivity.this, EventFactory.loggedInEvent(LoginActivity.this));
					goHome();
				} else {
					AnalyticsHelper.trackEvent(LoginActivity.this, EventFactory.errorLoginVerificationServerEvent(LoginActivity.this));
					// Shows the error text the server sent back.
					Toast.makeText(LoginActivity.this, res.getResponse().getError(), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	private void forgotPassword(final String email) {
		// Any result other than OK stops here, not only INVALID, which is stricter than the checks
		// in validateFields.
		if (ValidationHelper.isValidEmail(email) != Validation.OK) {
			AnalyticsHelper.trackEvent(this, EventFactory.errorForgotPasswordVerificationEvent(this));
			Username.setError(getString(R.string.error_email_invalid));
			return;
		}
		new AsyncTask<Void, Void, ForgotPasswordResponse>() {
			@Override
			protected ForgotPasswordResponse doInBackground(Void... params) {
				ForgotPassword forgot = new ForgotPassword();
				forgot.setEmail(email);
				return new AuthController().ForgotPassword(forgot);
			}

			@Override
			protected void onPostExecute(ForgotPasswordResponse res) {
				if (res.getResponse().isSuccess()) {
					AnalyticsHelper.trackEvent(LoginActivity.this, EventFactory.forgotPasswordEvent(LoginActivity.this));
					Toast.makeText(LoginActivity.this, R.string.forgot_password_sent, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, res.getResponse().getError(), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	private boolean validateFields() {
		// Clears earlier errors, so only the failures of this attempt are shown.
		Username.setError(null);
		Password.setError(null);
		// Both checks always run, so both fields can show their errors at once.
		boolean valid = true;
		// The first field takes a username or an email.
		if (ValidationHelper.isValidUsername(Username.getText()) == Validation.INVALID
				&& ValidationHelper.isValidEmail(Username.getText()) == Validation.INVALID) {
			Username.setError(getString(R.string.error_username_invalid));
			valid = false;
		}
		// Only INVALID fails here; any other Validation result lets the password through.
		if (ValidationHelper.isValidPassword(Password.getText()) == Validation.INVALID) {
			Password.setError(getString(R.string.error_password_invalid));
			valid = false;
		}
		if (!valid) {
			// One event per failed attempt, however many fields failed.
			AnalyticsHelper.trackEvent(this, EventFactory.errorLoginVerificationEvent(this));
		}
		return valid;
	}
}
