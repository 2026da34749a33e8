/*
 * Drives the app's REST controllers end to end: sign-up and login, posts and feeds, following,
 * likes and notifications, tags, settings, and the SoundCloud and podcast searches. Before each
 * test, startBackend starts a Backend on loopback and writes its addresses into the static
 * Constants fields that the controllers read, so every controller made afterwards talks to it.
 * stopBackend shuts it down after the test. The helpers register, login and post wrap multi-step
 * calls and hand back a token, a raw response or a short URL. One test swaps BASEURL for its own
 * JDK HttpServer to inspect the raw upload body.
 */
package com.calvira.android.REST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvira.android.Constants;
import com.calvira.android.REST.RESTfulModels.*;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.backend.Backend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job through the real controllers, against the backend replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

	/**
	 * A new one is started before every test, and each test registers its users, such as ann,
	 * afresh.
	 */
	private Backend backend;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() {
		backend = Backend.start();
		// The Constants fields are static, so controllers built later in the test use these
		// addresses; ITUNESURL keeps the slash that episode stream URLs are later checked to start
		// with.
		Constants.BASEURL = backend.baseUrl();
		Constants.SOUNDCLOUDURL = backend.soundCloudUrl() + "/";
		Constants.ITUNESURL = backend.iTunesUrl() + "/";
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/**
	 * Signs up through the no-argument AuthController, with the email derived from the name so
	 * that distinct names get distinct emails. It fails the test, showing the server's error,
	 * unless sign-up succeeds and echoes the name. The returned access token is what the other
	 * controllers take as their token argument.
	 */
	private String register(String name) {
		Register reg = new Register();
		reg.setUsername(name);
		reg.setEmail(name + "@mail.example");
		reg.setPassword("secret1");
		RegisterResponse res = new AuthController().RegisterUser(reg);
		assertTrue(res.getResponse().getError(), res.getResponse().isSuccess());
		assertEquals(name, res.getData().getUser().getUsername());
		return res.getData().getAccessToken();
	}

	/**
	 * Unlike register, this does not assert: callers check success or the error text themselves,
	 * as for the wrong and the changed passwords.
	 */
	private RegisterResponse login(String name, String password) {
		Login login = new Login();
		login.setUsername(name);
		login.setPassword(password);
		return new AuthController(ctx).LoginUser(login);
	}

	/** Uploads a sound and posts it with the text; returns the new post's short URL. */
	private String post(String token, String text) throws Exception {
		File sound = File.createTempFile("sound", ".m4a");
		Files.write(sound.toPath(), new byte[] {1, 2, 3});
		Upload upload = new Upload();
		upload.setFile(sound.getPath());
		PostController posts = new PostController(ctx);
		UploadSoundResponse up = posts.uploadTempSound(upload, token);
		assertTrue(up.getResponse().isSuccess());
		SendPost send = new SendPost();
		send.setAccessToken(token);
		send.setSoundId(up.getData().getSoundId());
		send.setDescription(text);
		SendPostResponse sent = posts.sendPost(send);
		assertTrue(sent.getResponse().isSuccess());
		return sent.getData().getShortUrl();
	}

	@Test
	public void registerLogInAndChangePassword() {
		String token = register("ann");
		// Same username with a different email, so the refusal below comes from the username
		// alone; the double-brace initializer builds the Register in one expression.
		RegisterResponse again = new AuthController().RegisterUser(new Register() {{
			setUsername("ann"); setEmail("other@mail.example"); setPassword("secret1");
		}});
		assertFalse(again.getResponse().isSuccess());
		assertEquals("The username is already taken", again.getResponse().getError());

		assertTrue(login("ann", "secret1").getResponse().isSuccess());
		RegisterResponse wrong = login("ann", "secret2");
		assertFalse(wrong.getResponse().isSuccess());
		assertEquals("Incorrect username or password", wrong.getResponse().getError());

		// The first attempt sends a wrong old password and must be refused; the same request
		// object is then resent with the right one. A successful change returns a new token, after
		// which only the new password logs in.
		ChangePassword change = new ChangePassword();
		change.setAccessToken(token);
		change.setOldPassword("nope12");
		change.setNewPassword("better1");
		ChangePasswordResponse refused = new AuthController(ctx).ChangePassword(change);
		assertFalse(refused.getResponse().isSuccess());
		change.setOldPassword("secret1");
		ChangePasswordResponse changed = new AuthController(ctx).ChangePassword(change);
		assertTrue(changed.getResponse().isSuccess());
		assertTrue(changed.getData().getAccessToken().length() > 0);
		assertTrue(login("ann", "better1").getResponse().isSuccess());
		assertFalse(login("ann", "secret1").getResponse().isSuccess());
	}

	@Test
	public void withoutValidTokenNotLoggedIn() {
		// Three nulls mean no paging arguments; the error is compared ignoring case, so only its
		// words matter.
		FeedResponse feed = new PostController(ctx).getFeed(null, null, null, "no-such-token");
		assertFalse(feed.getResponse().isSuccess());
		assertTrue(feed.getResponse().getError().equalsIgnoreCase("not logged in"));
	}

	@Test
	public void postReachesFollowerFeedAndTags() throws Exception {
		String ann = register("ann"), bob = register("bob");
		UserController users = new UserController(ctx);
		// followUser takes the follower's token and the name to follow. ann's post must then reach
		// bob's feed, and its short URL contains the /s/ path.
		assertTrue(users.followUser(bob, "ann"));
		assertTrue(post(ann, "Hello #CalviRa").contains("/s/"));

		Post[] feed = new PostController(ctx).getFeed(null, null, null, bob).getData();
		assertEquals(1, feed.length);
		assertEquals("ann", feed[0].getUsername());
		assertEquals("Hello #CalviRa", feed[0].getDescription());

		// The prefix calv finds the tag written as #CalviRa, listed in lower case with one post;
		// the tag's own listing returns the same post as bob's feed.
		ExploreResponse tags = new TagsController(ctx).search(bob, "calv");
		assertEquals("calvira", tags.getData()[0].getTag());
		assertEquals(1, tags.getData()[0].getNumPosts());
		TagSearchResponse tagged = new TagsController(ctx).getTaggedPosts("calvira", null, null, null, bob);
		assertEquals(feed[0].getPostId(), tagged.getData().getPosts()[0].getPostId());
	}

	@Test
	public void followAndUnfollow() {
		register("ann");
		String bob = register("bob");
		UserController users = new UserController(ctx);
		assertTrue(users.followUser(bob, "ann"));
		// getFollowing is asked for bob's own list, whose entry is ann, and isYouFollow reports
		// that bob, the viewer, follows her.
		assertEquals("bob", users.getFollowers(bob, "ann").getData()[0].getUsername());
		assertTrue(users.getFollowing(bob, "bob").getData()[0].isYouFollow());

		assertTrue(users.unfollowUser(bob, "ann"));
		assertEquals(0, users.getFollowers(bob, "ann").getData().length);
		// A token the server does not know makes unfollowUser return false rather than throw.
		assertFalse(users.unfollowUser("no-such-token", "ann"));
	}

	@Test
	public void likeUnlikeLikersAndNotification() throws Exception {
		String ann = register("ann"), bob = register("bob");
		post(ann, "Like me");
		PostController posts = new PostController(ctx);
		// bob reads ann's feed to get the id of her only post; the like calls take the author's
		// name, that id and the liker's token.
		String id = posts.getUserFeed("ann", null, null, null, bob).getData().getPosts()[0].getPostId();

		assertTrue(posts.postLike("ann", id, bob).getResponse().isSuccess());
		UserController users = new UserController(ctx);
		assertEquals("bob", users.getLikers(bob, "ann", id).getData()[0].getUsername());
		assertTrue(posts.getSinglePost("ann", id, bob).getData()[0].isYouLike());

		// The like notifies the author: ann's first notification names bob and the liked post.
		Notification[] notes = new NotificationController(ctx).getNotifications(null, null, null, ann)
				.getData().getNotifications();
		assertEquals("like", notes[0].getType());
		assertEquals("bob", notes[0].getUser().getUsername());
		assertEquals(id, notes[0].getPost().getPostId());

		assertTrue(posts.postUnlike("ann", id, bob).getResponse().isSuccess());
		assertEquals(0, users.getLikers(bob, "ann", id).getData().length);
	}

	@Test
	public void pagingWithCursorBothWays() throws Exception {
		String ann = register("ann");
		for (int i = 1; i <= 12; i++)
			post(ann, "post " + i);
		PostController posts = new PostController(ctx);
		Post[] first = posts.getFeed(null, null, null, ann).getData();
		assertEquals(10, first.length);
		assertEquals("post 12", first[0].getDescription());

		int bottom = first[9].getItemOrderId();
		Post[] older = posts.getFeed(null, "" + bottom, null, ann).getData();
		assertEquals(2, older.length);
		assertEquals("post 2", older[0].getDescription());

		Post[] newer = posts.getFeed(null, "" + older[0].getItemOrderId(), "true", ann).getData();
		assertEquals(10, newer.length);
		assertEquals("post 3", newer[9].getDescription());
	}

	@Test
	public void settingsRoundTripAndServerMessages() {
		String ann = register("ann");
		SettingsRequest req = new SettingsRequest();
		req.setAccessToken(ann);
		// Only the newsletter flag is set, as an int; the answer reports the changed settings as
		// booleans, with the like notification still off.
		req.setEmail_newsletter(1);
		SettingDataResponse set = new SettingController(ctx).setSettings(req);
		assertTrue(set.getResponse().isSuccess());
		assertTrue(set.getData().getSetting_changes().isEmail_newsletter());
		assertFalse(set.getData().getSetting_changes().isPn_like_my_post());
		// the first answer after sign-up carries the prompts; checkMessages keeps them
		assertTrue(new UserData(ctx).getShowInvite());

		SettingResponse got = new SettingController(ctx).getSettings(ann);
		assertTrue(got.getResponse().isSuccess());
		assertEquals(7, got.getData().getSettings().length);
	}

	@Test
	public void uploadedSoundPartIsLabelledAudio() throws Exception {
		// A server that keeps the raw body of the upload, as the backend receives it.
		final byte[][] body = new byte[1][];
		// Port 0 lets the system pick a free port. The handler stores the request body in the
		// one-element array, since a lambda cannot assign a local, and answers with the minimal
		// JSON that the controller reads as a successful upload.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			body[0] = ex.getRequestBody().readAllBytes();
			byte[] ok = "{\"response\":{\"success\":true},\"data\":{\"soundId\":\"s1\"}}".getBytes();
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			ex.close();
		});
		server.start();
		// Sends the controllers here instead of to the Backend, which keeps running unused until
		// stopBackend.
		Constants.BASEURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
		File sound = File.createTempFile("sound", ".m4a");
		Files.write(sound.toPath(), new byte[] {1, 2, 3});
		Upload upload = new Upload();
		upload.setFile(sound.getPath());
		try {
			assertEquals("s1", new PostController(ctx).uploadTempSound(upload, "token").getData().getSoundId());
		} finally {
			server.stop(0);
		}
		// ISO-8859-1 maps each byte to one character, so the binary bytes of the file cannot break
		// the decoding. The multipart part must name the file and carry the audio/x-m4a type on
		// the next header line.
		String sent = new String(body[0], java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(sent, sent.contains("filename=\"" + sound.getName() + "\"\r\nContent-Type: audio/x-m4a\r\n"));
	}

	@Test
	public void soundCloudAndPodcastSearch() {
		// Both searches go to the addresses set in startBackend. The first album found supplies
		// the feed URL, artist and artwork from which getPodcastList builds its three episodes,
		// each carrying that artist and a stream URL under ITUNESURL.
		TracksResponse[] tracks = new SoundCloudController(ctx).searchSCTracks("lena rain");
		assertEquals(1, tracks.length);
		assertEquals("Rainy Piano", tracks[0].getTitle());
		assertEquals("Lena Harbor", tracks[0].username());

		PodcastController pc = new PodcastController(ctx);
		ArrayList<ItunesAlbum> albums = pc.searchPCTracks("ana torres");
		assertEquals(2, albums.size());
		ItunesAlbum album = albums.get(0);
		assertEquals(3, album.getTrackCount());
		ArrayList<Track> episodes = pc.getPodcastList(album.getFeedUrl(), album.getArtistName(), album.getArtworkUrl100());
		assertEquals(3, episodes.size());
		assertEquals("Ana Torres", episodes.get(0).getArtist());
		assertTrue(episodes.get(0).getStreamUrl().startsWith(Constants.ITUNESURL));
	}
}
