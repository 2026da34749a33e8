package com.calvira.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.RESTfulModels.Register;
import com.calvira.android.REST.RESTfulModels.RegisterResponse;
import com.calvira.android.REST.SettingController;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.backend.Backend;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the tests: one backend replacement, the app pointed at it, sign-ups, and waiting for the
 * background tasks that answer on the main looper.
 */
public final class TestSupport {

	public static final String PASSWORD = "secret1";
	private static Backend backend;
	private static int users;

	public static synchronized Backend backend() {
		if (backend == null) {
			backend = Backend.start();
		}
		Constants.BASEURL = backend.baseUrl();
		return backend;
	}

	/** Registers a new user and keeps its session in UserData, as SignUpActivity does. */
	public static String signUp(String prefix) {
		backend();
		String name = prefix + (++users);
		Register register = new Register();
		register.setUsername(name);
		register.setEmail(name + "@mail.example");
		register.setPassword(PASSWORD);
		RegisterResponse response = new AuthController().RegisterUser(register);
		assertTrue(response.getResponse().getError(), response.getResponse().isSuccess());
		UserData data = new UserData(RuntimeEnvironment.getApplication());
		data.setAccessToken(response.getData().getAccessToken());
		data.setUsername(name);
		data.setLoggedIn(true);
		return name;
	}

	/**
	 * Lets the server's read-once flags (invite popup, newsletter, record) of a new account reach
	 * UserData, as any answer after the sign-up does.
	 */
	public static void serverAsks() {
		new SettingController(RuntimeEnvironment.getApplication()).getSettings(new UserData(RuntimeEnvironment.getApplication()).getAccessToken());
	}

	/** Runs the main looper until the condition holds (ten seconds at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
