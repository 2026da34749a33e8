package com.calvira.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvira.android.Adapters.ExploreHeysAdapter;
import com.calvira.android.Adapters.ExploreItem;
import com.calvira.android.Fragments.ExploreHeysFragment;
import com.calvira.android.Fragments.ExploreTabFragment;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.UserData.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.calvira.android.TestSupport.newName;
import static com.calvira.android.TestSupport.post;
import static com.calvira.android.TestSupport.register;
import static com.calvira.android.TestSupport.rows;
import static com.calvira.android.TestSupport.signIn;
import static com.calvira.android.TestSupport.signUp;
import static com.calvira.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The explore tab of HomeActivity: highlights, people and tags, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

	@Before
	public void bindServices() {
		TestSupport.bindServices();
	}

	private HomeActivity home;

	private PullToRefreshListView openExplore(int list) {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.mViewPager.setCurrentItem(1);
		return (PullToRefreshListView) home.findViewById(list);
	}

	private void search(int page, String text) {
		((ViewPager) home.findViewById(R.id.explore_pager)).setCurrentItem(page);
		((EditText) home.findViewById(R.id.search)).setText(text);
	}

	/** The row of the explore list whose user or tag is this, or -1. */
	private static int index(PullToRefreshListView list, String value) {
		ListAdapter rows = rows(list);
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			Object item = ((ExploreItem) rows.getItem(i)).getValue();
			if (value.equals(item instanceof User ? ((User) item).getUsername() : item)) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(PullToRefreshListView list, String user, int button) {
		rows(list).getView(index(list, user), null, list.getRefreshableView()).findViewById(button).performClick();
	}

	@Test
	public void highlightsLoadTheNextPageAtTheBottom() throws Exception {
		String token = signUp(newName("heys"));
		for (int i = 1; i <= 12; i++) {
			post(token, "hey " + i);
		}
		PullToRefreshListView list = openExplore(R.id.heys_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
		ExploreHeysAdapter heys = (ExploreHeysAdapter) rows(list);
		assertEquals("hey 12", heys.getPost(0).getDescription());

		ExploreHeysFragment fragment = null;
		for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
			if (tab instanceof ExploreTabFragment) {
				fragment = (ExploreHeysFragment) tab.getChildFragmentManager().getFragments().get(0);
			}
		}
		ListView view = list.getRefreshableView();
		fragment.onScroll(view, 0, view.getCount(), view.getCount());
		fragment.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> heys.getCount() > 10);
		assertEquals("hey 1", heys.getPost(11).getDescription());
	}

	@Test
	public void usersShowTopPostersFollowHideAndSearch() throws Exception {
		String a = newName("poster"), b = newName("poster");
		String tokenA = register(a), tokenB = register(b);
		for (int i = 0; i < 14; i++) {
			post(tokenA, "a");
			post(tokenB, "b");
		}
		String me = newName("explorer");
		String token = signUp(me);
		PullToRefreshListView list = openExplore(R.id.user_list);
		waitFor(() -> index(list, a) >= 0 && index(list, b) >= 0);

		tap(list, a, R.id.userFollow_toggleButton);
		waitFor(() -> Arrays.stream(new UserController().getFollowing(token, me).getData()).anyMatch(u -> u.getUsername().equals(a)));

		tap(list, b, R.id.userRemove_button);
		waitFor(() -> index(list, b) < 0);
		assertFalse(Arrays.stream(new PostController().getTopPosters(token).getData()).anyMatch(u -> u.getUsername().equals(b)));

		search(1, b);
		waitFor(() -> index(list, b) >= 0);
		assertTrue(Arrays.stream(new UserController().search(token, b).getData()).allMatch(u -> index(list, u.getUsername()) >= 0));
	}

	@Test
	public void tagsShowTrendingSearchAndOpenTheirFeed() throws Exception {
		String token = signUp(newName("tagger"));
		String tag = newName("trend");
		for (int i = 0; i < 3; i++) {
			post(token, "song #" + tag);
		}
		post(token, "other #" + tag + "x");
		PullToRefreshListView list = openExplore(R.id.tag_list);
		waitFor(() -> index(list, "#" + tag) >= 0 && index(list, "#" + tag + "x") >= 0);

		search(2, tag + "x");
		waitFor(() -> index(list, "#" + tag) < 0 && index(list, "#" + tag + "x") == 0);

		ListView view = list.getRefreshableView();
		view.performItemClick(null, view.getHeaderViewsCount(), 0);
		Intent feed = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(tag + "x", feed.getStringExtra("tag"));
	}

	@Test
	public void notLoggedInAnswerReturnsToTheLoginScreen() throws Exception {
		TestSupport.backend();
		signIn(newName("gone"), "expired-token");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new UserData(home).isLoggedIn());
	}
}
