/*
 * Robolectric tests for the profile flows: the optional profile screen after sign-up, editing the
 * profile, changing the password, notification and newsletter settings, share settings and
 * feedback. Each test signs a user up through TestSupport, builds the screen, drives its views or
 * toolbar menu, and then checks the server's copy of the user through TestSupport.backend() or the
 * locally stored UserData. The static helpers started and fragment wait for a screen the app
 * starts and find a shown fragment, and pickPhoto runs the whole gallery, crop and upload path.
 * Most checks poll with waitFor, since the app's requests finish after the click that starts them.
 */
package com.calvira.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.camera.CropImage;
import com.calvira.android.Fragments.EditInfoDialogFragment;
import com.calvira.android.Fragments.ProfileFragment;
import com.calvira.android.Fragments.TextFragment;
import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.FeedbackController;
import com.calvira.android.REST.RESTfulModels.FeedbackRequest;
import com.calvira.android.REST.RESTfulModels.Login;
import com.calvira.android.hhbase.UserData.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

	/**
	 * UserData built on this context reads the same stored session the app's screens write.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Idles the main looper first so any posted work has run before the toolbar menu item is
	 * looked up and performed.
	 */
	private static void clickMenu(Activity act, int toolbar, int item) {
		shadowOf(Looper.getMainLooper()).idle();
		((Toolbar) act.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * The server keeps settings as a map of key to number; returning int unboxes it, so a key
	 * absent from the map ends in a NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private static int setting(String user, String key) {
		return ((Map<String, Integer>) TestSupport.backend().user(user).get("settings")).get(key);
	}

	/** The next start of this screen, once the app has made it. */
	static Intent started(final Activity from, final Class<?> screen) throws Exception {
		// A one-element array lets the lambda hand its match back to this method.
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			// Drains every started activity recorded so far, discarding those for other screens,
			// until one for the wanted class turns up; later polls continue with newer starts.
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static <T> T fragment(android.support.v4.app.FragmentActivity act, Class<T> type) {
		// Idling first commits pending fragment transactions; the first fragment of the type is
		// returned, otherwise an AssertionError names the missing type.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** A photo from the gallery goes through the compression and the crop, then is uploaded. */
	private void pickPhoto(EditInfoActivity act, final String user) throws Exception {
		act.findViewById(R.id.user_image).performClick();
		// Item index 1 of the photo-source dialog is the choice that starts the activity read as
		// the gallery on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(act).getNextStartedActivity();
		// An 800 by 600 solid blue photo is encoded as JPEG at quality 90 and served for the
		// picked URI.
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The supplier builds a new stream on every call, so the app can open the picked image
		// more than once.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		// Returning the picked URI makes the app process the photo and start CropImage, which
		// started waits for.
		shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = started(act, CropImage.class);
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// CropImage finishes during setup; its result code and data are handed back to the profile
		// screen as the crop result.
		shadowOf(act).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The upload counts as done once the server's user has an imageBackUrl.
		TestSupport.waitFor(() -> TestSupport.backend().user(user).get("imageBackUrl") != null);
	}

	@Test
	public void optionalProfileAfterSignUpSavesNamesLanguageAndPhotoOrIsSkipped() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.sign_up_button).performClick();
		Intent signUp = shadowOf(login.get()).getNextStartedActivity();
		final String user = TestSupport.newName("opt");
		TestSupport.signUp(user);
		// Reports the sign-up screen as finished OK with no data, after signUp has already created
		// the account.
		shadowOf(login.get()).receiveResult(signUp, Activity.RESULT_OK, null);
		Intent register = started(login.get(), EditInfoActivity.class);
		assertTrue(register.getBooleanExtra("register", false));

		// Skipped: the screen closes and sends nothing.
		EditInfoActivity skipped = Robolectric.buildActivity(EditInfoActivity.class, register).setup().get();
		// With nothing entered, next is expected to act as skip.
		clickMenu(skipped, R.id.toolbar_edit_info, R.id.next);
		// The sleep and idle let delayed posted work run before the screen's finish and result are
		// checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(skipped.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(skipped).getResultCode());

		final EditInfoActivity act = Robolectric.buildActivity(EditInfoActivity.class, register).setup().get();
		pickPhoto(act, user);
		Bitmap uploaded = BitmapFactory.decodeStream(new URL((String) TestSupport.backend().user(user).get("imageUrl")).openStream());
		// The 800-pixel-wide photo is expected to come back 300 pixels wide after the compression
		// and the crop.
		assertEquals(300, uploaded.getWidth());

		type(act, R.id.first_name, "Ann");
		type(act, R.id.last_name, "Lee");
		((Spinner) act.findViewById(R.id.language)).setSelection(1);
		clickMenu(act, R.id.toolbar_edit_info, R.id.next);
		TestSupport.waitFor(act::isFinishing);
		Map<String, Object> saved = TestSupport.backend().user(user);
		assertEquals("Ann", saved.get("firstName"));
		assertEquals("Lee", saved.get("lastName"));
		assertEquals("es", saved.get("postsLanguage"));
		assertEquals("es", new UserData(app).getLanguage());

		// Handing the profile screen's result back to LoginActivity leads it on to HomeActivity.
		shadowOf(login.get()).receiveResult(register, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		started(login.get(), HomeActivity.class);
	}

	@Test
	public void photoUploadedAfterSignUpThenSkippedAsksForAReload() throws Exception {
		String user = TestSupport.newName("pic");
		TestSupport.signUp(user);
		// Opens the optional profile screen directly with register set, without going through
		// LoginActivity.
		final EditInfoActivity act = Robolectric.buildActivity(EditInfoActivity.class, new Intent(app, EditInfoActivity.class).putExtra("register", true)).setup().get();
		pickPhoto(act, user);
		// The progress bar hides once the upload finishes; next is clicked only then.
		TestSupport.waitFor(() -> act.findViewById(R.id.user_progressBar).getVisibility() == View.GONE);
		clickMenu(act, R.id.toolbar_edit_info, R.id.next);
		// Although no name was typed, the uploaded photo makes next finish with RESULT_OK and a
		// "reload" extra of "ok" rather than cancel.
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("ok", shadowOf(act).getResultIntent().getStringExtra("reload"));
	}

	@Test
	public void editProfileAloneSavesTheChangedFields() throws Exception {
		String user = TestSupport.newName("edit");
		TestSupport.signUp(user);
		// With no extras the screen is in plain edit mode.
		EditInfoActivity act = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		type(act, R.id.first_name, "Bea");
		type(act, R.id.email, "bea@mail.example");
		clickMenu(act, R.id.toolbar_edit_info, R.id.next);
		TestSupport.waitFor(act::isFinishing);
		assertEquals("Bea", TestSupport.backend().user(user).get("firstName"));
		assertEquals("bea@mail.example", TestSupport.backend().user(user).get("email"));
		assertEquals("Bea", new UserData(app).getFirstName());
		// A saved edit also returns "reload" set to "ok".
		assertEquals("ok", shadowOf(act).getResultIntent().getStringExtra("reload"));
	}

	@Test
	public void editProfileSurvivesBeingRecreatedWithATypedLastName() throws Exception {
		TestSupport.signUp(TestSupport.newName("turn"));
		ActivityController<EditInfoActivity> edit = Robolectric.buildActivity(EditInfoActivity.class).setup();
		type(edit.get(), R.id.last_name, "Lee");
		// recreate destroys and rebuilds the activity, so the typed last name must come back
		// through saved state.
		edit.recreate();
		assertEquals("Lee", ((EditText) edit.get().findViewById(R.id.last_name)).getText().toString());
	}

	@Test
	public void profileDialogAfterSignUpStaysSkipUntilSomethingIsChosen() {
		TestSupport.signUp(TestSupport.newName("dlg"));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		EditInfoDialogFragment dialog = EditInfoDialogFragment.newInstance(true);
		dialog.show(host.getSupportFragmentManager(), "edit");
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog opened for a new sign-up labels its button with the skip string while nothing
		// has been chosen.
		assertEquals(host.getString(R.string.skip), ((Button) dialog.getDialog().findViewById(R.id.ok_button)).getText().toString());
	}

	@Test
	public void changePasswordReplacesTheTokenAndTheOldPasswordIsRefused() throws Exception {
		String user = TestSupport.newName("pass");
		TestSupport.signUp(user);
		UserData data = new UserData(app);
		String oldToken = data.getAccessToken();
		// The "pass" extra opens the screen in password mode.
		EditInfoActivity act = Robolectric.buildActivity(EditInfoActivity.class, new Intent(app, EditInfoActivity.class).putExtra("pass", true)).setup().get();
		// secret123 is typed as the current password; the closing assertions show the server
		// refuses it once it has been changed.
		type(act, R.id.password, "secret123");
		type(act, R.id.new_password, "better22");
		// better22 and better23 differ, so next only sets an error on the confirm field and the
		// screen stays open.
		type(act, R.id.confirm_password, "better23");
		clickMenu(act, R.id.toolbar_edit_info, R.id.next);
		assertEquals(act.getString(R.string.edit_pass_no_match), ((EditText) act.findViewById(R.id.confirm_password)).getError().toString());

		type(act, R.id.confirm_password, "better22");
		clickMenu(act, R.id.toolbar_edit_info, R.id.next);
		TestSupport.waitFor(act::isFinishing);
		// A successful change stores a new access token in UserData.
		assertNotEquals(oldToken, data.getAccessToken());
		assertTrue(login(user, "better22"));
		assertFalse(login(user, "secret123"));
	}

	/**
	 * Logs in straight through AuthController and reports whether the server accepted the
	 * credentials.
	 */
	private static boolean login(String user, String password) {
		Login login = new Login();
		login.setUsername(user);
		login.setPassword(password);
		return new AuthController().LoginUser(login).getResponse().isSuccess();
	}

	@Test
	public void notificationSettingChangeIsKeptByTheServer() throws Exception {
		final String user = TestSupport.newName("set");
		TestSupport.signUp(user);
		SettingsNotificationActivity act = Robolectric.buildActivity(SettingsNotificationActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment prefs = (PreferenceFragment) act.getFragmentManager().findFragmentByTag("notification_preferences");
		ListView list = (ListView) prefs.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Finds the row whose preference key is pn_like_my_post and clicks it, which is
			// expected to toggle that notification setting.
			if (row instanceof Preference && "pn_like_my_post".equals(((Preference) row).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The tapped key drops to 0 on the server while pn_new_follower stays 1, so only the
		// tapped setting changed.
		TestSupport.waitFor(() -> setting(user, "pn_like_my_post") == 0);
		assertEquals(1, setting(user, "pn_new_follower"));
	}

	@Test
	public void newsletterOptInAskedByTheServer() throws Exception {
		final String user = TestSupport.newName("news");
		// Signs in with the token from register instead of using signUp.
		TestSupport.signIn(user, TestSupport.register(user));
		TestSupport.bindServices();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// HomeActivity is expected to start NewsletterActivity on its own; that Intent is used to
		// build the screen.
		final NewsletterActivity act = Robolectric.buildActivity(NewsletterActivity.class, started(home, NewsletterActivity.class)).setup().get();
		act.findViewById(R.id.subscribe).performClick();
		TestSupport.waitFor(() -> act.findViewById(R.id.subscribe_ok).getVisibility() == View.VISIBLE);
		// Subscribing sets email_newsletter to 1 on the server.
		assertEquals(1, setting(user, "email_newsletter"));
	}

	@Test
	public void shareSettingsAreKept() throws Exception {
		TestSupport.signUp(TestSupport.newName("share"));
		UserData data = new UserData(app);
		TestSupport.bindServices();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Page 4 holds the profile tab, whose fragment opens the share settings.
		home.mViewPager.setCurrentItem(4);
		fragment(home, ProfileFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.share_settings));
		shadowOf(Looper.getMainLooper()).idle();
		// The share settings dialog is the TextFragment tagged "sharesettings".
		View dialog = ((TextFragment) home.getSupportFragmentManager().findFragmentByTag("sharesettings")).getView();
		// Signed out, the tap signs in (the SDK stand-in's session) and keeps sharing on.
		dialog.findViewById(R.id.facebook_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(data.isFBLoggedIn());
		assertTrue(data.isLastFBState());
		// A second tap on the same button turns sharing off again.
		dialog.findViewById(R.id.facebook_share).performClick();
		assertFalse(data.isLastFBState());

		// Twitter asks for the sign-in first (twitter4j, back through the oauth:// callback).
		dialog.findViewById(R.id.twitter_share).performClick();
		// The twitter button starts the sign-in screen for a result; that Intent builds
		// TwitterActivity.
		Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
		ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class, signIn).setup();
		final Intent[] callback = new Intent[1];
		TestSupport.waitFor(() -> {
			// The browser opened on the sign-in page, which the stand-in answers with the callback.
			Intent next = shadowOf(twitter.get()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				callback[0] = next;
			}
			return callback[0] != null;
		});
		// Delivering the callback through newIntent between pause and resume lets TwitterActivity
		// complete the sign-in and finish.
		twitter.pause().newIntent(callback[0]).resume();
		TestSupport.waitFor(twitter.get()::isFinishing);
		assertTrue(data.isTWLoggedIn());
		// Returning TwitterActivity's result to HomeActivity is what turns twitter sharing on.
		shadowOf(home).receiveResult(signIn, shadowOf(twitter.get()).getResultCode(), null);
		assertTrue(data.isLastTWState());
		dialog.findViewById(R.id.twitter_share).performClick();
		assertFalse(data.isLastTWState());
	}

	@Test
	public void feedbackReachesTheServer() {
		String user = TestSupport.newName("feed");
		TestSupport.signUp(user);
		FeedbackRequest request = new FeedbackRequest();
		request.setMessage("Lovely app");
		request.setAccessToken(new UserData(app).getAccessToken());
		// Sends feedback through FeedbackController directly, with no screen, using the token
		// UserData holds after signUp.
		assertTrue(new FeedbackController(app).sendFeedback(request).getResponse().isSuccess());
		assertEquals("Lovely app", TestSupport.backend().lastFeedback().get("message").asText());
		// The server records the sender by username, taken from the access token, since the
		// request sets only message and token.
		assertEquals(user, TestSupport.backend().lastFeedback().get("username").asText());
	}
}
