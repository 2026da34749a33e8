package com.calvira.android;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.Register;
import com.calvira.android.REST.RESTfulModels.SendPost;
import com.calvira.android.REST.RESTfulModels.Upload;
import com.calvira.android.REST.SettingController;
import com.calvira.android.Services.PlayAllService;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend replacement, started once and pointed at by Constants; users
 * and posts made through the app's own controllers; the session of a signed-in user.
 */
public final class TestSupport {

	private static Backend backend;
	private static int names;

	public static synchronized Backend backend() {
		if (backend == null) {
			backend = Backend.start();
		}
		Constants.BASEURL = backend.baseUrl();
		Constants.SOUNDCLOUDURL = backend.soundCloudUrl() + "/";
		Constants.ITUNESURL = backend.iTunesUrl() + "/";
		return backend;
	}

	/** A user name not used before in this run. */
	public static synchronized String newName(String prefix) {
		return prefix + (++names);
	}

	/** Registers the user on the backend; returns its access token. */
	public static String register(String name) {
		backend();
		Register register = new Register();
		register.setUsername(name);
		register.setEmail(name + "@example.org");
		register.setPassword("secret123");
		return new AuthController().RegisterUser(register).getData().getAccessToken();
	}

	/** The app's session is this user's, as the login screen stores it. */
	public static void signIn(String name, String token) {
		UserData data = new UserData(RuntimeEnvironment.getApplication());
		data.setUsername(name);
		data.setAccessToken(token);
		data.setLoggedIn(true);
	}

	/**
	 * Registers a user and signs the app in as it, the server's first-time prompts (invite,
	 * newsletter, record tab) already seen; returns its token.
	 */
	public static String signUp(String name) {
		String token = register(name);
		signIn(name, token);
		new SettingController(RuntimeEnvironment.getApplication()).getSettings(token);
		UserData data = new UserData(RuntimeEnvironment.getApplication());
		data.getShowInvite();
		data.getShowConfirmNewsletter();
		data.getShowRecord();
		return token;
	}

	/** Uploads a short sound, as the upload task does; returns its id. */
	public static String sound(String token) throws Exception {
		File sound = File.createTempFile("sound", ".m4a");
		Files.write(sound.toPath(), new byte[2048]);
		Upload upload = new Upload();
		upload.setFile(sound.getPath());
		return new PostController().uploadTempSound(upload, token).getData().getSoundId();
	}

	/** Posts a new sound with this text. */
	public static Post post(String token, String text) throws Exception {
		SendPost sendPost = new SendPost();
		sendPost.setAccessToken(token);
		sendPost.setSoundId(sound(token));
		sendPost.setDescription(text);
		return new PostController().sendPost(sendPost).getData();
	}

	/** The adapter of a list's rows, inside the headers and footers the list adds. */
	public static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Screens that bind PlayAllService get its own binder, as on a phone (Robolectric hands out
	 * none unless told).
	 */
	public static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayAllService.class),
				Robolectric.setupService(PlayAllService.class).onBind(null));
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/**
	 * Holds the AsyncTasks started from now on (they run one after another) until the latch is
	 * counted down.
	 */
	public static CountDownLatch holdBackground() {
		CountDownLatch hold = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		return hold;
	}

	/**
	 * Waits, without running the main looper, until the AsyncTasks started so far have done their
	 * background work; what they post to the main looper is still to run.
	 */
	public static void backgroundDone() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				done.countDown();
				return null;
			}
		}.execute();
		assertTrue("timed out", done.await(10, TimeUnit.SECONDS));
	}
}
