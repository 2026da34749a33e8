/*
 * Shows a registration form with username, email and password fields and a disclaimer whose HTML
 * links can be tapped. Pressing the keyboard's done action in the password field validates all
 * three fields. If they pass, it locks the inputs, shows a spinner and sends the registration
 * request on a background task. On success the returned access token and username go into
 * UserData, the user is marked logged in and the activity finishes with RESULT_OK. On failure the
 * inputs are unlocked again and the server's error text appears in a toast.
 */
package com.calvira.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Helpers.ValidationHelper;
import com.calvira.android.hhbase.Helpers.ValidationHelper.Validation;
import com.calvira.android.MovementMethods.CalviRaLinkMovementMethod;
import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.RESTfulModels.Register;
import com.calvira.android.REST.RESTfulModels.RegisterResponse;
import com.calvira.android.hhbase.UserData.UserData;

public class SignUpActivity extends CalviRaBaseActivity  {
	EditText Username;
	EditText Password;
	EditText Email;
	TextView disclaimer;
	ProgressBar loading;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation, so coming back to this screen is
		// counted as another view.
		AnalyticsHelper.trackEvent(this, EventFactory.signUpScreenViewedEvent(this));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		
		// Get UI
		Username = (EditText) findViewById(R.id.username);
		Password = (EditText) findViewById(R.id.password);
		Email = (EditText) findViewById(R.id.email);
		disclaimer = (TextView) findViewById(R.id.register_disclaimer);
		loading = (ProgressBar) findViewById(R.id.loading);
		
		// Set the Text
		disclaimer.setText(Html.fromHtml(getString(R.string.register_disclamer_small)));
		// The disclaimer text is HTML, and its anchors only respond to taps once a link movement
		// method is set.
		disclaimer.setMovementMethod( CalviRaLinkMovementMethod.getInstance());
		
		// Listeners
		Password.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the done action starts a submission, and only after validateFields passes.
				// Returning false in every other case leaves the event unconsumed, so default
				// handling goes ahead.
				if(actionId == EditorInfo.IME_ACTION_DONE
						&&validateFields())
				{
					// Disabling the fields stops the user from editing the values that the
					// background task is about to read from them.
					SignUpActivity.this.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							Username.setEnabled(false);
							Password.setEnabled(false);
							Email.setEnabled(false);
							loading.setVisibility(View.VISIBLE);
						}
					});
					
					// The request runs off the UI thread. The task always returns null, so every
					// follow-up step happens inside doInBackground itself.
					AsyncTask<Object, Void, RegisterResponse> task = new AsyncTask<Object, Void, RegisterResponse>(){

						@Override
						protected RegisterResponse doInBackground(
								Object... params) {
							Register reg = new Register();
							reg.setUsername(Username.getText().toString());
							reg.setEmail(Email.getText().toString());
							reg.setPassword(Password.getText().toString());
							
							final AuthController auth = new AuthController();

							final RegisterResponse regres = auth.RegisterUser(reg);
							
							// On success the session is stored in UserData before the activity
							// finishes, so the caller sees a logged-in user along with RESULT_OK.
							if(regres.getResponse().isSuccess())
							{
								UserData userdata = new UserData(SignUpActivity.this);
								userdata.setAccessToken(regres.getData().getAccessToken());
								userdata.setUsername(regres.getData().getUser().getUsername());
								userdata.setLoggedIn(true);
								setResult(RESULT_OK);
								SignUpActivity.this.finish();
							}
							else
							{
								// This code runs on the background thread, so the failure UI
								// changes (unlocking fields, the toast, hiding the spinner) are
								// posted to the UI thread.
								SignUpActivity.this.runOnUiThread(new Runnable(){

									@Override
									public void run() {
										Username.setEnabled(true);
										Password.setEnabled(true);
										Email.setEnabled(true);
										Toast.makeText(SignUpActivity.this, regres.getResponse().getError(), Toast.LENGTH_LONG).show();
										loading.setVisibility(View.INVISIBLE);
									}
									
								});
							}
							
							return null;
						}
						
					};
					
					task.execute();
					
					// Returning true consumes the done action so the keyboard takes no further
					// default action.
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Clears old errors and then validates each field through ValidationHelper. Every failing
	 * field gets its own message, so all problems show at once. Returns true only when all three
	 * results are OK. For example, a SHORT username, an OK email and a LONG password give the
	 * username its short message and the password its long message, and the method returns false.
	 */
	private boolean validateFields()
	{
		Username.setError(null);
		Email.setError(null);
		Password.setError(null);

		Validation Usernameresult = ValidationHelper.isValidUsername(Username.getText());
		Validation Emailresult = ValidationHelper.isValidEmail(Email.getText());
		Validation Passwordresult = ValidationHelper.isValidPassword(Password.getText());
		
		if(Usernameresult == Validation.OK && Emailresult == Validation.OK && Passwordresult == Validation.OK)
		{
			return true;
		}

		String errUsername= null;
		String errEmail= null;
		String errPassword= null;
		
		// An OK result matches no case, so the error stays null and the field keeps the cleared
		// state.
		switch(Usernameresult){
			case INVALID: 
				errUsername = getString(R.string.error_username_invalid);
				break;
			case SHORT:
				errUsername = getString(R.string.error_username_short);
				break;
			case LONG:
				errUsername = getString(R.string.error_username_long);
				break;
		}
		
		if(errUsername != null)
			Username.setError(errUsername);
		
		// Email has a message only for INVALID.
		switch(Emailresult){
			case INVALID:
				errEmail = getString(R.string.error_email_invalid);
				break;
		}
		
		if(errEmail != null)
			Email.setError(errEmail);
		
		switch(Passwordresult){
			case INVALID: 
				errPassword = getString(R.string.error_password_invalid);
				break;
			case SHORT:
				errPassword = getString(R.string.error_password_short);
				break;
			case LONG:
				errPassword = getString(R.string.error_password_long);
				break;
		}
		
		if(errPassword != null)
			Password.setError(errPassword);
		
		return false;
	}

}
