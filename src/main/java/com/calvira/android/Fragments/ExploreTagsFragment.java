/*
 * Shows a pull-to-refresh list of hashtags that are fetched through TagsController and switches
 * between a default explore listing and search results as onTypeSearch reports the user's input.
 * Each fetch runs in an AsyncTask, and a weak reference to it is kept in tasks so that a new
 * search, leaving search mode, or onDestroy can cancel work still in flight. Both task types build
 * ExploreItem rows of type 4 with a "#" prefix in the background. In onPostExecute they fill the
 * shared adapter, attach it to the list and set the spinner, empty-search message and error footer
 * through setProgressVisible. Tapping a row strips the "#" and opens FeedActivity for that tag.
 */
package com.calvira.android.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.ExploreItem;
import com.calvira.android.Adapters.ExploreAdapter;
import com.calvira.android.FeedActivity;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.ExploreResponse;
import com.calvira.android.REST.RESTfulModels.Tag;
import com.calvira.android.REST.TagsController;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Fragments.CalviRaFragment;
import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ExploreTagsFragment extends CalviRaFragment
    implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private static final String TAG = "ExploreTagsFragment";

    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Row checked in the underlying ListView, restored from saved state; INVALID_POSITION means no
     * row is checked.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    private PullToRefreshListView tags = null;
    private RelativeLayout emptyRelative = null;
    private LinearLayout emptyLayoutMessage = null;
    private ProgressBar emptyProgressBar = null;
    private ExploreAdapter adapter = null;
    /**
     * Weak references let finished tasks be collected. Entries are not removed, and cleared
     * references are skipped when cancelling.
     */
    private ArrayList<WeakReference<AsyncTask>> tasks = new ArrayList<WeakReference<AsyncTask>>();
    /**
     * Last query acted on. onTypeSearch compares new input against it to skip repeats, and it is
     * null outside search mode.
     */
    private String search = null;
    /**
     * Decides which task a pull-down refresh reruns.
     */
    private boolean isSearching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore_tags, null);

        tags = (PullToRefreshListView) rootView.findViewById(R.id.tag_list);
        tags.setOnItemClickListener(this);
        tags.setOnRefreshListener(this);

        emptyProgressBar = (ProgressBar) rootView.findViewById(R.id.empty_progress_bar);
        emptyLayoutMessage = (LinearLayout) rootView.findViewById(R.id.layout_empty_explore);
        // The empty-search message stays hidden until a search returns no tags.
        emptyLayoutMessage.setVisibility(View.GONE);

        // The error layout sits in the list footer, and its inner emptyRelative is shown only
        // after a failed fetch.
        View message = inflater.inflate(R.layout.error_explore, null);
        emptyRelative = (RelativeLayout) message.findViewById(R.id.layout_text);
        emptyRelative.setVisibility(View.GONE);
        tags.getRefreshableView().addFooterView(message);
        tags.getRefreshableView().setDividerHeight(0);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        // First load: the list stays hidden behind the spinner until TaskDownload's onPostExecute
        // calls setProgressVisible(false).
        setProgressVisible(true);
        TaskDownload taskDownload = new TaskDownload();
        // execute returns the task itself, so the stored reference points at the running task.
        tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed view. The adapter field survives, and the next
        // load clears and refills it.
        tags.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not run
        // onPostExecute, so no late result touches destroyed views.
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
        // list positions are offset by one relative to the adapter
        if (position - 1 < adapter.getCount()) {
            // Example: with n tags, the first tag row reports position 1 and reads item 0, while
            // the footer reports n + 1 and falls to the else branch.
            ExploreItem exploreItem = adapter.getItem(position - 1);
            // Only type 4 rows, the kind both tasks create, open a feed.
            if (exploreItem.getType() == 4) {
                String tag = exploreItem.getValue().toString();
                // Undoes the prefix added by the tasks, so "#food" opens the feed for "food".
                if (tag!= null && tag.startsWith("#")) {
                    tag = tag.substring(1);
                }
                Intent tagIntent = new Intent(getActivity (), FeedActivity.class);
                tagIntent.putExtra("tag", tag);
                startActivity(tagIntent);
                // The event label carries the raw list position, e.g. "hasTagTrending1" for the
                // first tag.
                AnalyticsHelper.trackEvent(getActivity(), EventFactory.trendingHashtagSelectedEvent(getActivity()),
                        "hasTagTrending" + position);
            }
        } else {
            Log.e(TAG, "Index Out Of Bounds");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Reruns the fetch for the current mode, reusing the stored query when searching.
        setProgressVisible(true);
        if (isSearching) {
            SearchTask taskSearch = new SearchTask();
            // Refresh tasks are recorded in tasks too, so onDestroy and later searches cancel them.
            tasks.add(new WeakReference<AsyncTask>(taskSearch.execute(new String[] { search })));
        } else {
            TaskDownload taskDownload = new TaskDownload();
            tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    @Override
    public void onTypeSearch(boolean isSearching, String searchQuery) {
        this.isSearching = isSearching;
        if (isSearching) {
            Log.d(TAG, "onTypeSearch: " + searchQuery);
            // A repeat of the last query, even in different case ("Food" after "food"), starts
            // nothing. A null stored query never matches, so the first query always runs.
            if (!searchQuery.equalsIgnoreCase(this.search)) {
                this.search = searchQuery;
                // Runs the reset on the UI thread because onTypeSearch may be called from
                // elsewhere. The list is emptied so old results are not shown under the spinner.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tags.setAdapter(null);
                        emptyProgressBar.setVisibility(View.VISIBLE);
                        emptyLayoutMessage.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    }
                });
                // Cancelling before starting the new task stops an older search from overwriting
                // newer results.
                for (WeakReference<AsyncTask> task : tasks) {
                    if (task.get() != null) {
                        task.get().cancel(true);
                    }
                }
                // Clearing the query falls back to the explore listing, because SearchTask would
                // report failure for an empty string.
                if (search.isEmpty()) {
                    setProgressVisible(true);
                    TaskDownload taskDownload = new TaskDownload();
                    tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
                } else {
                    setProgressVisible(true);
                    SearchTask searchTask = new SearchTask();
                    tasks.add(new WeakReference<AsyncTask>(searchTask.execute(new String[]{search})));
                }
            }
        } else {
            // Leaving search mode stops a running search and forgets the query, so entering the
            // same query again searches anew.
            this.search = null;
            for (WeakReference<AsyncTask> task : tasks) {
                if (task.get() != null) {
                    task.get().cancel(true);
                }
            }
            // Leaving search mode reloads the default listing.
            TaskDownload taskDownload = new TaskDownload();
            tasks.add(new WeakReference<AsyncTask>(taskDownload.execute()));
        }
    }

    @Override
    public View findTSMessageView() {
        return null;
    }

    @Override
    public void activateFacebook(boolean activated) {

    }

    @Override
    public void activateTwitter(boolean activated) {

    }


    /**
     * True hides the list and error footer behind the spinner. False ends the refresh animation,
     * shows the list and hides the spinner and empty-search message, leaving the error footer for
     * callers to set.
     */
    private void setProgressVisible(Boolean visible) {
        if (visible) {
            tags.setVisibility(View.GONE);
            emptyRelative.setVisibility(View.GONE);
            emptyProgressBar.setVisibility(View.VISIBLE);
        } else {
            tags.onRefreshComplete();
            tags.setVisibility(View.VISIBLE);
            emptyProgressBar.setVisibility(View.GONE);
            emptyLayoutMessage.setVisibility(View.GONE);
        }
    }

    private class TaskDownload extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<ExploreItem> list = new ArrayList<ExploreItem>();

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Each task instance runs once, so this list holds only this fetch's rows.
            list.clear();

            TagsController controller = new TagsController(getActivity());
            ExploreResponse response = controller.getExploreTags(new UserData(getActivity()).getAccessToken(), null);
            // On a failed response no rows are added and false makes onPostExecute show the error
            // footer.
            if (response.getResponse().isSuccess()) {
                for (int i = 0; i < response.getData().length; i++) {
                    Tag tag = response.getData()[i];
                    list.add(new ExploreItem(4, "#" + tag.getTag()));
                }

                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The first load builds the adapter on this task's list; later loads reuse it by
            // clearing and adding the new rows.
            if (adapter == null) {
                adapter = new ExploreAdapter(getActivity(), R.layout.listitem_explore, list, null, null);
            } else {
                adapter.clear();
                adapter.addAll(list);
            }
            // Reattached every time because onDestroyView and onTypeSearch set the list's adapter
            // to null.
            tags.setAdapter(adapter);

            setProgressVisible(false);

            // After a failure the list is still shown, possibly empty, with the error footer
            // visible below it.
            if (!success) {
                emptyRelative.setVisibility(View.VISIBLE);
            } else {
                emptyRelative.setVisibility(View.GONE);
            }
        }
    }

    private class SearchTask extends AsyncTask<String, Void, Boolean> {

        private ArrayList<ExploreItem> list = new ArrayList<ExploreItem>();
        /**
         * Shadows the fragment's search field and holds only the query this task received.
         */
        private String search = null;
        private boolean userNotFound = false;

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = true;

            // Every caller passes a one-element array holding the current query.
            if (strings.length != 1) {
                throw new IllegalArgumentException("Wrong number of arguments.");
            }

            search = strings[0];
            // A null or empty query skips the request and returns false, which shows the error
            // footer.
            if (search != null && !search.isEmpty()) {
                list.clear();

                TagsController controller = new TagsController(getActivity());
                ExploreResponse response = controller.search(new UserData(getActivity()).getAccessToken(), search);
                if (response.getResponse().isSuccess()) {
                    for (int i = 0; i < response.getData().length; i++) {
                        Tag tag = response.getData()[i];
                        list.add(new ExploreItem(4, "#" + tag.getTag()));
                    }
                }
                // A failed request and a successful one with zero tags both end here, so both show
                // the empty-search message rather than the error footer.
                if (list.size() == 0) userNotFound = true;
            } else {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // No adapter is attached in this branch; the list stays hidden from the earlier
                // setProgressVisible(true), and only the message replaces the spinner.
                if (userNotFound) {
                    emptyProgressBar.setVisibility(View.GONE);
                    emptyLayoutMessage.setVisibility(View.VISIBLE);
                } else {
                    if (adapter == null) {
                        adapter = new ExploreAdapter(getActivity(), R.layout.listitem_explore, list, null, null);
                    } else {
                        adapter.clear();
                        adapter.addAll(list);
                    }
                    tags.setAdapter(adapter);
                    setProgressVisible(false);
                }
                emptyRelative.setVisibility(View.GONE);
            } else {
                // Reached only for a null or empty query.
                setProgressVisible(false);
                emptyRelative.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVALID_POSITION unchecks the previously activated row; any other value checks that row in
     * the underlying ListView.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            tags.getRefreshableView().setItemChecked(mActivatedPosition, false);
        } else {
            tags.getRefreshableView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }
}
