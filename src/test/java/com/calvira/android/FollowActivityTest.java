package com.calvira.android;

import android.content.Intent;
import android.widget.ListAdapter;

import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calvira.android.TestSupport.newName;
import static com.calvira.android.TestSupport.post;
import static com.calvira.android.TestSupport.register;
import static com.calvira.android.TestSupport.rows;
import static com.calvira.android.TestSupport.signUp;
import static com.calvira.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * FollowActivity's three lists, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {

	/** The usernames FollowActivity lists for this user, method and post. */
	private static List<String> open(String username, int method, String post) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowActivity.class)
				.putExtra("username", username).putExtra("method", method).putExtra("post", post);
		FollowActivity activity = Robolectric.buildActivity(FollowActivity.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.postList);
		waitFor(() -> rows(list) != null);
		ListAdapter rows = rows(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(((User) rows.getItem(i)).getUsername());
		}
		return names;
	}

	@Test
	public void listsFollowersFollowingAndLikers() throws Exception {
		String me = newName("followed"), a = newName("fan"), b = newName("fan");
		String tokenA = register(a), tokenB = register(b);
		String token = signUp(me);
		new UserController().followUser(tokenA, me);
		new UserController().followUser(tokenB, me);
		new UserController().followUser(token, a);
		Post liked = post(token, "liked"), unliked = post(token, "not liked");
		new PostController().postLike(me, liked.getPostId(), tokenB);

		assertEquals(Arrays.asList(b, a), open(me, 1, null));
		assertEquals(Arrays.asList(a), open(me, 0, null));
		assertEquals(Arrays.asList(b), open(me, 2, liked.getPostId()));
		assertEquals(Arrays.asList(), open(me, 2, unliked.getPostId()));
	}
}
