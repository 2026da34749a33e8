/*
 * Robolectric tests that start HomeActivity against the backend set up by TestSupport and drive
 * the explore tab's highlights, people and tags lists, as well as the older ExploreFragment and
 * its users adapter. Users and posts are first created over REST with names from newName. Each
 * test then polls the screen with waitFor while background loads run. Several tests wait for or
 * hold background work so that they can check that an answer arriving after its page is left, or
 * after its query is replaced, is not shown.
 */
package com.calvira.android;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.calvira.android.Adapters.ExploreHeysAdapter;
import com.calvira.android.Adapters.ExploreItem;
import com.calvira.android.Adapters.ExploreUsersAdapter;
import com.calvira.android.Fragments.ExploreFragment;
import com.calvira.android.Fragments.ExploreHeysFragment;
import com.calvira.android.Fragments.ExploreTabFragment;
import com.calvira.android.Fragments.ExploreTagsFragment;
import com.calvira.android.Fragments.ExploreUsersFragment;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.UserData.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static com.calvira.android.TestSupport.backgroundDone;
import static com.calvira.android.TestSupport.holdBackground;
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

	/**
	 * Runs before each test, so every test starts with the services that TestSupport binds.
	 */
	@Before
	public void bindServices() {
		TestSupport.bindServices();
	}

	/**
	 * Kept so that tests can pause, stop and destroy the activity that openExplore built.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	/**
	 * Builds a fully set-up HomeActivity, switches its pager to page 1 and returns the list with
	 * this id. That list may have no adapter yet.
	 */
	private PullToRefreshListView openExplore(int list) {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		home.mViewPager.setCurrentItem(1);
		return (PullToRefreshListView) home.findViewById(list);
	}

	/** The explore tab's page of this type. */
	private <T extends Fragment> T page(Class<T> type) {
		// Explore pages live in the tab fragment's own child manager, so both levels are searched.
		// The result is null until that page exists.
		for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
			if (tab instanceof ExploreTabFragment) {
				for (Fragment page : tab.getChildFragmentManager().getFragments()) {
					if (type.isInstance(page)) {
						return type.cast(page);
					}
				}
			}
		}
		return null;
	}

	/** The older explore tab, added to the home screen as any support fragment can be. */
	private ExploreFragment openOldExplore() throws Exception {
		// No controller is kept here, so these tests cannot drive the activity's lifecycle.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ExploreFragment explore = new ExploreFragment();
		// commitNow attaches the fragment at once, so its view can be read on the next line.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, explore).commitNow();
		// Waits for the first adapter, then for background work to end, then runs the tasks posted
		// to the main looper so their results are in place before the test acts.
		waitFor(() -> rows(oldList(explore)) != null);
		backgroundDone();
		shadowOf(Looper.getMainLooper()).idle();
		return explore;
	}

	private static PullToRefreshListView oldList(ExploreFragment explore) {
		return (PullToRefreshListView) explore.getView().findViewById(R.id.explore_view);
	}

	private SearchView searchView(ExploreFragment explore) {
		// A RoboMenu is filled by the fragment's own onCreateOptionsMenu, so the search item's
		// view can be fetched without an action bar.
		RoboMenu menu = new RoboMenu(home);
		explore.onCreateOptionsMenu(menu, home.getMenuInflater());
		return (SearchView) menu.findItem(R.id.search).getActionView();
	}

	/** A pull to refresh, as the list reports it to its listener. */
	private static void pullToRefresh(PullToRefreshListView list) {
		// Puts the list into its refreshing state, then calls the pull-down listener read from the
		// library's private mOnRefreshListener2 field, the way a user's pull reaches it.
		list.setRefreshing(false);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		listener.onPullDownToRefresh(list);
	}

	/**
	 * The tests use page 1 for people and page 2 for tags. Both pages read the same search box.
	 */
	private void search(int page, String text) {
		((ViewPager) home.findViewById(R.id.explore_pager)).setCurrentItem(page);
		((EditText) home.findViewById(R.id.search)).setText(text);
	}

	/** The row of the explore list whose user or tag is this, or -1. */
	private static int index(PullToRefreshListView list, String value) {
		// Users are matched by username and tags by their raw value, which carries a leading #. A
		// missing adapter gives -1.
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
		// Builds the row's view from the adapter and clicks the button in it, so the click goes
		// through the adapter's own listener. The user must already be listed, or index returns
		// -1.
		rows(list).getView(index(list, user), null, list.getRefreshableView()).findViewById(button).performClick();
	}

	@Test
	public void highlightsLoadTheNextPageAtTheBottom() throws Exception {
		String token = signUp(newName("heys"));
		for (int i = 1; i <= 12; i++) {
			post(token, "hey " + i);
		}
		PullToRefreshListView list = openExplore(R.id.heys_list);
		// The first load shows 10 of the 12 posts, newest first, so row 0 is the last post made.
		waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
		ExploreHeysAdapter heys = (ExploreHeysAdapter) rows(list);
		assertEquals("hey 12", heys.getPost(0).getDescription());

		ExploreHeysFragment fragment = page(ExploreHeysFragment.class);
		ListView view = list.getRefreshableView();
		// Reporting the last row as visible and then an idle scroll state asks for the next page.
		// After that load, row 11 is the oldest post.
		fragment.onScroll(view, 0, view.getCount(), view.getCount());
		fragment.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> heys.getCount() > 10);
		assertEquals("hey 1", heys.getPost(11).getDescription());
	}

	@Test
	public void usersShowTopPostersFollowHideAndSearch() throws Exception {
		String a = newName("poster"), b = newName("poster");
		String tokenA = register(a), tokenB = register(b);
		// Fourteen posts each, so that both users can rank among the top posters shown to the new
		// user.
		for (int i = 0; i < 14; i++) {
			post(tokenA, "a");
			post(tokenB, "b");
		}
		String me = newName("explorer");
		String token = signUp(me);
		PullToRefreshListView list = openExplore(R.id.user_list);
		waitFor(() -> index(list, a) >= 0 && index(list, b) >= 0);

		tap(list, a, R.id.userFollow_toggleButton);
		// The follow is checked on the server's following list, not on the toggle's look.
		waitFor(() -> Arrays.stream(new UserController().getFollowing(token, me).getData()).anyMatch(u -> u.getUsername().equals(a)));

		tap(list, b, R.id.userRemove_button);
		waitFor(() -> index(list, b) < 0);
		// Hiding is checked on the server as well: b is no longer among the top posters.
		assertFalse(Arrays.stream(new PostController().getTopPosters(token).getData()).anyMatch(u -> u.getUsername().equals(b)));

		search(1, b);
		waitFor(() -> index(list, b) >= 0);
		// Every user that the server's search returns for b must be listed.
		assertTrue(Arrays.stream(new UserController().search(token, b).getData()).allMatch(u -> index(list, u.getUsername()) >= 0));

		// Leaving search mode shows the top posters; the same query then searches again.
		page(ExploreUsersFragment.class).onTypeSearch(false, "");
		waitFor(() -> index(list, b) < 0);
		page(ExploreUsersFragment.class).onTypeSearch(true, b);
		waitFor(() -> index(list, b) >= 0);
	}

	@Test
	public void usersHidingWithNoUnseenPosterLeftKeepsTheOtherRows() throws Exception {
		String a = newName("hider"), b = newName("hider");
		register(a);
		register(b);
		String token = signUp(newName("explorer"));
		User[] top;
		// Hides every top poster other than a and b, asking again until at most two remain.
		while ((top = new PostController().getTopPosters(token).getData()).length > 2) {
			for (User u : top) {
				if (!u.getUsername().equals(a) && !u.getUsername().equals(b)) {
					new UserController().hideExplore(token, u.getUsername());
				}
			}
		}
		PullToRefreshListView list = openExplore(R.id.user_list);
		waitFor(() -> index(list, a) >= 0 && index(list, b) >= 0);

		tap(list, a, R.id.userRemove_button);
		waitFor(() -> index(list, a) < 0);
		// After a's row goes, b's row is still there and its item type is 1.
		assertEquals(1, ((ExploreItem) rows(list).getItem(index(list, b))).getType());
	}

	@Test
	public void usersFollowAnsweredAfterLeavingIsDropped() throws Exception {
		register(newName("poster"));
		signUp(newName("explorer"));
		PullToRefreshListView list = openExplore(R.id.user_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() > 0);

		// Taps follow on the first row and lets its request finish, then destroys the activity
		// before the main looper applies the answer. The test passes if applying that late answer
		// throws nothing.
		tap(list, ((User) ((ExploreItem) rows(list).getItem(0)).getValue()).getUsername(), R.id.userFollow_toggleButton);
		backgroundDone();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tagsShowTrendingSearchAndOpenTheirFeed() throws Exception {
		String token = signUp(newName("tagger"));
		String tag = newName("trend");
		// Three posts carry the tag and one carries the tag with x added, so both show among the
		// trending tags.
		for (int i = 0; i < 3; i++) {
			post(token, "song #" + tag);
		}
		post(token, "other #" + tag + "x");
		PullToRefreshListView list = openExplore(R.id.tag_list);
		waitFor(() -> index(list, "#" + tag) >= 0 && index(list, "#" + tag + "x") >= 0);

		search(2, tag + "x");
		// Searching for the longer tag drops the shorter one and puts the longer one at row 0.
		waitFor(() -> index(list, "#" + tag) < 0 && index(list, "#" + tag + "x") == 0);

		ListView view = list.getRefreshableView();
		// Item positions count the header views, so row 0 sits at getHeaderViewsCount(). The click
		// must open FeedActivity with the tag, without its #.
		view.performItemClick(null, view.getHeaderViewsCount(), 0);
		Intent feed = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(tag + "x", feed.getStringExtra("tag"));
	}

	@Test
	public void tagsRefreshLeftBeforeItsAnswerIsDropped() throws Exception {
		signUp(newName("tagger"));
		PullToRefreshListView list = openExplore(R.id.tag_list);
		waitFor(() -> rows(list) != null);
		list.setRefreshing(false);
		// Starts a refresh, lets its request finish and destroys the activity before the answer is
		// applied. The list must then have no adapter.
		page(ExploreTagsFragment.class).onPullDownToRefresh(list);
		backgroundDone();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, rows(list));
	}

	@Test
	public void tagsLeavingSearchModeDropsTheRunningSearch() throws Exception {
		String token = signUp(newName("tagger"));
		String tag = newName("left");
		post(token, "song #" + tag);
		PullToRefreshListView list = openExplore(R.id.tag_list);
		waitFor(() -> index(list, "#" + tag) >= 0);

		search(2, tag);
		backgroundDone();
		// The search request has finished, and any further background work is held, so the reload
		// that leaving search mode starts cannot finish yet. Until the latch is released, the
		// searched tag must not be listed.
		CountDownLatch hold = holdBackground();
		page(ExploreTagsFragment.class).onTypeSearch(false, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, index(list, "#" + tag));
		hold.countDown();
		waitFor(() -> index(list, "#" + tag) >= 0);
	}

	@Test
	public void oldExploreFailedRefreshAndSearchEndTheirLoading() throws Exception {
		signUp(newName("explorer"));
		ExploreFragment explore = openOldExplore();
		PullToRefreshListView list = oldList(explore);
		int footers = list.getRefreshableView().getFooterViewsCount();
		SearchView search = searchView(explore);
		// Points REST calls at an unreachable local address so that both the refresh and the
		// search fail. The finally block restores the backend for later tests.
		Constants.BASEURL = "http://127.0.0.1:1/v1";
		try {
			pullToRefresh(list);
			search.setQuery("anyone", true);
			backgroundDone();
		} finally {
			TestSupport.backend();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// A failure must end the refresh and remove any loading footer the search added.
		assertFalse(list.isRefreshing());
		assertEquals(footers, list.getRefreshableView().getFooterViewsCount());
	}

	/** A user no server knows, so following it fails. */
	private static User unknown(boolean youFollow) {
		User user = new User();
		user.setUsername(newName("nobody"));
		user.setYouFollow(youFollow);
		return user;
	}

	/**
	 * Reads, through the shadow, the resource id the background bitmap was created from, so
	 * drawables can be compared by resource.
	 */
	private static int background(View row, int id) {
		return shadowOf(((BitmapDrawable) row.findViewById(id).getBackground()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void oldExploreUserCellsShowTheirOwnFollowState() throws Exception {
		signUp(newName("explorer"));
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ExploreUsersAdapter adapter = new ExploreUsersAdapter(home, new User[]{unknown(true), unknown(false), unknown(false), unknown(false)});
		View followed = adapter.getView(0, null, null);
		// A followed user's button text starts with ‡ and its background is the following image.
		assertTrue(((TextView) followed.findViewById(R.id.follow1)).getText().toString().startsWith("\u2021"));
		assertEquals(R.drawable.explorerecommendedfollowing, background(followed, R.id.follow1_background));

		View row = adapter.getView(1, null, null);
		// Following unknown users fails. Once both buttons are enabled again, each cell shows the
		// follow background on its own.
		row.findViewById(R.id.follow1).performClick();
		row.findViewById(R.id.follow2).performClick();
		waitFor(() -> row.findViewById(R.id.follow1).isEnabled() && row.findViewById(R.id.follow2).isEnabled());
		assertEquals(R.drawable.explorerecommendedfollow, background(row, R.id.follow1_background));
		assertEquals(R.drawable.explorerecommendedfollow, background(row, R.id.follow2_background));
	}

	@Test
	public void oldExploreSearchShowsOnlyTheLatestQuery() throws Exception {
		String a = newName("seeker"), b = newName("seeker");
		register(a);
		register(b);
		signUp(newName("explorer"));
		ExploreFragment explore = openOldExplore();
		PullToRefreshListView list = oldList(explore);
		SearchView search = searchView(explore);
		// The search for a is allowed to finish before b replaces it. Row 0 must then show b, with
		// its hideable part invisible.
		search.setQuery(a, true);
		backgroundDone();
		search.setQuery(b, true);
		waitFor(() -> rows(list).getCount() > 0);
		View row = rows(list).getView(0, null, list.getRefreshableView());
		assertEquals(b, ((TextView) row.findViewById(R.id.username)).getText().toString());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.hideable).getVisibility());
	}

	@Test
	public void notLoggedInAnswerReturnsToTheLoginScreen() throws Exception {
		// An expired token makes the backend answer that the user is not logged in. The home
		// screen then finishes, starts LoginActivity and clears the stored login.
		TestSupport.backend();
		signIn(newName("gone"), "expired-token");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new UserData(home).isLoggedIn());
	}
}
