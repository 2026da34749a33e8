/*
 * Lists the user's Facebook friends in two sections of one scrolling list: friends who are already
 * CalviRa users, to follow, and friends still to invite. onCreateView builds the list and, if the
 * user is already logged in to Facebook, shows a spinner and starts the inherited share helper's
 * Facebook flow. activateFacebook(true) runs FacebookTask, which fetches the friends and asks the
 * CalviRa server which of them are users; its result fills the first section, and
 * matchNonFacebookUsers puts the rest in the second. The header buttons follow every listed user,
 * or send invites through a Facebook requests dialog. Views and adapters are fields set in
 * onCreateView, so the task and click handlers need it to have run first.
 */
package com.calvira.android.Fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.Adapters.FollowAdapter;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.FacebookFriend;
import com.calvira.android.REST.RESTfulModels.FacebookFriendsResponse;
import com.calvira.android.REST.RESTfulModels.SocialExtendedUser;
import com.calvira.android.REST.RESTfulModels.SocialGetUsersRequest;
import com.calvira.android.REST.RESTfulModels.SocialGetUsersResponse;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.SocialController;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Fragments.CalviRaFragment;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the user's Facebook friends in one ListView, split into friends already on CalviRa (to
 * follow) and friends still to invite, with an empty-state view shown when nothing matches.
 */
public class FacebookFragment extends CalviRaFragment implements View.OnClickListener, FollowAdapter.iFollowButtonClickListener {

    /**
     * Prompt panel shown only while the user is not logged in to Facebook; hidden once
     * FacebookTask finishes.
     */
    private LinearLayout connectFb;

    private ProgressBar progressBar;

    private Button facebookButton;

    private ListView fbFriends;

    /**
     * The invite adapter is built with this fragment as its listener and the MAIL type; the
     * CalviRa adapter uses the FACEBOOK type.
     */
    private FollowAdapter friendsToInvite, friendsOnCalviRa;

    private MergeAdapter adapter;

    private LinearLayout mainHeader;

    private LinearLayout secondHeader;

    private LinearLayout emptyContainer;

