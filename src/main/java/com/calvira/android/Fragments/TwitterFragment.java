/*
 * Shows the signed-in user's Twitter contacts in two lists: those the app's backend recognises,
 * for following, and the rest, for inviting by direct message. A connect tap either starts sign-in
 * or, when a session is active, runs a chain of calls. getFriendsTW loads the accounts the user
 * follows and on success calls getFollowersTW, which on success calls getUsersTW. getUsersTW keeps
 * the followers who are also followed and starts TwitterTask to ask the backend which screen names
 * it knows. The fields friends, followers, screenNameList and listUsers carry data between these
 * steps, so each step depends on the one before it having filled them. One MergeAdapter stacks
 * both lists, their headers and an empty-state view in a single ListView.
 */
package com.calvira.android.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.calvira.android.Adapters.FollowAdapter;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.SocialExtendedUser;
import com.calvira.android.REST.RESTfulModels.SocialGetUsersRequest;
import com.calvira.android.REST.RESTfulModels.SocialGetUsersResponse;
import com.calvira.android.REST.SocialController;
import com.calvira.android.TwitterApi;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Fragments.CalviRaFragment;
import com.calvira.android.hhbase.UserData.UserData;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

/**
 * Acts as click listener for its own buttons, as the follow-button listener for the invite adapter
 * and as the positive-button listener of the invite-all dialog, so onClick is overloaded by
 * parameter type.
 */
