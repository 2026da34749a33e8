/*
 * Drives the app's start screens under Robolectric against the test backend that TestSupport
 * starts. Each test builds an activity, fills fields, clicks or sends editor actions, and idles
 * the main looper until a finish or a toast shows the server's answer has arrived. Navigation is
 * checked through the Intent that ProfileSettingsTest.started returns for the expected activity
 * class. Session state is checked through UserData on the application context. Every test makes
 * its user with TestSupport.newName, so names on the shared backend never repeat within a run.
 */
package com.calvira.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calvira.android.hhbase.UserData.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the login screen, sign-up, forgot password, and HomeActivity's profile menu and
 * offline banner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The tests build a new UserData on this context after each step, so their asserts read
	 * whatever the screens have stored by then.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so screens that bind PlayAllService get a real binder instead of
	 * none.
	 */
	@Before
	public void hostBindsThePlayAllService() {
		TestSupport.bindServices();
	}

	/**
	 * Sets the text directly without firing key or editor events, so the tests trigger submission
	 * themselves through a click or onEditorAction.
	 */
	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * Gives null when the field shows no error, which lets callers compare it with assertEquals
	 * against an expected message or null.
	 */
	private static String error(Activity act, int id) {
		CharSequence error = ((EditText) act.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void signUpThenOptionalProfile() throws Exception {
		// Called before any screen is built, so Constants already point at the test server when
		// LoginActivity starts; the other tests get this through register or signUp.
		TestSupport.backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sign_up_button).performClick();
		Intent signUpIntent = ProfileSettingsTest.started(login, SignUpActivity.class);

		final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
		String user = TestSupport.newName("new");
		type(signUp, R.id.email, user + "@mail.example");
		type(signUp, R.id.password, "secret123");
		EditText password = (EditText) signUp.findViewById(R.id.password);
		// The first submit leaves the username empty, so the form must reject it with a field
		// error and the activity must stay open.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(signUp.getString(R.string.error_username_invalid), error(signUp, R.id.username));
		assertFalse(signUp.isFinishing());

		type(signUp, R.id.username, user);
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Sign-up talks to the server in the background, so this idles the main looper in 10 ms
		// rounds, up to 500 of them, until the activity finishes.
		TestSupport.waitFor(signUp::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		assertEquals(user, new UserData(app).getUsername());
		assertNotNull(TestSupport.backend().user(user));

		// Returning RESULT_OK for the same intent the login screen launched is what makes it go on
		// to the optional profile screen, flagged with the register extra.
		shadowOf(login).receiveResult(signUpIntent, Activity.RESULT_OK, null);
		Intent editInfo = ProfileSettingsTest.started(login, EditInfoActivity.class);
		assertTrue(editInfo.getBooleanExtra("register", false));
	}

	@Test
	public void logInAndAWrongPasswordAnsweredByTheServer() throws Exception {
		final String user = TestSupport.newName("log");
		TestSupport.register(user);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// With both fields empty, the password check reports first, on the password field.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.error_password_invalid), error(login, R.id.password));

		type(login, R.id.username, user);
		type(login, R.id.password, "wrong-password");
		login.findViewById(R.id.login_button).performClick();
		// The toast only appears once the server's rejection has come back, so the test waits for
		// it before reading its text.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Incorrect username or password", ShadowToast.getTextOfLatestToast());
		assertFalse(new UserData(app).isLoggedIn());

		type(login, R.id.password, "secret123");
		login.findViewById(R.id.login_button).performClick();
		TestSupport.waitFor(login::isFinishing);
		ProfileSettingsTest.started(login, HomeActivity.class);
		assertTrue(new UserData(app).isLoggedIn());
		assertEquals(user, new UserData(app).getUsername());

		// Logged in, the launcher goes straight on.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ProfileSettingsTest.started(again, HomeActivity.class);
	}

	@Test
	public void forgotPasswordSendsTheMail() throws Exception {
		String user = TestSupport.newName("forgot");
		TestSupport.register(user);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgot-password check reads the username field and wants an email there, so plain
		// text is refused before any request is made.
		type(login, R.id.username, "not an email");
		login.findViewById(R.id.forgot_password).performClick();
		assertEquals(login.getString(R.string.error_email_invalid), error(login, R.id.username));

		type(login, R.id.username, user + "@example.org");
		login.findViewById(R.id.forgot_password).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.forgot_password_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileMenuAboutTermsAndLogOut() throws Exception {
		final String user = TestSupport.newName("menu");
		// The token is kept to ask the server, after logout, whether the session still works.
		String token = TestSupport.signUp(user);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_profile).performClick();
		// Idles so the work posted by switching to the profile tab runs before the menu items are
		// selected.
		ShadowLooper.idleMainLooper();

		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.about));
		assertEquals("Version: 1.0", ShadowToast.getTextOfLatestToast());

		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.terms));
		Intent terms = ProfileSettingsTest.started(home, WebViewActivity.class);
		assertEquals(home.getString(R.string.terms_url), terms.getStringExtra("url"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
		// The page is the first child of the activity's content view.
		android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(home.getString(R.string.terms_url), shadowOf(page).getLastLoadedUrl());

		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.logout));
		// Lets the logout's posted work run before checking navigation and the stored session.
		ShadowLooper.idleMainLooper();
		ProfileSettingsTest.started(home, LoginActivity.class);
		assertTrue(home.isFinishing());
		assertFalse(new UserData(app).isLoggedIn());
		// The server's session ended too.
		TestSupport.waitFor(() -> !new com.calvira.android.REST.SettingController(app).getSettings(token).getResponse().isSuccess());
	}

	@Test
	public void offlineBannerFollowsConnectivity() {
		TestSupport.signUp(TestSupport.newName("net"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		View banner = home.findViewById(R.id.offline_banner);

		// No active network means offline, so the banner must show.
		shadowOf(cm).setActiveNetworkInfo(null);
		connectivityChanged(home);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// A connected Wi-Fi network must hide the banner again.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		connectivityChanged(home);
		assertEquals(View.GONE, banner.getVisibility());
	}

	/**
	 * Delivers the broadcast to the receivers HomeActivity registered, with the activity as their
	 * context, as a phone does (Robolectric would pass its base context).
	 */
	private void connectivityChanged(HomeActivity home) {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Only receivers whose filter lists the connectivity action are called, and each is called
		// directly and synchronously, so the banner's visibility can be asserted right after this
		// returns.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(intent.getAction())) {
				w.broadcastReceiver.onReceive(home, intent);
			}
		}
	}
}
