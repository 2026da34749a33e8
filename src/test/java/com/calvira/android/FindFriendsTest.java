/*
 * Tests the find-friends screen's Facebook and Twitter tabs and the invite popup, driving them
 * through the static lists of the Facebook and Twitter classes the app calls. friendOnTheApp
 * registers a user linked to a Facebook id and a Twitter handle, signs up the user the screens run
 * as, and empties those lists. Tests fill the friend and follower lists, tap follow-all and
 * invite-all, then wait on the backend's follower count, on WebDialog.requests and on
 * TwitterApiClient.directMessages. WebDialog.requests is never cleared, so the tests count only
 * the requests added after a recorded size.
 */
package com.calvira.android;

import static com.calvira.android.ProfileSettingsTest.fragment;
import static com.calvira.android.ProfileSettingsTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.calvira.android.Fragments.FacebookFragment;
import com.calvira.android.Fragments.NotificationFragment;
import com.calvira.android.Fragments.TwitterFragment;
import com.calvira.android.hhbase.TwitterConnexion;
import com.calvira.android.hhbase.UserData.UserData;
import com.facebook.Request;
import com.facebook.widget.WebDialog;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

	/**
	 * The app user that the signed-in user knows on both networks; new for each test.
	 */
	private String friend;

	/** A user of the app whom the signed-in user knows on Facebook and on Twitter. */
	@Before
	public void friendOnTheApp() {
		friend = TestSupport.newName("pal");
		TestSupport.register(friend);
		// The same "fb-" and "_tw" strings are given to the social lists below, so those entries
		// match this account.
		TestSupport.backend().linkSocial(friend, "fb", "fb-" + friend);
		TestSupport.backend().linkSocial(friend, "tw", friend + "_tw");
		// Signed up last: the screens run as this new user, and follow-all should make them follow
		// friend.
		TestSupport.signUp(TestSupport.newName("me"));
		Request.friends.clear();
		TwitterApiClient.friends.clear();
		TwitterApiClient.followers.clear();
		TwitterApiClient.directMessages.clear();
	}

	private int followers() {
		// The backend's stored follower count for friend; it becomes 1 once follow-all reaches it.
		return (Integer) TestSupport.backend().user(friend).get("numFollowers");
	}

	private static View inList(ListView list, int id) {
		// Header rows are items that are Views themselves; the first one containing the id gives
		// the view, and other items are passed over.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof View && ((View) row).findViewById(id) != null) {
				return ((View) row).findViewById(id);
			}
		}
		throw new AssertionError("no such row");
	}

	/** Find friends, opened from the notifications tab's menu. */
	private static FindFriendsMainActivity openFindFriends() throws Exception {
		TestSupport.bindServices();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The menu's find_friends item starts FindFriendsMainActivity from home; started returns
		// that intent, which builds the screen.
		fragment(home, NotificationFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.find_friends));
		return Robolectric.buildActivity(FindFriendsMainActivity.class, started(home, FindFriendsMainActivity.class)).setup().get();
	}

	private static ListView friendsList(Fragment tab) {
		// The Twitter tab's list uses the same list_facebook id.
		return (ListView) tab.getView().findViewById(R.id.list_facebook);
	}

	@Test
	public void facebookFriendsOnTheAppAreFollowedAndTheOthersInvited() throws Exception {
		Request.addFriend("fb-" + friend, "Pal", null);
		Request.addFriend("fb-stranger", "Stranger", null);
		// Recorded before the tap, since the list keeps requests from earlier tests.
		int requests = WebDialog.requests.size();
		FacebookFragment tab = fragment(openFindFriends(), FacebookFragment.class);
		tab.getView().findViewById(R.id.connect_facebook).performClick();
		final ListView list = friendsList(tab);
		// header, the friend on the app, header, the stranger to invite, empty view
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		// Following must raise friend's count to exactly 1.
		inList(list, R.id.follow_all).performClick();
		TestSupport.waitFor(() -> followers() == 1);
		inList(list, R.id.invite_all).performClick();
		TestSupport.waitFor(() -> WebDialog.requests.size() == requests + 1);
	}

	@Test
	public void twitterFriendsOnTheAppAreFollowedAndTheOthersInvited() throws Exception {
		// pal's handle matches friend's linked Twitter handle; carl matches no app user.
		User pal = new User(1, friend + "_tw", "Pal", null, null);
		User carl = new User(2, "carl_tw", "Carl", null, null);
		TwitterApiClient.friends.add(pal);
		TwitterApiClient.friends.add(carl);
		TwitterApiClient.followers.add(pal);
		TwitterApiClient.followers.add(carl);
		FindFriendsMainActivity act = openFindFriends();
		TwitterFragment tab = fragment(act, TwitterFragment.class);
		// The Twitter tab's connect button also has the connect_facebook id.
		tab.getView().findViewById(R.id.connect_facebook).performClick();
		// Connecting starts a sign-in activity for a result.
		Intent signIn = shadowOf(act).getNextStartedActivityForResult().intent;
		final TwitterConnexion connexion = Robolectric.buildActivity(TwitterConnexion.class, signIn).setup().get();
		TestSupport.waitFor(connexion::isFinishing);
		// The sign-in's result code is sent back to the screen, which then loads the Twitter
		// friends.
		shadowOf(act).receiveResult(signIn, shadowOf(connexion).getResultCode(), null);
		final ListView list = friendsList(tab);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		inList(list, R.id.follow_all).performClick();
		TestSupport.waitFor(() -> followers() == 1);
		inList(list, R.id.invite_all).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the friend not on the app is invited.
		TestSupport.waitFor(() -> !TwitterApiClient.directMessages.isEmpty());
		// Each direct message is an array whose first entry is the recipient handle.
		assertEquals("carl_tw", TwitterApiClient.directMessages.get(0)[0]);
		assertEquals(1, TwitterApiClient.directMessages.size());
	}

	@Test
	public void invitePopupSendsFacebookRequestsAndTwitterMessages() throws Exception {
		// The only Twitter follower, so the popup's Twitter invite goes to her alone.
		TwitterApiClient.followers.add(new User(3, "dora_tw", "Dora", null, null));
		// Already signed in to Twitter.
		UserData data = new UserData(RuntimeEnvironment.getApplication());
		data.setTWToken("token");
		data.setTWTokenSecret("secret");
		// Tokens are stored and a session is active, so the Twitter button can send without
		// signing in.
		Twitter.getSessionManager().setActiveSession(new TwitterSession(9));
		String me = TestSupport.newName("new");
		TestSupport.signIn(me, TestSupport.register(me));
		TestSupport.bindServices();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The popup is started by home and built from the intent home started.
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started(home, PopupActivity.class)).setup().get();
		int requests = WebDialog.requests.size();
		popup.findViewById(R.id.fb_button).performClick();
		// The Facebook button adds exactly one request to the list.
		TestSupport.waitFor(() -> WebDialog.requests.size() == requests + 1);
		popup.findViewById(R.id.tw_button).performClick();
		TestSupport.waitFor(() -> TwitterApiClient.directMessages.size() == 1);
		assertEquals("dora_tw", TwitterApiClient.directMessages.get(0)[0]);
	}
}
