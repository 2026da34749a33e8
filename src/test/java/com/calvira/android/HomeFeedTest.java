/*
 * Drives HomeActivity's home feed tab and its rows under Robolectric against the test backend:
 * paging, refresh by a simulated pull, likes, playback, likers, reposting with sharing, the
 * profile tab, an MD5 check and leaving during loads. bindServices clears the sound cache and the
 * adapter's static playing flag, and keeps every MediaPlayer the app creates so playing() can
 * count those that play. openHome waits for a first page; row maps an adapter position to an
 * attached child view. pullDown and scrollToEnd are static and also used by FeedActivityTest.
 */
package com.calvira.android;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.android.Adapters.PostAdapter;
import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.Helpers.SoundCache;
import com.calvira.android.hhbase.Helpers.Utils;
import com.calvira.android.hhbase.UserData.UserData;
import com.facebook.Request;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.calvira.android.TestSupport.post;
import static com.calvira.android.TestSupport.rows;
import static com.calvira.android.TestSupport.signUp;
import static com.calvira.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed tab of HomeActivity and the actions on its rows, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	/**
	 * Set by openHome; row and adapter read through these.
	 */
	private HomeActivity home;
	private PullToRefreshListView list;
	/** Every MediaPlayer the test's app makes. */
	private final List<MediaPlayer> players = new ArrayList<>();

	/**
	 * The sound cache and the rows' shared player state are of the process: each test, a new app,
	 * starts them anew.
	 */
	@Before
	public void bindServices() throws Exception {
		// Both are statics of the process, so a previous test's cache or playing flag would carry
		// over without this reset.
		Field cache = SoundCache.class.getDeclaredField("reference"), playing = PostAdapter.class.getDeclaredField("isPlaying");
		cache.setAccessible(true);
		cache.set(null, null);
		playing.setAccessible(true);
		playing.set(null, false);
		// Collects players as the app creates them, including ones it releases later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		TestSupport.bindServices();
	}

	private PostAdapter openHome() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		list = (PullToRefreshListView) home.findViewById(R.id.postList);
		// At least one row, unlike FeedActivityTest's exact count.
		waitFor(() -> adapter() != null && adapter().getCount() > 0);
		return adapter();
	}

	private PostAdapter adapter() {
		return (PostAdapter) TestSupport.rows(list);
	}

	private View row(int position) {
		ListView view = list.getRefreshableView();
		// Child index = position + header views − first visible position; e.g. one header with the
		// top visible gives child 1 for position 0. Valid only while that row is attached.
		return view.getChildAt(position + view.getHeaderViewsCount() - view.getFirstVisiblePosition());
	}

	@Test
	public void showsTheFirstPageThenTheNextAndRefreshes() throws Exception {
		String token = signUp(TestSupport.newName("feed"));
		for (int i = 1; i <= 12; i++) {
			post(token, "post " + i);
		}
		// Twelve posts give a first page of 10, newest first.
		assertEquals(10, openHome().getCount());
		assertEquals("post 12", adapter().getPost(0).getDescription());

		ListView view = list.getRefreshableView();
		view.setSelection(view.getCount() - 1);
		// Scrolling to the last row loads the remaining two.
		waitFor(() -> adapter().getCount() == 12);
		assertEquals("post 1", adapter().getPost(11).getDescription());

		post(token, "post 13");
		view.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// A finger drag from y = 10 to y = 410 in 20-pixel steps over 400 ms: 21 events, the first
		// a down and the last an up.
		for (int y = 0; y <= 400; y += 20) {
			int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, action, 100, 10 + y, 0));
		}
		// The refresh keeps only the new first page, topped by post 13.
		waitFor(() -> adapter().getCount() == 10 && adapter().getPost(0).getDescription().equals("post 13"));
		// Real time and an idle let any late page load arrive; the count must still be 10.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, adapter().getCount());
	}

	@Test
	public void likesAndUnlikes() throws Exception {
		String name = TestSupport.newName("liker");
		String token = signUp(name);
		Post post = post(token, "like me");
		// Liked by another user first, so the count starts at one.
		new PostController().postLike(name, post.getPostId(), TestSupport.register(TestSupport.newName("fan")));
		openHome();
		View like = row(0).findViewById(R.id.post_like_button);
		TextView hearts = (TextView) row(0).findViewById(R.id.hearts);

		like.performClick();
		// Checked right after the click without waiting, so the count changes before the request
		// completes.
		assertEquals("¼ 2", hearts.getText().toString());
		// Then the backend must record the like for this user.
		waitFor(() -> single(token, name, post).isYouLike());
		like.performClick();
		assertEquals("¼ 1", hearts.getText().toString());
		waitFor(() -> !single(token, name, post).isYouLike());
	}

	/** Where the rows' sound cache keeps the post's sound: the player knows it as a clip of this length. */
	private static DataSource clip(Post post, int millis) {
		File samples = RuntimeEnvironment.getApplication().getExternalFilesDir("samples");
		// The same file naming as FeedActivityTest's sample: the last segment of the sound URL
		// inside the samples directory.
		DataSource source = DataSource.toDataSource(new File(samples, post.getSoundUrl().substring(post.getSoundUrl().lastIndexOf('/') + 1)).getAbsolutePath());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
		return source;
	}

	private long playing() {
		// Counts players that are playing right now, released ones included as not playing.
		return players.stream().filter(MediaPlayer::isPlaying).count();
	}

	private void tapPlay(int position) {
		row(position).findViewById(R.id.play_button).performClick();
	}

	@Test
	public void playsAgainAfterAClipEndsAndReleasesTheOldPlayer() throws Exception {
		// A 1000 ms clip, so two seconds of looper time below reach its end.
		clip(post(signUp(TestSupport.newName("ender")), "to the end"), 1000);
		openHome();
		tapPlay(0);
		waitFor(() -> playing() == 1);
		// The player made for the first play is the latest created.
		MediaPlayer first = players.get(players.size() - 1);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(first.isPlaying());
		tapPlay(0);
		waitFor(() -> playing() == 1);
		// The second play released the first player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void startsOnlyTheLastRowTappedWhileSoundsDownload() throws Exception {
		String token = signUp(TestSupport.newName("racer"));
		clip(post(token, "one"), 60000);
		clip(post(token, "two"), 60000);
		openHome();
		// Drops players made while opening, so only the taps' players are counted.
		players.clear();
		tapPlay(0);
		// Two taps in a row, both while sounds may still be downloading.
		tapPlay(1);
		waitFor(() -> playing() == 1);
		// Half a second of real time and an idle give the first tap's download time to finish; it
		// must not create a second player.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size());
	}

	@Test
	public void anotherListStopsTheClipThatPlays() throws Exception {
		Post post = post(signUp(TestSupport.newName("other")), "shared");
		clip(post, 60000);
		openHome();
		tapPlay(0);
		waitFor(() -> playing() == 1);

		// A second adapter over the same post stands for another list on screen.
		PostAdapter other = new PostAdapter(home, R.layout.post_item, Collections.singletonList(adapter().getPost(0)));
		other.getView(0, null, list.getRefreshableView()).findViewById(R.id.play_button).performClick();
		// Checked at once: the other list's tap stops the first clip without waiting.
		assertEquals(0, playing());
	}

	@Test
	public void anUnreadableSoundGivesTheButtonBack() throws Exception {
		// clip returns the data source, so the player throws IOException for this post's file.
		ShadowMediaPlayer.addException(clip(post(signUp(TestSupport.newName("broken")), "broken"), 1000), new IOException("unreadable"));
		openHome();
		tapPlay(0);
		waitFor(() -> row(0).findViewById(R.id.play_button).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.play_progress).getVisibility());
	}

	@Test
	public void hashesEveryByteOfTheCachedPage() throws Exception {
		// getBytes uses the platform's default charset, so under UTF-8 the é adds two bytes.
		byte[] text = "café".getBytes();
		// BigInteger's hex drops leading zeros, so getMd5 must produce the same form over every
		// byte.
		assertEquals(new BigInteger(1, MessageDigest.getInstance("MD5").digest(text)).toString(16), Utils.getMd5("café"));
	}

	private static Post single(String token, String user, Post post) {
		// The single-post call returns an array; its first entry is the post.
		return new PostController().getSinglePost(user, post.getPostId(), token).getData()[0];
	}

	@Test
	public void opensWhoLiked() throws Exception {
		String fan = TestSupport.newName("fan");
		String fanToken = TestSupport.register(fan);
		String name = TestSupport.newName("liked");
		Post post = post(signUp(name), "liked post");
		new PostController().postLike(name, post.getPostId(), fanToken);
		openHome();

		// Tapping the hearts count starts FollowActivity for the post's likers.
		row(0).findViewById(R.id.hearts).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FollowActivity.class.getName(), intent.getComponent().getClassName());
		FollowActivity likers = Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
		PullToRefreshListView users = (PullToRefreshListView) likers.findViewById(R.id.postList);
		// That list must hold exactly the one fan.
		waitFor(() -> TestSupport.rows(users) != null && TestSupport.rows(users).getCount() == 1);
		assertEquals(fan, ((User) TestSupport.rows(users).getItem(0)).getUsername());
	}

	@Test
	public void repostsAndSharesToFacebookAndTwitter() throws Exception {
		String author = TestSupport.newName("author");
		Post post = post(TestSupport.register(author), "worth a repost");
		String name = TestSupport.newName("fan");
		String token = signUp(name);
		// The fan follows the author so the author's post appears in the fan's home feed.
		new UserController().followUser(token, author);
		UserData data = new UserData(RuntimeEnvironment.getApplication());
		// Facebook login and Twitter tokens are stored so both share toggles can post.
		data.setFBLoggedIn(true);
		data.setTWToken("token");
		data.setTWTokenSecret("secret");
		Session.openActiveSession(Collections.singletonList("publish_actions"));
		// Cleared so the counts below hold only this test's posts.
		Request.posts.clear();
		twitter4j.Twitter.statuses.clear();
		openHome();

		row(0).findViewById(R.id.post_repost_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Dialog")).getView();
		// Both share toggles are tapped before OK.
		dialog.findViewById(R.id.facebook_share).performClick();
		dialog.findViewById(R.id.twitter_share).performClick();
		dialog.findViewById(R.id.ok_button).performClick();

		// One Facebook post and one tweet must be recorded.
		waitFor(() -> Request.posts.size() == 1 && twitter4j.Twitter.statuses.size() == 1);
		// The repost is the newest post in the fan's own feed.
		Post repost = new PostController().getUserFeed(name, null, null, null, token).getData().getPosts()[0];
		assertEquals(post.getPostId(), repost.getRepostOf().getPostId());
		// The Facebook post goes to "me/feed" with the repost's short URL as the link.
		assertEquals("me/feed", Request.posts.get(0).getString("path"));
		assertEquals(repost.getShortUrl(), Request.posts.get(0).getString("link"));
		// The tweet ends with a space and the repost's short URL.
		assertTrue(twitter4j.Twitter.statuses.get(0).endsWith(" " + repost.getShortUrl()));
	}

	/** Pulls the list down from its top, as a finger does. */
	static void pullDown(PullToRefreshListView list) {
		// Scrolls up 100 pixels at a time until the list is at its top, so the drag below starts
		// there.
		while (list.getRefreshableView().canScrollList(-1)) {
			list.getRefreshableView().scrollListBy(-100);
		}
		long now = SystemClock.uptimeMillis();
		// The same 21-event drag as in showsTheFirstPageThenTheNextAndRefreshes.
		for (int y = 0; y <= 400; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, y == 0 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
		}
	}

	/** Signs up a user with posts "post 1" (the oldest) to "post n" and opens home; returns its token. */
	private String homeWith(int n) throws Exception {
		String token = signUp(TestSupport.newName("feed"));
		for (int i = 1; i <= n; i++) {
			post(token, "post " + i);
		}
		openHome();
		return token;
	}

	/** Scrolls the list's last row to its top. */
	static void scrollToEnd(PullToRefreshListView list) {
		// Index = header views + adapter rows − 1, the last adapter row.
		list.getRefreshableView().setSelection(list.getRefreshableView().getHeaderViewsCount() + rows(list).getCount() - 1);
	}

	@Test
	public void aFailedRefreshStopsItsSpinner() throws Exception {
		String token = homeWith(1);
		// The stored token no longer works, so the refresh fails.
		new AuthController().LogoutUser(token);
		pullDown(list);
		// The spinner shows right after the pull, before the failure comes back.
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
	}

	@Test
	public void aRefreshAfterTheLastPageLoadsTheNextPagesAgain() throws Exception {
		// Eleven posts: the first page holds 10, and scrolling to the end loads the 11th.
		String token = homeWith(11);
		scrollToEnd(list);
		waitFor(() -> adapter().getCount() == 11);
		post(token, "post 12");
		post(token, "post 13");
		pullDown(list);
		// The refresh keeps only the first page, now topped by post 13.
		waitFor(() -> adapter().getCount() == 10 && adapter().getPost(0).getDescription().equals("post 13"));
		scrollToEnd(list);
		// Scrolling again loads the remaining pages up to all 13 posts.
		waitFor(() -> adapter().getCount() == 13);
	}

	@Test
	public void aRefreshWhileTheNextPageLoadsShowsOnlyTheFirstPage() throws Exception {
		homeWith(12);
		// The next-page scroll and the pull both start inside one synchronized block on the
		// backend object.
		synchronized (TestSupport.backend()) {
			scrollToEnd(list);
			shadowOf(Looper.getMainLooper()).idle();
			pullDown(list);
		}
		waitFor(() -> adapter().getCount() >= 10);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// After the late results settle, only the refreshed first page remains, topped by post 12.
		assertEquals(10, adapter().getCount());
		assertEquals("post 12", adapter().getPost(0).getDescription());
	}

	@Test
	public void theProfileTabLoadsItsNextPagesAgainAfterARefresh() throws Exception {
		String token = homeWith(11);
		// Page 4 of the pager shows the profile tab.
		home.mViewPager.setCurrentItem(4);
		PullToRefreshListView profile = (PullToRefreshListView) home.findViewById(R.id.feed);
		// The profile header is the first row.
		waitFor(() -> rows(profile) != null && rows(profile).getCount() == 11);
		scrollToEnd(profile);
		// 12 rows: the header and all 11 posts.
		waitFor(() -> rows(profile).getCount() == 12);
		post(token, "post 12");
		post(token, "post 13");
		pullDown(profile);
		// Back to the header and a first page of 10 posts after the refresh.
		waitFor(() -> rows(profile).getCount() == 11);
		scrollToEnd(profile);
		// 14 rows: the header and all 13 posts.
		waitFor(() -> rows(profile).getCount() == 14);
	}

	@Test
	public void leavingWhileTheTabsLoadIsSafe() throws Exception {
		post(signUp(TestSupport.newName("leaver")), "a post");
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks now queue on this executor until runAll.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// The loads finish their background work before teardown; their results on the main looper
		// are still pending.
		tasks.runAll();
		controller.pause().stop().destroy();
		// The pending results are delivered after destroy; the test passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