    /**
     * Activity captured in onCreateView, used by the click handlers and the invite dialog
     * callback.
     */
    private Activity act;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_facebook, container, false);
        this.connectFb = (LinearLayout) rootView.findViewById(R.id.noFacebook);
        this.fbFriends = (ListView) rootView.findViewById(R.id.list_facebook);
        this.facebookButton = (Button) rootView.findViewById(R.id.connect_facebook);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_facebook);

        act = getActivity();

        UserData data = new UserData(act);

        // Logged in: only the spinner shows until FacebookTask's onPostExecute swaps it for the
        // list. Not logged in: only the connect prompt shows.
        if (data.isFBLoggedIn()) {
            connectFb.setVisibility(View.GONE);
            fbFriends.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // A null view is passed here, while the connect button passes its own view.
            shareHelper.performFacebookClick(null);

        } else {
            connectFb.setVisibility(View.VISIBLE);
            fbFriends.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        adapter = new MergeAdapter();

        // Generate header
        mainHeader = (LinearLayout) inflater.inflate(R.layout.friends_on_calvira_header, null);
        secondHeader = (LinearLayout) inflater.inflate(R.layout.invite_to_calvira_header, null);
        emptyContainer = (LinearLayout) inflater.inflate(R.layout.empty_friends, null);

        Button followFB = (Button) mainHeader.findViewById(R.id.follow_all);
        followFB.setOnClickListener(this);
        ImageView icon = (ImageView) mainHeader.findViewById(R.id.social_image);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.findfriendsselectfriendstablegroupheaderfacebook));

        Button inviteFB = (Button) secondHeader.findViewById(R.id.invite_all);
        inviteFB.setOnClickListener(this);

        TextView tv = (TextView) emptyContainer.findViewById(R.id.empty_container);
        tv.setText(getString(R.string.invite_friends_empty, "facebook"));

        // Kept hidden until generateNoFriendsHeader runs, so the empty message only appears after
        // a failed or empty lookup.
        emptyContainer.setVisibility(View.GONE);

        friendsToInvite = new FollowAdapter(getActivity(), this, true, new ArrayList<User>(), FollowAdapter.SocialType.MAIL);
        friendsOnCalviRa = new FollowAdapter(getActivity(), new ArrayList<User>(), FollowAdapter.SocialType.FACEBOOK);

        friendsToInvite.setFollowButtonClickListener(this);

        facebookButton.setOnClickListener(this);

        // The order of views and adapters added here is the on-screen order: CalviRa header, CalviRa
        // friends, invite header, invite list, and the empty view last.
        adapter.addView(mainHeader);
        adapter.addAdapter(friendsOnCalviRa);

        adapter.addView(secondHeader);
        adapter.addAdapter(friendsToInvite);

        adapter.addView(emptyContainer);

        // One ListView backed by the merged adapter, so both sections and their headers scroll
        // together.
        fbFriends.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The connect button, the follow-all header button and the invite-all header button all
        // route here by view id.
        switch (v.getId()) {
            case R.id.connect_facebook:
                Map<String, String> map = new HashMap<String, String>();
                map.put(getString(R.string.HHPropertyChannel), "Facebook");
                JSONObject dictionary = new JSONObject(map);
                AnalyticsHelper.trackEvent(getActivity(), EventFactory.lookForFriendsEvent(getActivity()), dictionary);
                shareHelper.performFacebookClick(v);
                break;
            case R.id.follow_all:
                AnalyticsHelper.trackEvent(act, EventFactory.followAllUsersButtonTappedEvent(act), "userButtonFollowAllFacebookFriends");
                // Each row view is built fresh from the adapter and its follow button clicked, so
                // the row's own follow handling runs. Users already followed are skipped, and the
                // flag is set after each click.
                for (int i = 0; i < friendsOnCalviRa.getCount(); i++) {
                    View item = friendsOnCalviRa.getView(i, null, null);
                    User u = (User) friendsOnCalviRa.getItem(i);
                    ImageButton b = (ImageButton) item.findViewById(R.id.follow_button);
                    if (!u.isYouFollow()) {
                        b.performClick();
                        u.setYouFollow(true);
                    }
                    // Runs once per row, so the list redraws as each user is marked.
                    friendsOnCalviRa.notifyDataSetChanged();
                }
                break;
            case R.id.invite_all:
                // Records the last-invited date as a day-only string in the device's default time
                // zone.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                Map<String, String> props = new HashMap<String, String>();
                props.put(getString(R.string.HHPeoplePropertyLastInvited), format.format(Calendar.getInstance().getTime()));
                JSONObject properties = new JSONObject(props);
                AnalyticsHelper.setUserInformation(act, properties);

                Map<String, String> maps = new HashMap<String, String>();
                maps.put(getString(R.string.HHPropertyChannel), "Facebook");
                maps.put(getString(R.string.HHPropertyMode), "All");
                maps.put(getString(R.string.HHPropertyScreen), "Social Friends");
                // Friend count sent as a string; twelve rows in the invite adapter is sent as
                // "12".
                maps.put(getString(R.string.HHPropertyFriends), "" + friendsToInvite.getCount());

                JSONObject dictionaryInvite = new JSONObject(maps);
                AnalyticsHelper.trackEvent(act, EventFactory.inviteFriendsEvent(act), dictionaryInvite);
                AnalyticsHelper.trackEvent(act, EventFactory.inviteAllButtonTappedEvent(act), "Invite All");
                AnalyticsHelper.trackEvent(act, EventFactory.inviteAllUsersButtonTappedEvent(act), "userButtonInviteAllFacebookFriends");


                Bundle params = new Bundle();
                params.putString("message", "Try CalviRa");

                // Opens Facebook's requests dialog on the active session, with a fixed message;
                // the user picks recipients inside the dialog.
                WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(act, Session.getActiveSession(), params);

                builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // Cancellation and any other error both show the same invite-failed toast.
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Toast.makeText(act, getResources().getString(R.string.invite_all_facebook_error), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(act, getResources().getString(R.string.invite_all_facebook_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The dialog returns a "request" id only when invites were sent;
                            // without one, nothing is tracked and the failure toast shows.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Toast.makeText(act, getResources().getString(R.string.invite_done), Toast.LENGTH_SHORT).show();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put(getString(R.string.HHPropertyChannel), "Facebook");
                                map.put(getString(R.string.HHPropertyMode), "All");
                                map.put(getString(R.string.HHPropertyScreen), "Invite Popup");
                                JSONObject dictionary = new JSONObject(map);
                                // The invitation-sent event is tracked only after a confirmed
                                // request, separate from the tap events logged before the dialog
                                // opened.
                                AnalyticsHelper.trackEvent(act, EventFactory.invitationSentEvent(act), dictionary);
                            } else {
                                Toast.makeText(act, getResources().getString(R.string.invite_all_facebook_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });
                builder.build().show();
                break;
        }
    }

    @Override
    public void onClick(int i) {

    }

    @Override
    public View findTSMessageView() {
        return null;
    }

    @Override
    public void activateFacebook(boolean isActive) {
        // Only activation starts a load; false leaves the list as it is.
        if (isActive) {
            FacebookTask facebookTask = new FacebookTask();
            facebookTask.execute();
        }
    }

    @Override
    public void activateTwitter(boolean isActive) {

    }

    /**
     * Builds invite rows from every Facebook friend, then drops those whose id is among the
     * server's matched users. Friends A, B and C with the server returning only B leave A and C to
     * invite.
     */
    private void matchNonFacebookUsers(ArrayList<FacebookFriend> friends, SocialGetUsersResponse response) {
        SocialExtendedUser[] data = response.getData();
        // Both lists hold the same objects: listFromFb is scanned while listFb loses matched
        // entries, so removals never shift the scan.
        ArrayList<SocialExtendedUser> listFromFb = new ArrayList<SocialExtendedUser>();

        ArrayList<SocialExtendedUser> listFb = new ArrayList<SocialExtendedUser>();

        for (FacebookFriend friend : friends) {
            SocialExtendedUser u = new SocialExtendedUser();
            u.setSocialNetworkId(friend.getId());
            // The "fb" marker is set on each invite row, along with the friend's id, name and
            // picture URL.
            u.setFb("fb");
            u.setUsername(friend.getName());
            u.setImageUrl(friend.getPicture().getData().getUrl());
            listFromFb.add(u);
            listFb.add(u);
        }
        if (listFb.size() > 0 && listFromFb.size() > 0) {
            for (SocialExtendedUser user : data) {
                for (int i = 0; i < listFromFb.size(); i++) {
                    // Ids are compared ignoring case; the break stops at the first friend matching
                    // each server user.
                    if (listFromFb.get(i).getSocialNetworkId().equalsIgnoreCase(user.getSocialNetworkId())) {
                        if (listFb.size() > 0) {
                            listFb.remove(listFromFb.get(i));
                            break;
                        }
                    }
                }
            }

        }

        // When every friend is already on CalviRa, the invite adapter keeps whatever it held
        // before.
        if (listFb.size() > 0) {
            friendsToInvite.setUsers(listFb);
            friendsToInvite.notifyDataSetChanged();
        }
    }

    /**
     * Loads friends off the main thread. It fetches id, name and picture from the Graph
     * "me/friends" path, then asks the CalviRa server which of those ids are users. The friends
     * list is filled in the background and read in onPostExecute.
     */
    private class FacebookTask extends AsyncTask {

        /**
         * Filled in doInBackground and read later on the main thread by matchNonFacebookUsers; it
         * keeps every friend, not just CalviRa users.
         */
        ArrayList<FacebookFriend> friends = new ArrayList<FacebookFriend>();

        @Override
        protected Object doInBackground(Object[] params) {
            final Activity act = getActivity();
            Session session = Session.getActiveSession();

            Bundle bParams = new Bundle();
            // Limits the Graph response to id, name and picture, which is all FacebookFriend is
            // read for here.
            bParams.putString("fields", "id, name, picture");
            Request req = Request.newGraphPathRequest(session, "me/friends", null);
            req.setParameters(bParams);

            // Blocks this background thread until Facebook answers.
            Response resp = req.executeAndWait();

            ObjectMapper mapper = new ObjectMapper();
            try {
                // Parses the raw JSON body; any IOException or NullPointerException from here to
                // the server call is logged and the task returns null.
                FacebookFriendsResponse response = mapper.readValue(resp.getRawResponse(), FacebookFriendsResponse.class);

                ArrayList<String> ids = new ArrayList<String>();

                for (FacebookFriend friend : response.getData()) {
                    ids.add(friend.getId());
                    friends.add(friend);
                }

                SocialGetUsersRequest request = new SocialGetUsersRequest();
                request.setSocialNetwork("fb");
                request.setSocialNetworkIds(ids);
                // The server request carries all friend ids, the "fb" network name and the stored
                // CalviRa access token.
                request.setAccessToken(new UserData(act).getAccessToken());

                SocialController controller = new SocialController(act);

                // Performs the server call on this background thread; its response becomes
                // onPostExecute's result.
                return controller.postGetSocialUsersRequest(request);

            } catch (IOException e) {
                Crittercism.logHandledException(e);
            } catch (NullPointerException e) {
                Crittercism.logHandledException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Skips all UI work if the fragment has been detached while the task ran.
            if (getActivity() != null) {
                final Activity act = getActivity();
                // onPostExecute already runs on the main thread, so each Runnable runs at once and
                // in order: the list is shown first, then filled.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectFb.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        fbFriends.setVisibility(View.VISIBLE);
                    }
                });
                // A null result, from a caught exception, leads to the empty-state view below, as
                // does an unsuccessful server response.
                final SocialGetUsersResponse response = (SocialGetUsersResponse) result;
                if (response != null && response.getResponse().isSuccess()) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero CalviRa matches switches to the empty-state view, which hides
                            // both section headers.
                            if (response.getData().length == 0) {
                                generateNoFriendsHeader();
                            }
                            // The server's matched users fill the CalviRa section; the same data
                            // then decides which friends remain to invite.
                            friendsOnCalviRa.setUsers(response.getData());
                            friendsOnCalviRa.notifyDataSetChanged();
                            // match friends with HH
                            matchNonFacebookUsers(friends, response);

                        }
                    });
                } else {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generateNoFriendsHeader();
                        }
                    });

                }
            }
        }
    }

    /**
     * Hides both section headers and shows the empty message; the adapter refresh makes the merged
     * list redraw with the new visibility.
     */
    private void generateNoFriendsHeader() {
        mainHeader.setVisibility(View.GONE);
        secondHeader.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
