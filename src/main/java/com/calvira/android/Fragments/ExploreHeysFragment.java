/*
 * Lists highlighted posts in a pull-to-refresh list, loading more pages as the user scrolls to the
 * bottom and reloading from the top on pull-down. downloadPage builds a HeysTask that captures the
 * paging cursor and flags, then hands the work to a PageHelper that is given this fragment. The
 * page_ methods are this fragment's PageInterface side: they read a cached JSON page, fetch a page
 * through PostController, take a page's first and last item order ids, and merge the posts into
 * the adapter. itemOrderIdTop and itemOrderIdBottom carry the cursor between requests.
 * isLoadingMore and canLoadMoreBottom gate loads started by scrolling, and onDestroy cancels
 * pending tasks.
 */
package com.calvira.android.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.ExploreHeysAdapter;
import com.calvira.android.FeedActivity;
import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageHelper;
import com.calvira.android.Helpers.PageParsed;
import com.calvira.android.HomeActivity;
import com.calvira.android.Interfaces.PageInterface;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.HeysResponse;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ExploreHeysFragment extends PlayableFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, PageInterface {

    private static final String TAG = "ExploreHeysFragment";
    private ExploreHeysAdapter adapter;
    private boolean isOnBottom;
    private PullToRefreshListView heys;
    private final static String STATE_ACTIVATED_POSITION = "activated_position";
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private ProgressBar emptyProgressBar;
    /**
     * Item order ids of the first and last post of the last page that was not damaged; 0 means no
     * cursor, and page_requestDownload sends a nonzero id as maxVal.
     */
    private int itemOrderIdTop = 0;
    private int itemOrderIdBottom = 0;
    /**
     * Set when a bottom load starts and cleared in page_onCompleted, so scrolling cannot start a
     * second load while one is running.
     */
    private boolean isLoadingMore = false;
    private boolean canLoadMoreTop = true;
    private boolean canLoadMoreBottom = true;
    /**
     * Weak references let finished tasks be collected; onDestroy cancels only those still
     * reachable.
     */
    private ArrayList<WeakReference<AsyncTask>> tasks  = new ArrayList<WeakReference<AsyncTask>>();
    /**
     * Stays null until a page parses successfully, and HeysTask receives response == null as its
     * first-time flag.
     */
    private Object response = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore_heys, null);

        heys = (PullToRefreshListView) rootView.findViewById(R.id.heys_list);
        emptyProgressBar = (ProgressBar) rootView.findViewById(R.id.empty_progress_bar);
        heys.setOnItemClickListener(this);
        heys.setOnRefreshListener(this);
        heys.setOnScrollListener(this);
        heys.getRefreshableView().setDividerHeight(0);

        // First load: initialize and clearingPages are true, so a fresh empty adapter is
        // installed, canLoadMoreBottom is reset and the cache may be used.
        downloadPage(true,false,true,false,true,System.currentTimeMillis());

        return rootView;
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        // Hides the list behind the progress bar until page_onCompleted shows it again.
        setProgressVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is gone and detaches the adapter from the list.
        heys.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        // Cancel tasks
        for(WeakReference<AsyncTask> task: tasks){
            if(task.get() != null){
                task.get().cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // when a list item is clicked do this...
        Log.e(TAG,"onItemClick");

        // Position 0 is not treated as a post, so list position 1 maps to post 0; getPost may
        // return null, which the check below handles.
        Post post = this.adapter.getPost(position - 1);

        if (post!=null){ // Remove chances of crashes

            Intent intent = new Intent(getActivity(), FeedActivity.class);
            intent.putExtra("user", post.getUsername());
            startActivity(intent);
        }
    }

    @Override
    public void playAllCompleted() {
    }

    @Override
    public void setPlayAllService(int position, boolean force) {
        // Hands the adapter and list to the play-all service with the FEED screen name.
        startPlayAllService(adapter, heys, position, GlobalState.ScreenName.FEED, force);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        setProgressVisible(true);
        // Resetting both cursors to 0 means the next request sends no maxVal, so paging restarts
        // from the top.
        itemOrderIdTop=0;
        itemOrderIdBottom=0;

        // Downloader task
        PageHelper.ClearCachePage(getActivity(),null,this);
        // initialize is true, so page_onCompleted clears the current adapter before adding posts;
        // clearingPages is false, so the same adapter object is kept.
        downloadPage(true,false,false,false,true,System.currentTimeMillis());

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Not implemented.
    }

    @Override
    public View findTSMessageView() {
        // Not implemented.
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListView lw = heys.getRefreshableView();

        if (view.getId() == lw.getId()) {
            // Loading starts only when scrolling stops while onScroll has flagged the bottom;
            // isLoadingMore then blocks that flag until the load completes.
            if (scrollState == SCROLL_STATE_IDLE && this.isOnBottom) {
                isLoadingMore = true;

                // Downloader task
                downloadPage(false,false,false,false,true,System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom counts as reached one row early: with firstVisibleItem 10, visibleItemCount 5
        // and totalItemCount 16, 10 + 5 + 1 = 16 is at least 16, so loadMore is true.
        boolean loadMore = firstVisibleItem + visibleItemCount + 1 >= totalItemCount;
        isOnBottom = loadMore && !isLoadingMore && canLoadMoreBottom;
    }

    @Override
    public void activateFacebook(boolean checked) {
        // Not implemented.
    }

    @Override
    public void activateTwitter(boolean checked) {
        // Not implemented.
    }

    private void setProgressVisible(Boolean visible){
        if (visible) {
            heys.setVisibility(View.GONE);
            emptyProgressBar.setVisibility(View.VISIBLE);
        } else {
            heys.setVisibility(View.VISIBLE);
            emptyProgressBar.setVisibility(View.GONE);
        }
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            this.heys.getRefreshableView().setItemChecked(mActivatedPosition, false);
        } else {
            this.heys.getRefreshableView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * clearingPages installs a new empty adapter, and only then do initialize and forcedRequest
     * matter, resetting canLoadMoreBottom and choosing the progress bar state. The task receives
     * initialize, reloadingTop, requestTime and canUseCache as strings in that order.
     */
    private void downloadPage(boolean initialize, boolean reloadingTop, boolean clearingPages, boolean forcedRequest, boolean canUseCache, long requestTime) {
        if (clearingPages) { // recreate adapter
            this.adapter = new ExploreHeysAdapter(getActivity(), getActivity(), this, R.layout.mini_post_holder, new ArrayList<Post>());
            heys.setAdapter(adapter);
            if (initialize) canLoadMoreBottom = true;
            if (forcedRequest) emptyProgressBar.setVisibility(View.GONE); else emptyProgressBar.setVisibility(View.VISIBLE);
        }

        // Init downloader task
        HeysTask heysTask = new HeysTask(this, getActivity(), itemOrderIdTop, itemOrderIdBottom, response == null, canLoadMoreTop, canLoadMoreBottom);

        tasks.add(new WeakReference(heysTask));


        String[] params = {""+initialize, ""+reloadingTop, ""+requestTime, ""+canUseCache};

        heysTask.execute(params);
    }

    /**
     * doInBackground and onPostExecute delegate to a PageHelper; AsyncTask runs onPostExecute
     * after doInBackground, so pageHelper is always set by then unless the task is cancelled.
     */
    private class HeysTask extends AsyncTask<String, Void, Boolean> {

        private final Fragment fragment;
        PageHelper pageHelper = null;

        private Context context = null;
        private final int itemOrderIdTop;
        private final int itemOrderIdBottom;
        private final boolean isFirstTime;
        boolean canLoadMoreTop = false;
        boolean canLoadMoreBottom = false;

        HeysTask(Fragment fragment, Context context, int itemOrderIdTop, int itemOrderIdBottom, boolean isFirstTime, boolean canLoadMoreTop, boolean canLoadMoreBottom) {
            this.fragment = fragment;
            this.context = context;
            this.itemOrderIdTop = itemOrderIdTop;
            this.itemOrderIdBottom = itemOrderIdBottom;
            this.isFirstTime = isFirstTime;
            this.canLoadMoreTop = canLoadMoreTop;
            this.canLoadMoreBottom = canLoadMoreBottom;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            pageHelper = new PageHelper(null, this.fragment, context, this.itemOrderIdTop, this.itemOrderIdBottom, this.isFirstTime, this.canLoadMoreTop, this.canLoadMoreBottom);
            return pageHelper.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean nothingChanged) {
            pageHelper.onPostExecute(nothingChanged);
        }
    }

    @Override
    public Object page_getCacheData(String screen, String strData, String type){
        // Parses a cached JSON string into a HeysResponse. On a mapping or read error it logs the
        // exception, clears the cached page of that type and returns null. JsonMappingException
        // must be caught before IOException because it is a subclass of it.
        ObjectMapper objectMapper = new ObjectMapper();
        HeysResponse postsResponse = null;
        try {
            postsResponse = objectMapper.readValue(strData, HeysResponse.class);
        } catch (JsonMappingException e) {
            Crittercism.logHandledException(e);
            Log.w("CalviRa", "ExploreHeysFragment.page_getCacheData devolvió error: " + e.getPath() + " " + e.toString());
            PageHelper.ClearCachePage(getActivity(), type);
        } catch (IOException e) {
            Crittercism.logHandledException(e);
            Log.w("CalviRa", "ExploreHeysFragment.page_getCacheData devolvió error:" + e.toString());
            PageHelper.ClearCachePage(getActivity(), type);
        }
        return postsResponse;
    }

    @Override
    public PageDownloaded page_requestDownload(String type, int itemOrderId, boolean reloadingTop){
        UserData userData = new UserData(getActivity().getApplicationContext());
        PostController controller = new PostController(getActivity());
        String minVal = null, maxVal = null;
        // Only the upper bound is ever set: minVal stays null, and maxVal is the cursor id when it
        // is nonzero. For example, itemOrderId 0 sends neither bound, while 120 sends maxVal
        // "120".
        if (itemOrderId != 0) {
            maxVal = (itemOrderId != 0 ? ""+itemOrderId : null);
        }
        // Sent as "true" only when reloading from the top, otherwise left null.
        String newval = (reloadingTop ? "true" : null);
        HeysResponse posts = controller.getHighlights(minVal, maxVal, newval, userData.getAccessToken());
        // A failed response whose error reads "not logged in" logs the user out through the host,
        // which must be a HomeActivity; the response is still returned.
        if((!posts.getResponse().isSuccess()) && (posts.getResponse().getError()!=null) && (posts.getResponse().getError().equalsIgnoreCase("not logged in"))){
            ((HomeActivity)getActivity()).logout();
        }
        return new PageDownloaded(posts, posts);
    }

    @Override
    public PageParsed page_onParse(String type, Object jsonPostsResponseObject){
        // A null response, or one with no data or no posts array, marks the page damaged.
        // Otherwise the page counts as parsed only when the response reports success, and top and
        // bottom are the first and last posts' item order ids. For example, posts with ids 50, 40
        // and 30 give top 50 and bottom 30. An empty posts array leaves both at 0.
        HeysResponse postsResponse = (HeysResponse)jsonPostsResponseObject;
        boolean isPageDamaged = false;
        boolean parsedSuccess = false;
        int postsCount = 0;
        int pageItemOrderIdTop = 0;
        int pageItemOrderIdBottom = 0;

        if (postsResponse == null || postsResponse.getData() == null || postsResponse.getData().getPosts() == null){
            isPageDamaged = true;
        } else {
            if (postsResponse.getResponse().isSuccess()){
                parsedSuccess = true;
                postsCount = postsResponse.getData().getPosts().length;
                if (postsCount > 0) {
                    pageItemOrderIdTop = postsResponse.getData().getPosts()[0].getItemOrderId();
                    pageItemOrderIdBottom = postsResponse.getData().getPosts()[postsCount-1].getItemOrderId();
                }
            }
        }
        return new PageParsed(isPageDamaged, parsedSuccess, postsCount, pageItemOrderIdTop, pageItemOrderIdBottom);
    }


    @Override
    public void page_onCompleted(String type, Object jsonPostsResponseObject, boolean parsedSuccess, boolean initialize, boolean reloadingTop, boolean canLoadMoreTop, boolean canLoadMoreBottom, boolean isPageDamaged, String errorMessage, boolean nothingChanged, long requestTime, int pageItemOrderIdTop, int pageItemOrderIdBottom, boolean canUseCache) {
        // The cursor is updated for any page that is not damaged, even one that did not parse as a
        // success. Posts are merged only on success: initialize clears the adapter first, and
        // reloadingTop chooses between adding them at the header or the footer.
        if (!isPageDamaged) {
            itemOrderIdTop = pageItemOrderIdTop;
            itemOrderIdBottom = pageItemOrderIdBottom;
            if (parsedSuccess){
                response = jsonPostsResponseObject;
                if (initialize) {
                    adapter.clear();
                }

                if (reloadingTop){
                    adapter.addItemsHeader(((HeysResponse) jsonPostsResponseObject).getData().getPosts());
                } else {
                    adapter.addItemsFooter(((HeysResponse) jsonPostsResponseObject).getData().getPosts());
                }
                setProgressVisible(false);
                this.canLoadMoreTop = canLoadMoreTop;
                this.canLoadMoreBottom = canLoadMoreBottom;
            }
        }

        // Errors are reported only when both page ids are 0. The "no more data" message is just
        // logged; any other message hides the progress bar and shows a toast.
        if (errorMessage != null && pageItemOrderIdTop == 0 && pageItemOrderIdBottom == 0) {
            if (errorMessage.equals(getResources().getString(R.string.post_no_more_data))) {
                Log.e(TAG, "no hay más datos");
            } else {
                setProgressVisible(false);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.warning_no_internet), Toast.LENGTH_LONG).show();
            }
        }

        // Always runs, so a failed load still ends the refresh animation and re-enables loading
        // from scrolling.
        isLoadingMore = false;
        this.heys.onRefreshComplete();

        // When the result changed and the cache was allowed, the same request is repeated once
        // with cache use off and the same requestTime; that repeat passes canUseCache false, so
        // this branch cannot fire again from it.
        if (!nothingChanged && canUseCache){
            downloadPage(false, reloadingTop, false, false, false, requestTime);
        }
    }
}
