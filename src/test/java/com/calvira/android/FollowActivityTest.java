/*
 * Opens FollowActivity with username, method and post extras and checks which users it lists once
 * loaded. The test data shows method 1 listing a user's followers, method 0 the users they follow,
 * and method 2 the users who liked the given post. list builds the activity and waits for its
 * adapter; open reads the adapter's User rows into usernames. Other tests rebind a row while a
 * follow is pending and check the analytics screen name sent for one's own list.
 */
package com.calvira.android;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.GlobalState;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static com.calvira.android.TestSupport.holdBackground;
import static com.calvira.android.TestSupport.newName;
import static com.calvira.android.TestSupport.post;
import static com.calvira.android.TestSupport.register;
import static com.calvira.android.TestSupport.rows;
import static com.calvira.android.TestSupport.signUp;
import static com.calvira.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * FollowActivity's three lists, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {

	/**
	 * The post extra is null except for the likers list.
	 */
	private static Intent intent(String username, int method, String post) {
		return new Intent(RuntimeEnvironment.getApplication(), FollowActivity.class)
				.putExtra("username", username).putExtra("method", method).putExtra("post", post);
	}

	/** FollowActivity's list for this user, method and post, once loaded. */
	private static PullToRefreshListView list(String username, int method, String post) throws Exception {
		FollowActivity activity = Robolectric.buildActivity(FollowActivity.class, intent(username, method, post)).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.postList);
		// Waits only for the adapter to exist; the rows read later come from that first load.
		waitFor(() -> rows(list) != null);
		return list;
	}

	/** The usernames FollowActivity lists for this user, method and post. */
	private static List<String> open(String username, int method, String post) throws Exception {
		ListAdapter rows = rows(list(username, method, post));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every item is read as a User.
			names.add(((User) rows.getItem(i)).getUsername());
		}
		return names;
	}

	@Test
	public void listsFollowersFollowingAndLikers() throws Exception {
		String me = newName("followed"), a = newName("fan"), b = newName("fan");
		String tokenA = register(a), tokenB = register(b);
		String token = signUp(me);
		// a and b follow me, and me follows a, so the lists below differ.
		new UserController().followUser(tokenA, me);
		new UserController().followUser(tokenB, me);
		new UserController().followUser(token, a);
		Post liked = post(token, "liked"), unliked = post(token, "not liked");
		new PostController().postLike(me, liked.getPostId(), tokenB);

		// b followed after a and is listed first.
		assertEquals(Arrays.asList(b, a), open(me, 1, null));
		assertEquals(Arrays.asList(a), open(me, 0, null));
		// Only b liked the post; an unliked post gives an empty list.
		assertEquals(Arrays.asList(b), open(me, 2, liked.getPostId()));
		assertEquals(Arrays.asList(), open(me, 2, unliked.getPostId()));
	}

	@Test
	public void aRowRecycledDuringAFollowShowsItsOwnUser() throws Exception {
		String me = newName("followed"), a = newName("fan"), b = newName("fan");
		String tokenA = register(a), tokenB = register(b);
		signUp(me);
		new UserController().followUser(tokenA, me);
		new UserController().followUser(tokenB, me);
		PullToRefreshListView list = list(me, 1, null);
		// A fresh row for position 0, made outside the list so it can be rebound by hand.
		View row = rows(list).getView(0, null, list.getRefreshableView());
		Button follow = (Button) row.findViewById(R.id.follow_button);
		// Starts a follow for the user on position 0.
		follow.performClick();
		// Rebinds the same view to position 1 while that follow is still pending.
		rows(list).getView(1, row, list.getRefreshableView());
		waitFor(follow::isEnabled);
		assertTrue(follow.getText().toString().startsWith("\u2020"));
	}

	@Test
	public void ownListIsTrackedAsOwn() throws Exception {
		String me = newName("owner");
		signUp(me);
		// holdBackground returns a latch for background work; it is counted down right after
		// setup.
		CountDownLatch hold = holdBackground();
		Robolectric.buildActivity(FollowActivity.class, intent(me, 1, null)).setup();
		hold.countDown();
		List<Map<String, String>> hits = GlobalState.getTracker(GlobalState.TrackerName.APP_TRACKER, RuntimeEnvironment.getApplication()).hits;
		// The last hit's "&cd" field, the Google Analytics screen name, must be the name for one's
		// own followers.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.GAScreenFollowersOwn), hits.get(hits.size() - 1).get("&cd"));
	}
}