public class TwitterFragment extends CalviRaFragment implements View.OnClickListener, FollowAdapter.iFollowButtonClickListener, DialogInterface.OnClickListener {
    private ImageView twitterLogo;
    private Button twitterButton;
    private LinearLayout connectTw;
    private ListView twFriends;
    private FollowAdapter friendsOnCalviRa;
    private FollowAdapter friendsToInvite;
    private MergeAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout mainHeader;
    private LinearLayout secondHeader;
    private LinearLayout emptyContainer;
    private TextView emptyText;
    /**
     * Accounts the user follows, set by getFriendsTW's success callback and null until then.
     */
    private List<User> friends;
    /**
     * Accounts following the user, set by getFollowersTW's success callback and read by
     * getUsersTW.
     */
    private List<User> followers;
    /**
     * Followers whose screen name is also in screenNameList, that is mutual contacts; built by
     * getUsersTW and read by matchNonTwitterUsers.
     */
    private List<User> listUsers;
    /**
     * Weak references let finished tasks be collected; onDestroy cancels each one still reachable.
     */
    private ArrayList<WeakReference<AsyncTask>> taskList = new ArrayList<>();
    /**
     * Screen names of followed accounts, sent to the backend as social network ids; only
     * getUsersTW appends to it.
     */
    private final ArrayList<String> screenNameList = new ArrayList<>();
    /**
     * Activity captured in onCreateView and used by the network callbacks and the dialog, so it is
     * null before the view exists.
     */
    private Activity act;
    private Button inviteTW;
    /**
     * Request code matched in onActivityResult; no other code is handled there.
     */
    private final int TWITTER_LOGIN = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fragment_facebook layout and relabels it for Twitter below, so the ids
        // looked up keep their facebook names.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_facebook, container, false);
        twitterLogo = (ImageView) rootView.findViewById(R.id.logo_facebook);
        twitterButton = (Button) rootView.findViewById(R.id.connect_facebook);
        connectTw = (LinearLayout) rootView.findViewById(R.id.noFacebook);
        twFriends = (ListView) rootView.findViewById(R.id.list_facebook);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_facebook);
        act = getActivity();

        //initilazing listview state
        connectTw.setVisibility(View.VISIBLE);
        twFriends.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // Sections are added in display order: follow header, friendsOnCalviRa rows, invite
        // header, friendsToInvite rows, then the empty-state view; error and empty paths hide the
        // headers and show that last view instead of removing sections.
        adapter = new MergeAdapter();

        // Inflated without a parent; they become rows of the merged list once added to adapter
        // below.
        mainHeader = (LinearLayout) inflater.inflate(R.layout.friends_on_calvira_header, null);
        secondHeader = (LinearLayout) inflater.inflate(R.layout.invite_to_calvira_header, null);
        emptyContainer = (LinearLayout) inflater.inflate(R.layout.empty_friends, null);
        // Both header buttons route to onClick(View), which tells them apart by the ids follow_all
        // and invite_all.
        Button followTW = (Button) mainHeader.findViewById(R.id.follow_all);
        followTW.setOnClickListener(this);
        ImageView icon = (ImageView) mainHeader.findViewById(R.id.social_image);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.findfriendsselectfriendstablegroupheadertwitter));

        inviteTW = (Button) secondHeader.findViewById(R.id.invite_all);
        inviteTW.setOnClickListener(this);
        // Invite-all starts enabled and coloured; onClick(DialogInterface, int) disables and greys
        // it after sending, and nothing in this fragment re-enables it.
        inviteTW.setEnabled(true);
        inviteTW.setTextColor(getResources().getColor(R.color.seek_bar_post));

        // Set's content for empty container

        emptyText = (TextView) emptyContainer.findViewById(R.id.empty_container);
        // The channel name "twitter" fills the placeholder in the empty-state string.
        emptyText.setText(getString(R.string.invite_friends_empty, "twitter"));

        // Stays hidden until a load ends with no backend result or with an error.
        emptyContainer.setVisibility(View.GONE);

        // Starts empty and reports row taps to this fragment; matchNonTwitterUsers replaces its
        // users once the backend answers.
        friendsToInvite = new FollowAdapter(getActivity(), this, false, new ArrayList<com.calvira.android.REST.RESTfulModels.User>(), FollowAdapter.SocialType.MAIL);
        // Starts empty and is filled with the backend's matching users in
        // TwitterTask.onPostExecute.
        friendsOnCalviRa = new FollowAdapter(getActivity(), new ArrayList<com.calvira.android.REST.RESTfulModels.User>(), FollowAdapter.SocialType.TWITTER);

        friendsToInvite.setFollowButtonClickListener(this);

        twitterLogo.setImageResource(R.drawable.twitter_1);
        twitterButton.setText(getResources().getString(R.string.connect_twitter));
        twitterButton.setOnClickListener(this);

        adapter.addView(mainHeader);
        adapter.addAdapter(friendsOnCalviRa);
        adapter.addView(secondHeader);
        adapter.addAdapter(friendsToInvite);
        adapter.addView(emptyContainer);

        twFriends.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels each tracked task that is still reachable, interrupting it if running, before
        // the fragment is destroyed.
        for (WeakReference<AsyncTask> task : taskList) {
            if (task.get() != null) {
                task.get().cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id among the connect button and the two header buttons.
        switch (v.getId()) {
            case R.id.connect_facebook:
                Map<String, String> map = new HashMap<>();
                map.put(getString(R.string.HHPropertyChannel), "Twitter");
                JSONObject dictionary = new JSONObject(map);
                // Records the find-friends event with its channel property before any network work
                // starts.
                AnalyticsHelper.trackEvent(getActivity(), EventFactory.lookForFriendsEvent(getActivity()), dictionary);

                UserData data = new UserData(act);
                // Swaps the connect panel for the progress bar; the list stays hidden until
                // TwitterTask or a failure callback shows it.
                connectTw.setVisibility(View.GONE);
                twFriends.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Sign-in is needed if either the stored flag or the SDK session is missing;
                // getFriendsTW needs an active session because it reads session.getUserId()
                // without a null check.
                if (!data.isTWLoggedIn() || Twitter.getSessionManager().getActiveSession() == null) {
                    shareHelper.performTwitterClick(v);
                } else {
                    getFriendsTW();
                }
                break;
            case R.id.invite_all:
                // Invites go out only after confirmation: the positive button calls this
                // fragment's onClick(DialogInterface, int), while the negative button has no
                // listener and just dismisses.
                AlertDialog.Builder alert = new AlertDialog.Builder(act);
                alert.setTitle(getResources().getString(R.string.invite_invite_all));
                alert.setMessage(getResources().getString(R.string.confirm_invite));
                alert.setPositiveButton(getResources().getString(R.string.confirm_invite_yes), this);
                alert.setNegativeButton(android.R.string.no, null);
                AlertDialog dialog = alert.show();
                // Looks up the platform dialog's title id by its full name after show() has built
                // the dialog's views; getIdentifier returns 0 when no such resource exists, which
                // skips the recolouring.
                int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                if(textViewId != 0 )
                {
                    TextView tv = (TextView) dialog.findViewById(textViewId);
                    tv.setTextColor(getResources().getColor(R.color.seek_bar_post));
                }

                // Same lookup for the title divider, which may also be absent from the shown
                // dialog, hence the extra null check.
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                if(dividerId != 0 )
                {
                    View divider = dialog.findViewById(dividerId);
                    if(divider != null)
                    {
                        divider.setBackgroundColor(getResources().getColor(R.color.seek_bar_post));
                    }
                }

                break;
            case R.id.follow_all:
                AnalyticsHelper.trackEvent(act, EventFactory.followAllUsersButtonTappedEvent(act), "userButtonFollowAllTwitterFriends");
                com.calvira.android.REST.RESTfulModels.User u;
                ImageButton b;
                // Each row is built fresh with getView(i, null, null) only to reach its follow
                // button; performClick fires whatever listener getView set on it, then the item is
                // marked followed. Items already followed are skipped, so a second tap sends
                // nothing new.
                for (int i = 0; i < friendsOnCalviRa.getCount(); i++) {
                    View item = friendsOnCalviRa.getView(i, null, null);
                    u = (com.calvira.android.REST.RESTfulModels.User) friendsOnCalviRa.getItem(i);
                    b = (ImageButton) item.findViewById(R.id.follow_button);
                    if (!u.isYouFollow()) {
                        b.performClick();
                        u.setYouFollow(true);
                    }
                    friendsOnCalviRa.notifyDataSetChanged();
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only TWITTER_LOGIN is handled; every other request code goes straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TWITTER_LOGIN:
                    connectTw.setVisibility(View.GONE);
                    twFriends.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // After a successful sign-in the friends chain starts, just as on a connect
                    // tap with an existing session.
                    getFriendsTW();
                    break;
            }
        } else {
            switch (requestCode) {
                case TWITTER_LOGIN:
                    // Any result other than RESULT_OK, including a cancel, restores the connect
                    // panel and shows an error toast.
                    connectTw.setVisibility(View.VISIBLE);
                    twFriends.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.connect_twitter_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached only from the invite-all dialog's positive button, the one DialogInterface listener
     * registered here, so which is not checked.
     */
    public void onClick(DialogInterface dialog, int which) {

        Map<String, String> mapInvite = new HashMap<String, String>();
        mapInvite.put(getString(R.string.HHPropertyChannel), "Twitter");
        mapInvite.put(getString(R.string.HHPropertyMode), "All");
        mapInvite.put(getString(R.string.HHPropertyScreen), "Social Friends");
        // The friends property is the invite list's size at the moment of the tap, as a string.
        mapInvite.put(getString(R.string.HHPropertyFriends), "" + friendsToInvite.getCount());
        JSONObject dicInvite = new JSONObject(mapInvite);
        AnalyticsHelper.trackEvent(act, EventFactory.inviteFriendsEvent(act), dicInvite);
        AnalyticsHelper.trackEvent(act, EventFactory.inviteAllButtonTappedEvent(act), "Invite All");
        AnalyticsHelper.trackEvent(act, EventFactory.inviteAllUsersButtonTappedEvent(act), "userSocialButtonInviteAllTwitterFriends");

        // One TwitterApi built on the current session serves every message below.
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        TwitterApi api = new TwitterApi(session);
        String message;
        // Sends a direct message to each user on the invite list, whose usernames are screen
        // names; results arrive asynchronously and are only logged.
        for (int i = 0; i < friendsToInvite.getCount(); i++) {
            final com.calvira.android.REST.RESTfulModels.User user = (com.calvira.android.REST.RESTfulModels.User) friendsToInvite.getItem(i);
            UserData data = new UserData(getActivity());
            // The message text embeds the sender's own app username.
            message = getString(R.string.twitterDirectMessageShare, data.getUsername());
            api.sendDM().send(user.getUsername(), message, new Callback<Response>() {
                @Override
                public void success(Result<Response> result) {
                    Log.e("TW", user.getUsername() + " " + result.response.getReason());
                }

                @Override
                public void failure(TwitterException e) {
                    Log.e("TW ERROR", "" + e.getLocalizedMessage());
                    Crittercism.logHandledException(e);
                }
            });

        }
        // Every invite entry is marked right after the sends are queued, without waiting for their
        // callbacks, so setYouFollow(true) also applies to sends that later fail.
        for (int i = 0; i < friendsToInvite.getCount(); i++) {
            ((com.calvira.android.REST.RESTfulModels.User) friendsToInvite.getItem(i)).setYouFollow(true);
        }
        friendsToInvite.notifyDataSetChanged();
        Toast.makeText(act, getResources().getString(R.string.invite_done), Toast.LENGTH_SHORT).show();
        // Disabling the button blocks a second invite-all from this view.
        inviteTW.setEnabled(false);
        inviteTW.setTextColor(getResources().getColor(R.color.invite_friends_disable));
    }

    /**
     * Row taps from friendsToInvite arrive here and are ignored.
     */
    @Override
    public void onClick(int position) {
    }

    /**
     * Returns null, so this fragment supplies no such view to its base class.
     */
    @Override
    public View findTSMessageView() {
        return null;
    }

    @Override
    public void activateFacebook(boolean isActive) {

    }

    @Override
    public void activateTwitter(boolean isActive) {

    }

    /**
     * Builds the invite list from mutual contacts the backend did not report, comparing the
     * response's social network ids with each contact's screen name, the same values TwitterTask
     * sent. Example: mutual contacts alice and bob and a response holding only alice leave bob to
     * invite. If listUsers is empty or every contact matched, friendsToInvite keeps its previous
     * users.
     */
    private void matchNonTwitterUsers(SocialGetUsersResponse response) {
        ArrayList<String> responseUsers = new ArrayList<String>();
        for (SocialExtendedUser social : response.getData()) {
            responseUsers.add(social.getSocialNetworkId());
        }
        if (listUsers.size() > 0) {
            ArrayList<SocialExtendedUser> socialUsers = new ArrayList<>();
            for (User u : listUsers) {
                // Copies the Twitter user's fields into the backend model; the id field holds the
                // numeric Twitter id as text, while the match below uses the screen name.
                SocialExtendedUser extendedUser = new SocialExtendedUser();
                extendedUser.setSocialNetworkId(String.valueOf(u.getId()));
                extendedUser.setTw(u.screenName);
                extendedUser.setFirstName(u.name);
                extendedUser.setLastName("");
                extendedUser.setUsername(u.screenName);
                extendedUser.setImageBackUrl(u.profileBackgroundImageUrl);
                extendedUser.setImageUrl(u.profileImageUrl);

                // List.contains is a linear search, so each contact is checked against every
                // response id.
                if (!responseUsers.contains(extendedUser.getUsername())) {
                    socialUsers.add(extendedUser);
                }
            }
            if (socialUsers != null && socialUsers.size() > 0) {
                friendsToInvite.setUsers(socialUsers);
                friendsToInvite.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides both section headers and shows the empty-state view; the row adapters keep whatever
     * users they already hold.
     */
    private void generateNoFriendsHeader() {
        mainHeader.setVisibility(View.GONE);
        secondHeader.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    /**
     * Runs the backend lookup off the main thread; it reads screenNameList, so it must start only
     * after getUsersTW has filled it.
     */
    private class TwitterTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // This local shadows the act field and may be null if the fragment is no longer
            // attached.
            final Activity act = getActivity();
            SocialGetUsersRequest request;
            SocialController controller;
            UserData data = new UserData(act);
            request = new SocialGetUsersRequest();
            request.setSocialNetwork("tw");
            // Screen names of followed accounts, not numeric ids, go in as social network ids;
            // matchNonTwitterUsers relies on the same convention.
            request.setSocialNetworkIds(screenNameList);
            request.setAccessToken(data.getAccessToken());
            controller = new SocialController(act);
            // The controller call runs synchronously on this worker thread and its response
            // becomes the task result.
            return controller.postGetSocialUsersRequest(request);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute already runs on the main thread, so each runOnUiThread body below runs
            // at once; nothing happens if the activity is gone.
            final Activity act = getActivity();
            final SocialGetUsersResponse response = (SocialGetUsersResponse) result;
            // Three outcomes: a successful response fills the lists, an unsuccessful one shows the
            // connection error, and a null one shows the empty state.
            if (response != null && response.getResponse().isSuccess() && act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        friendsOnCalviRa.setUsers(response.getData());
                        friendsOnCalviRa.notifyDataSetChanged();
                        // Runs after the followable list is set and filters listUsers against the
                        // same response.
                        matchNonTwitterUsers(response);
                        connectTw.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        twFriends.setVisibility(View.VISIBLE);
                    }
                });
            } else if (response != null && !(response.getResponse().isSuccess()) && act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        twFriends.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        mainHeader.setVisibility(View.GONE);
                        secondHeader.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.VISIBLE);
                        emptyText.setText(act.getResources().getString(R.string.connect_twitter_error));
                    }
                });
            } else {
                if (act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectTw.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            twFriends.setVisibility(View.VISIBLE);
                            generateNoFriendsHeader();
                        }
                    });
                }
            }

        }
    }

    /**
     * Starts the load chain with a single request for the accounts the user follows, passing 200L
     * and false; the raw body is parsed here rather than through SDK models.
     */
    public void getFriendsTW() {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        TwitterApi api = new TwitterApi(session);
        api.getFriends().list(session.getUserId(), 200L, false, new Callback<Response>() {

            @Override
            public void success(Result<Response> result) {
                StringBuilder sb = new StringBuilder();
                try {
                    // Reads the raw body line by line and drops the line breaks, which JSON
                    // parsing tolerates; a read error is only logged, leaving a partial or empty
                    // string for the parser.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(result.response.getBody().in()));
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    Log.e("TW ERROR", "" + e.getLocalizedMessage());
                }
                Gson gson;
                try {
                    gson = new Gson();

                    // An empty or cut-off body, or one without a users array, makes org.json
                    // throw, which routes to failure below.
                    JSONObject jsons = new JSONObject(sb.toString());
                    JSONArray jar = jsons.getJSONArray("users");
                    // Gson maps the users array, serialised again through jar.toString(), onto the
                    // SDK's User model.
                    User[] users = gson.fromJson(jar.toString(), User[].class);
                    friends = new ArrayList<User>(Arrays.asList(users));

                } catch (JSONException e) {
                    Log.e("TW ERROR", e.getLocalizedMessage());
                    // A body that failed to read or parse ends the chain as a failed request does.
                    failure(new TwitterException(e.getMessage(), e));
                    return;
                }
                // Only a parsed friends list moves the chain on to followers.
                getFollowersTW();
            }

            @Override
            public void failure(TwitterException e) {
                Log.e("TW ERROR", "" + e.getLocalizedMessage());
                Crittercism.logHandledException(e);
                // The error state is posted to the main thread through the captured activity,
                // since the callback's thread is not assumed.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        twFriends.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        mainHeader.setVisibility(View.GONE);
                        secondHeader.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.VISIBLE);
                        emptyText.setText(act.getResources().getString(R.string.connect_twitter_error));
                    }
                });
            }
        });
    }

    /**
     * Second step of the chain, started only from getFriendsTW's success; mirrors it for followers
     * and hands off to getUsersTW.
     */
    public void getFollowersTW() {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        TwitterApi api = new TwitterApi(session);
        api.getFollowers().list(session.getUserId(), 200L, false, new Callback<Response>() {

            @Override
            public void success(Result<Response> result) {
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(result.response.getBody().in()));
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    Log.e("TW ERROR", "" + e.getLocalizedMessage());
                }
                Gson gson;
                try {
                    gson = new Gson();
                    JSONObject jsons = new JSONObject(sb.toString());
                    JSONArray jar = jsons.getJSONArray("users");
                    User[] users = gson.fromJson(jar.toString(), User[].class);
                    followers = new ArrayList<User>(Arrays.asList(users));

                } catch (JSONException e) {
                    Log.e("TW ERROR", e.getLocalizedMessage());
                    failure(new TwitterException(e.getMessage(), e));
                    return;
                }
                // friends and followers are both set at this point, which getUsersTW needs.
                getUsersTW();
            }

            @Override
            public void failure(TwitterException error) {
                Log.e("TW ERROR", error.getLocalizedMessage());
                Crittercism.logHandledException(error);
                // Shows the same error state as getFriendsTW's failure.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        twFriends.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        mainHeader.setVisibility(View.GONE);
                        secondHeader.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.VISIBLE);
                        emptyText.setText(act.getResources().getString(R.string.connect_twitter_error));
                    }
                });
            }
        });
    }

    /**
     * Keeps followers whose screen name also appears among followed accounts: following {a, b} and
     * followers {b, c} give listUsers {b}. screenNameList keeps every followed name for the
     * backend request, not only the mutual ones.
     */
    public void getUsersTW() {
        for (User user : friends) {
            screenNameList.add(user.screenName);
        }
        listUsers = new ArrayList<>();
        for (User user : followers) {
            if (screenNameList.contains(user.screenName)) {
                listUsers.add(user);
            }
        }
        // Starts the backend lookup; its result drives the lists and views in onPostExecute.
        TwitterTask task = new TwitterTask();
        task.execute();

    }
}
