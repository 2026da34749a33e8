/*
 * Robolectric tests for the home screen's notifications tab and for push messages handled by
 * GcmIntentService, run against the backend that TestSupport reaches. likedAndFollowed fills the
 * shared fields with a signed-in user whose post a second user likes and who is followed by that
 * second user. Each test then drives HomeActivity or the service and checks the list rows, the
 * server's unread count, the screen a notification opens or the stored registration ID. The last
 * two tests queue AsyncTask work on a PausedExecutorService, tear down the screen or fragment,
 * then run the queued work and idle the main looper; they pass as long as nothing throws.
 */
package com.calvira.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.view.View;
import android.widget.ListAdapter;

import com.calvira.android.Fragments.ActivitiesFragment;
import com.calvira.android.REST.NotificationController;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Notification;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.SendPost;
import com.calvira.android.REST.UserController;
import com.calvira.android.Services.GcmIntentService;
import com.calvira.android.hhbase.UserData.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.calvira.android.TestSupport.newName;
import static com.calvira.android.TestSupport.post;
import static com.calvira.android.TestSupport.register;
import static com.calvira.android.TestSupport.rows;
import static com.calvira.android.TestSupport.signUp;
import static com.calvira.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications tab of HomeActivity and the pushes, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * Runs before every test here; in the other test class only the tests that open HomeActivity
	 * call the same helper themselves.
	 */
	@Before
	public void bindServices() {
		TestSupport.bindServices();
	}

	/**
	 * Usernames and tokens set by likedAndFollowed and read by iFollowFan and the tests, so a test
	 * that uses them must call likedAndFollowed first.
	 */
	private String me, fan, myToken, fanToken;
	private Post mine;

	/** Signs in as a new user, whose post a new fan likes; the fan also follows. */
	private void likedAndFollowed() throws Exception {
		me = newName("noted");
		fan = newName("fan");
		// Only the fan goes through register to get a token; me goes through signUp, the helper
		// the tests call before opening the app's screens as that user.
		fanToken = register(fan);
		myToken = signUp(me);
		mine = post(myToken, "my post");
		// The like and the follow leave me two notifications, which is why the later tests wait
		// for exactly 2 rows.
		new PostController().postLike(me, mine.getPostId(), fanToken);
		new UserController().followUser(fanToken, me);
	}

	private boolean iFollowFan() {
		// Asks the server for me's following list and is true once the fan is in it; it is passed
		// to waitFor, so it is polled rather than read once.
		return Arrays.stream(new UserController().getFollowing(myToken, me).getData()).anyMatch(u -> u.getUsername().equals(fan));
	}

	@Test
	public void listsWhatOthersDidFollowsBackAndClearsTheAlerts() throws Exception {
		likedAndFollowed();
		// The mention, reply and repost add three to the like and follow, giving 5 alerts, one of
		// each type checked below.
		post(fanToken, "hello @" + me);
		SendPost reply = new SendPost();
		reply.setAccessToken(fanToken);
		reply.setSoundId(TestSupport.sound(fanToken));
		reply.setDescription("a reply");
		new PostController().sendReply(reply, me, mine.getPostId());
		new PostController().postRepost(me, mine.getPostId(), fanToken);
		assertEquals(5, new NotificationController().getNotificationAlerts(myToken).getData().getAlerts().getTotal());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.mViewPager.setCurrentItem(3);
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.activity_list);
		// rows(list) can still be null before the tab's adapter is set, hence the null check ahead
		// of the count.
		waitFor(() -> rows(list) != null && rows(list).getCount() == 5);
		ListAdapter rows = rows(list);
		Set<String> types = new HashSet<String>();
		// Stays -1 if no follower row exists; the type-set assertion fails before the index is
		// used in that case.
		int follower = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			types.add(((Notification) rows.getItem(i)).getType());
			if (((Notification) rows.getItem(i)).getType().equals("follower")) {
				follower = i;
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("follower", "like", "mention", "replied", "reposted")), types);
		// Opening the tab is expected to clear the server's unread total, from 5 to 0; the clear
		// does not land at once, so it is polled.
		waitFor(() -> new NotificationController().getNotificationAlerts(myToken).getData().getAlerts().getTotal() == 0);

		// Builds the follower row's view directly from the adapter and taps its follow button; the
		// effect is checked on the server, not in the view.
		rows.getView(follower, null, list.getRefreshableView()).findViewById(R.id.follow_button).performClick();
		waitFor(this::iFollowFan);
	}

	@Test
	public void anEmptyTabSaysSoAndLeadsToExplore() throws Exception {
		signUp(newName("quiet"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.mViewPager.setCurrentItem(3);
		// A fresh user has no notifications, so the tab is expected to show its empty message.
		waitFor(() -> home.findViewById(R.id.empty_msg_layout).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.btn_notification_empty).performClick();
		// The empty message's button moves the pager to page 1.
		assertEquals(1, home.mViewPager.getCurrentItem());
	}

	/**
	 * Builds a push broadcast whose "info" extra is JSON text. A null postId is concatenated as
	 * the bare JSON null, otherwise it is quoted: push("2", "FOLLOWER", fan, null) ends in
	 * "post_id":null}.
	 */
	private static Intent push(String id, String type, String username, String postId) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("info", "{\"push_uid\":\"" + id + "\",\"message\":\"news\",\"postType\":\""
				+ type + "\",\"username\":\"" + username + "\",\"post_id\":" + (postId == null ? null : "\"" + postId + "\"") + "}");
	}

	/** The screen the notification that a push of this type shows opens. */
	private static Intent open(Intent push) {
		// handleIntent runs the service's work synchronously, so the notification has been posted
		// when the next line reads it.
		Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted with id 0 and unwraps its PendingIntent into the Intent it
		// would start, i.e. the screen the tap opens.
		return shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
	}

	@Test
	public void pushesOpenThePostOrTheUserKeepTheCountAndRegister() throws Exception {
		likedAndFollowed();
		Application app = RuntimeEnvironment.getApplication();
		UserData data = new UserData(app);
		// Clears earlier starts so getNextStartedService below returns the one this broadcast
		// causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(push("0", "MESSAGE", fan, null).addCategory("com.calvira.android"));
		// Idling the main looper delivers the broadcast, whose receiver is expected to start
		// GcmIntentService.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GcmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Intent like = open(push("1", "LIKE", fan, mine.getPostId()));
		assertEquals(FeedActivity.class.getName(), like.getComponent().getClassName());
		assertEquals(me, like.getStringExtra("user"));
		assertEquals(mine.getPostId(), like.getStringExtra("post"));
		// Polls the count UserData keeps until it reads 2, the number of unread alerts
		// likedAndFollowed left for me.
		waitFor(() -> data.getNumNotifications() == 2);

		// A follower push carries no post id, so it opens the fan's feed with no "post" extra.
		Intent follower = open(push("2", "FOLLOWER", fan, null));
		assertEquals(FeedActivity.class.getName(), follower.getComponent().getClassName());
		assertEquals(fan, follower.getStringExtra("user"));
		assertNull(follower.getStringExtra("post"));

		// Opening HomeActivity is expected to get a push registration ID; once stored locally it
		// must also be in the user's "push" list on the server.
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> !data.getRegistrationID().isEmpty());
		assertTrue(((List<?>) TestSupport.backend().user(me).get("push")).contains(data.getRegistrationID()));
	}

	@Test
	public void leavingWhilePlayAllFetchesThePostsIsSafe() throws Exception {
		likedAndFollowed();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		controller.get().mViewPager.setCurrentItem(3);
		PullToRefreshListView list = (PullToRefreshListView) controller.get().findViewById(R.id.activity_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 2);
		PausedExecutorService tasks = new PausedExecutorService();
		// From here AsyncTasks queue on tasks instead of running, so the play-all fetch cannot
		// finish before the activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		controller.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.play_all_button));
		// The activity is destroyed while its fetch is still queued.
		controller.pause().stop().destroy();
		// Runs the queued background work, then idles the looper so its results reach the
		// destroyed activity; the test passes if none of this throws.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theOlderListLeftBeforeItsNotificationsAreInIsSafe() throws Exception {
		likedAndFollowed();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivitiesFragment older = new ActivitiesFragment();
		// commitNow attaches the fragment at once, so its loading work is queued on tasks before
		// runAll.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
		tasks.runAll();
		// The fragment is removed before the main looper idles, so the finished loads are
		// delivered after it has left.
		home.getSupportFragmentManager().beginTransaction().remove(older).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
