/*
 * Shows a pull-to-refresh list of users, filled either from the server's top-posters call or from
 * a user search, and sends follow, unfollow and hide requests for single rows. Each network call
 * runs in a background AsyncTask (TaskDownload, SearchTask, TaskUser). Its onPostExecute then
 * updates the one shared ExploreAdapter on the UI thread. Row buttons carry a username in their
 * tag: a click marks that row as loading and starts a TaskUser, and when the task finishes it
 * finds the row again and restores it. The search text arrives through onTypeSearch, and every
 * started task is kept in a list so that it can be cancelled later.
 */
package com.calvira.android.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.ExploreItem;
import com.calvira.android.Adapters.ExploreAdapter;
import com.calvira.android.FeedActivity;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.GetTopPostersResponse;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Fragments.CalviRaFragment;
import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the top posters or the users matching a search, and lets the user
 * follow, unfollow or hide them.
 */
public class ExploreUsersFragment extends CalviRaFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private static final String TAG = "ExploreUsersFragment";

    /**
     * Delay before a followed user is replaced by one not yet displayed.
     */
    private static final int FOLLOW_SUCCESS_REMOVE_DELAY_MILLIS = 1500;

    /**
     * Task constants
     */
    private static final int TASK_USER_HIDE = 1;
    /**
     * Each id is passed to TaskUser as a decimal string in params[0] and parsed back there, so the
     * three values must stay distinct.
     */
    private static final int TASK_USER_FOLLOW = 2;
    private static final int TASK_USER_UNFOLLOW = 3;

    /*
    * Constants
    * */
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Stays null until the first TaskDownload or SearchTask finishes; after that the same adapter
     * is cleared and refilled, so the row click listeners it holds keep working.
     */
    private ExploreAdapter adapter = null;

    /**
     * Weak references keep this list from holding on to finished tasks. onDestroy cancels the
     * tasks still reachable here; a new search cancels all but the follow and hide tasks.
     */
    private ArrayList<WeakReference<AsyncTask>> tasks = new ArrayList<WeakReference<AsyncTask>>();


    /**
     * The list view itself; PullToRefreshListView adds a header row for its loading indicator,
     * which shifts item positions by one.
     */
    private PullToRefreshListView users = null;
    /**
     * The "no users found" message, shown only when a search returns no rows.
     */
    private LinearLayout emptyLayoutMessage = null;
    /**
     * Error text inside the list footer, made visible when a load fails.
     */
    private RelativeLayout emptyRelative = null;
    /**
     * Spinner shown in place of the list while a load runs.
     */
    private ProgressBar emptyProgressBar = null;

    /**
     * The last query a search was started for; onTypeSearch compares new text against it, ignoring
     * case, to skip repeats, and resets it to null when searching ends.
     */
    private String search = null;
    /**
     * Chooses whether a pull-down reruns the search or the top-posters load, and whether a
     * successful follow fetches a replacement user.
     */
    private boolean isSearching = false;

    /**
     * Remove click listener
     * <p>
     * Uses the tag to get who to hide
     */
    private View.OnClickListener removeOnClickListener = new View.OnClickListener() {
        // Scans the adapter for the user row whose username equals the button's tag, so the tag
        // must hold exactly that username.
        @Override
        public void onClick(View v) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ExploreItem exploreItem = adapter.getItem(i);

                // Item type 1 is a user, 5 is the loading state
                if (exploreItem.getType() == 1) {
                    User user = (User) exploreItem.getValue();

                    if (user.getUsername().equals(v.getTag().toString())) {
                        // The row's user type is saved in typeEarly before it switches to the
                        // loading type; TaskUser later finds the row by typeEarly because its type
                        // is no longer 1.
                        adapter.getItem(i).setTypeEarly(1);
                        adapter.getItem(i).setType(5);

                        adapter.notifyDataSetChanged();

                        // AsyncTask parameters are all strings here, so the task id is turned into
                        // text by concatenation.
                        String[] params = {TASK_USER_HIDE + "", user.getUsername()};
                        TaskUser taskUser = new TaskUser();
                        tasks.add(new WeakReference<AsyncTask>(taskUser.execute(params)));
                        // Only the first matching row gets a request.
                        return;
                    }
                }
            }
        }
    };

    /**
     * Follow and Unfollow click listener
     * <p>
     * Uses the tag to get who to send this to the server
     */
    private View.OnClickListener followOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ExploreItem exploreItem = adapter.getItem(i);

                // Item type 1 is a user, 5 is the loading state
                if (exploreItem.getType() == 1) {
                    User user = (User) exploreItem.getValue();

                    if (user.getUsername().equals(v.getTag().toString())) {
                        // Same loading-state swap as the hide listener; TaskUser depends on
                        // typeEarly being 1 to find this row again.
                        adapter.getItem(i).setTypeEarly(1);
                        adapter.getItem(i).setType(5);
                        adapter.notifyDataSetChanged();

                        int taskId = -1;
                        // A ToggleButton has already flipped its checked state when onClick runs,
                        // so checked means the user just asked to follow.
                        if (((ToggleButton) v).isChecked()) {
                            taskId = TASK_USER_FOLLOW;
                        } else {
                            taskId = TASK_USER_UNFOLLOW;
                        }

                        String[] params = {taskId + "", user.getUsername()};
                        TaskUser taskUser = new TaskUser();
                        tasks.add(new WeakReference<AsyncTask>(taskUser.execute(params)));
                        return;
                    }
                }
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ExploreUsersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore_users, null);

        users = (PullToRefreshListView) rootView.findViewById(R.id.user_list);
        users.setOnItemClickListener(this);
        users.setOnRefreshListener(this);

        emptyProgressBar = (ProgressBar) rootView.findViewById(R.id.empty_progress_bar);
        emptyLayoutMessage = (LinearLayout) rootView.findViewById(R.id.layout_empty_explore);
        emptyLayoutMessage.setVisibility(View.GONE);

        // The error layout goes in as a list footer, so it scrolls with the rows; its inner text
        // stays hidden until a load fails.
        View message = inflater.inflate(R.layout.error_explore, null);
        emptyRelative = (RelativeLayout) message.findViewById(R.id.layout_text);
        emptyRelative.setVisibility(View.GONE);
        users.getRefreshableView().addFooterView(message);

        users.getRefreshableView().setDividerHeight(0);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));

        }

        // The list stays hidden behind the spinner until TaskDownload's onPostExecute calls
        // setProgressVisible(false).
        setProgressVisible(true);

        TaskDownload taskDownload = new TaskDownload();
        tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
        // Keeps the window from resizing when the keyboard opens for searching.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the list view lets go of the adapter; the adapter field is kept and refilled by the
        // load started when the view is created again.
        users.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        // Cancelled tasks skip onPostExecute, so no finished load touches views that are being
        // torn down.
        for (WeakReference<AsyncTask> task : tasks) {
            if (task.get() != null) {
                task.get().cancel(true);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick");
        // Position 0 is the pull-to-refresh header, so adapter index is position - 1; for example
        // position 1 opens adapter item 0, and positions past the adapter's rows belong to the
        // footer.
        if ((position - 1) < adapter.getCount()) {
            ExploreItem exploreItem = adapter.getItem(position - 1);
            // Rows in the loading state are ignored until their request finishes.
            if (exploreItem.getType() == 1) {
                User u = (User) exploreItem.getValue();

                Intent userIntent = new Intent(getActivity(), FeedActivity.class);
                userIntent.putExtra("user", u.getUsername());
                startActivity(userIntent);
                AnalyticsHelper.trackEvent(getActivity(), EventFactory.trendingUserSelectedEvent(getActivity()), "userTrending" + u.getUsername());
            }
        } else {
            Log.e(TAG, "Index Out Of Bounds");
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Repeats whichever load produced the current list, the search or the top posters.
        setProgressVisible(true);
        if (isSearching) {
            SearchTask taskSearch = new SearchTask();
            tasks.add(new WeakReference<AsyncTask>(taskSearch.execute(search)));
        } else {
            TaskDownload taskDownload = new TaskDownload();
            tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onTypeSearch(final boolean isSearching, String search) {
        this.isSearching = isSearching;
        if (isSearching) {
            Log.d(TAG, "onTypeSearch: " + search);
            // A query equal to the last one, ignoring case, changes nothing, so repeated callbacks
            // with the same text start no new request.
            if (!search.equalsIgnoreCase(this.search)) {
                this.search = search;

                //Show empty loader
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Detaching the adapter empties the list at once, so old rows do not show
                        // beside the spinner while the new query runs.
                        users.setAdapter(null);
                        emptyProgressBar.setVisibility(View.VISIBLE);
                        emptyLayoutMessage.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    }
                });

                //Tasks
                for (WeakReference<AsyncTask> task : tasks) {
                    if (task.get() != null && !(task.get() instanceof TaskUser)) {
                        task.get().cancel(true);
                    }
                }

                // An empty query loads the top posters instead, because SearchTask returns false
                // for empty text and would show the error footer.
                if (this.search.isEmpty()) {
                    setProgressVisible(true);
                    TaskDownload taskDownload = new TaskDownload();
                    tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
                } else {
                    setProgressVisible(true);
                    SearchTask searchTask = new SearchTask();
                    tasks.add(new WeakReference<AsyncTask>(searchTask.execute(this.search)));
                }
            }
        } else {
            //Restore to original list fetching from the server, after stopping a running search
            //and forgetting its query, so the same query searches anew
            this.search = null;
            for (WeakReference<AsyncTask> task : tasks) {
                if (task.get() != null && !(task.get() instanceof TaskUser)) {
                    task.get().cancel(true);
                }
            }
            // Reloads the top posters after the running searches are cancelled; follow and hide
            // tasks still finish against the refilled adapter.
            TaskDownload taskDownload = new TaskDownload();
            tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
        }
    }

    @Override
    public View findTSMessageView() {
        // Returns null, so this fragment supplies no such message view.
        return null;
    }

    /**
     * true hides the list and the error footer behind the spinner; false ends the pull-to-refresh
     * animation and shows the list, leaving the error footer for the caller to set.
     */
    private void setProgressVisible(Boolean state) {
        if (state) {
            users.setVisibility(View.GONE);
            emptyRelative.setVisibility(View.GONE);
            emptyProgressBar.setVisibility(View.VISIBLE);
        } else {
            users.onRefreshComplete();
            users.setVisibility(View.VISIBLE);
            emptyProgressBar.setVisibility(View.GONE);
            emptyLayoutMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the given list position as checked, or unchecks the current one
     * when the position is invalid.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            users.getRefreshableView().setItemChecked(mActivatedPosition, false);
        } else {
            users.getRefreshableView().setItemChecked(position, true);
        }

        // Stored even when it is INVALID_POSITION, in which case onSaveInstanceState saves
        // nothing.
        mActivatedPosition = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void activateFacebook(boolean activate) {

    }

    @Override
    public void activateTwitter(boolean activate) {

    }

    /**
     * Runs one search on a worker thread and builds user rows (type 1). It returns false only for
     * a null or empty query. A failed server response also leaves the list empty, so it shows the
     * "no users" message rather than the error footer.
     */
    private class SearchTask extends AsyncTask<String, Void, Boolean> {
        private ArrayList<ExploreItem> list = new ArrayList<>();
        private boolean userNotFound = false;
        /**
         * Shadows the fragment's search field; this holds only this task's own query.
         */
        private String search = null;

        @Override
        protected Boolean doInBackground(String... params) {
            // Exactly one query string is expected.
            if (params.length != 1) throw new IllegalArgumentException("Wrong number of arguments.");

            search = params[0];
            if (search == null || search.isEmpty()) {
                return false;
            }

            list.clear();

            UserController userController = new UserController(getActivity());
            GetTopPostersResponse response = userController.search(new UserData(getActivity()).getAccessToken(), search);
            if (response.getResponse().isSuccess()) {
                for (int i = 0; i < response.getData().length; i++) {
                    User u = response.getData()[i];
                    list.add(new ExploreItem(1, u));
                }
            }

            if (list.size() == 0) {
                userNotFound = true;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                if (userNotFound) {
                    // With no results the list view is not shown, and the "no users" message takes
                    // its place.
                    emptyProgressBar.setVisibility(View.GONE);
                    emptyLayoutMessage.setVisibility(View.VISIBLE);
                } else {
                    if (adapter == null) {
                        // The first adapter is built on this task's list; after that clear and
                        // addAll swap the contents while keeping the same adapter and its
                        // listeners.
                        adapter = new ExploreAdapter(getActivity(), R.layout.listitem_explore, list, removeOnClickListener, followOnClickListener);
                    } else {
                        adapter.clear();
                        adapter.addAll(list);
                    }
                    users.setAdapter(adapter);
                    setProgressVisible(false);
                }

                emptyRelative.setVisibility(View.GONE);

            } else {
                // Reached only for a null or empty query; the list is shown again with the error
                // footer visible.
                setProgressVisible(false);
                emptyRelative.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends one follow, unfollow or hide request for params[1], with the task id taken from
     * params[0]. The result, the username and any refreshed top-posters list are kept in fields,
     * so onPostExecute can update the matching row.
     */
    private class TaskUser extends AsyncTask<String, Void, Boolean> {
        private int taskId = -1;
        private String username = null;
        /**
         * Filled only after a successful hide, or a successful follow while not searching;
         * otherwise it stays null and no replacement is picked.
         */
        private User[] usersList = null;

        @Override
        protected Boolean doInBackground(String... params) {
            // Exactly two parameters are required: the task id and the username.
            if (params.length != 2)
                throw new IllegalArgumentException("alguno de los parametros de entrada no fue especificado.");

            taskId = Integer.parseInt(params[0]);
            username = params[1];

            boolean success = false;
            UserController userController = new UserController(getActivity());

            // An id outside the three constants leaves success false.
            switch (taskId) {
                case TASK_USER_HIDE:
                    // After the server hides a user, the top posters are fetched again so the
                    // hidden row can be replaced with someone new.
                    success = userController.hideExplore(new UserData(getActivity()).getAccessToken(), username);
                    if (success) {
                        PostController postController = new PostController(getActivity());
                        GetTopPostersResponse response = postController.getTopPosters(new UserData(getActivity()).getAccessToken());
                        if (response.getResponse().isSuccess()) {
                            usersList = response.getData();
                        }
                    }
                    break;
                case TASK_USER_FOLLOW:
                    if(username != null)
                        AnalyticsHelper.trackEvent(getActivity(),  EventFactory.followUserButtonTappedEvent(getActivity()), "userTrending" + username);

                    success = userController.followUser(new UserData(getActivity()).getAccessToken(), username);
                    // While searching, no replacement is fetched, so the followed user stays in
                    // the results.
                    if (!isSearching && success) {
                        PostController postController = new PostController(getActivity());
                        GetTopPostersResponse response = postController.getTopPosters(new UserData(getActivity()).getAccessToken());
                        if (response.getResponse().isSuccess()) {
                            usersList = response.getData();
                        }
                    }

                    break;
                case TASK_USER_UNFOLLOW:
                    success = userController.unfollowUser(new UserData(getActivity()).getAccessToken(), username);
                    break;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Finds the row by typeEarly == 1, the mark left by the click listener. A row whose
            // request is done has typeEarly -1 and is skipped.
            for (int i = 0; i < adapter.getCount(); i++) {
                ExploreItem exploreItem = adapter.getItem(i);

                if (exploreItem.getTypeEarly() == 1) {
                    User user = (User) exploreItem.getValue();

                    if (user.getUsername().equals(username)) {
                        boolean hideSend = false;

                        switch (taskId) {
                            case TASK_USER_HIDE:
                                // On failure the row is only restored below. For example, if the
                                // top posters are [a, b, c] and a and b are listed, c takes the
                                // hidden user's place; with no unlisted user, or no refreshed
                                // list, the row is removed.
                                if (success) {
                                    //Al igual que Top Posters debemos quitar al elemento
                                    User userServer = getUserNotDisplayed(usersList);

                                    //Aplicar cambios
                                    if (userServer == null) {
                                        adapter.remove(exploreItem);
                                    } else {
                                        adapter.getItem(i).setValue(userServer);
                                    }
                                }

                                hideSend = true;

                                break;
                            case TASK_USER_FOLLOW:
                                if (success) {
                                    // The row keeps the followed user, now marked as followed, and
                                    // its adapter index goes to analytics as the position.
                                    user.setYouFollow(true);
                                    adapter.getItem(i).setValue(user);

                                    trackEventFollow(getActivity(), i);

                                    final User userLocal = user;
                                    // The replacement is chosen now, while the followed row still
                                    // counts as shown, and is only swapped in after the delay.
                                    final User userServer = getUserNotDisplayed(usersList);

                                    //Aplicar cambios
                                    if (userServer != null) {
                                        //Aplicar retraso en el cambio
                                        updateListDelayed(i, userLocal, userServer);
                                    }
                                }

                                hideSend = true;
                                break;
                            case TASK_USER_UNFOLLOW:
                                if (success) {
                                    // Unfollow only clears the flag; no replacement is fetched.
                                    user.setYouFollow(false);
                                    adapter.getItem(i).setValue(user);
                                }

                                hideSend = true;

                                break;
                        }

                        // Restore the row's saved type and reset typeEarly to -1, so later lookups
                        // by earlier type skip this row. This runs on failure too, which simply
                        // puts the row back as it was. A removed row no longer sits at i.
                        if (hideSend) {
                            exploreItem.setType(exploreItem.getTypeEarly());
                            exploreItem.setTypeEarly(-1);
                            adapter.notifyDataSetChanged();
                        }
                        // Only the first row matching the username is updated.
                        return;
                    }
                }
            }
        }


        /**
         * Returns the first server user whose username matches no row of type 1 or typeEarly 1, so
         * rows still loading count as shown. It returns null for a null array or when every user
         * is already listed.
         */
        private User getUserNotDisplayed(User[] users) {
            if (users != null) {
                for (int s = 0; s < users.length; s++) {
                    User user = users[s];
                    boolean exists = false;

                    for (int l = 0; l < adapter.getCount(); l++) {
                        ExploreItem exploreItem = adapter.getItem(l);
                        if (exploreItem.getType() == 1 || exploreItem.getTypeEarly() == 1) {
                            User userLocal = (User) exploreItem.getValue();
                            if (user.getUsername().equals(userLocal.getUsername())) {
                                exists = true;
                            }
                        }
                    }

                    if (!exists) {
                        return user;
                    }
                }
            }

            return null;
        }

        /**
         * The Handler is created in onPostExecute, on the UI thread, so the swap also runs there
         * after the 1500 ms delay.
         */
        private void updateListDelayed(final int i, final User userLocal, final User userServer) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list may have been refilled, shortened or searched during the delay, so
                    // the swap happens only if row i still holds the same user as a plain user
                    // row.
                    if (i < adapter.getCount()) {
                        ExploreItem exploreItem = adapter.getItem(i);

                        if (exploreItem.getType() == 1) {
                            User userCurrent = (User) exploreItem.getValue();
                            if (userCurrent.getUsername().equals(userLocal.getUsername())) {
                                adapter.getItem(i).setValue(userServer);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }, FOLLOW_SUCCESS_REMOVE_DELAY_MILLIS);
        }

        /**
         * Builds the follow event properties (screen "Explore", the followed username and the
         * adapter index as text) with keys from string resources, and sends them as a JSON object.
         */
        private void trackEventFollow(Activity activity, int position) {
            if(username != null) {
                Map<String, String> map = new HashMap<>();
                map.put(activity.getString(R.string.HHPropertyScreen), "Explore");
                map.put(activity.getString(R.string.HHPropertyFollowing), username);
                map.put(activity.getString(R.string.HHPropertyPosition), position + "");
                JSONObject dictionary = new JSONObject(map);
                AnalyticsHelper.trackEvent(activity, EventFactory.followUserEvent(activity), dictionary);
            }
        }
    }


    /**
     * Loads the top posters on a worker thread and turns each into a user row (type 1). It returns
     * false when the server response is not a success, leaving the list empty.
     */
    private class TaskDownload extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<ExploreItem> list = new ArrayList<ExploreItem>();

        @Override
        protected Boolean doInBackground(Void... params) {
            list.clear();

            UserData userData = new UserData(getActivity());
            PostController postController = new PostController(getActivity());
            GetTopPostersResponse response = postController.getTopPosters(userData.getAccessToken());
            if (response.getResponse().isSuccess()) {
                for (int i = 0; i < response.getData().length; i++) {
                    User u = response.getData()[i];
                    list.add(new ExploreItem(1, u));
                }

                return true;
            } else {
                return false;
            }
        }


        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on failure too: the adapter is cleared and attached empty, so only the footer
            // with its error text shows; for example, a failed refresh replaces the old rows with
            // the error message.
            if (adapter == null) {
                adapter = new ExploreAdapter(getActivity(), R.layout.listitem_explore, list, removeOnClickListener, followOnClickListener);
            } else {
                adapter.clear();
                adapter.addAll(list);
            }

            users.setAdapter(adapter);
            setProgressVisible(false);

            if (!success) {
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                emptyRelative.setVisibility(View.GONE);
            }
        }
    }
}
