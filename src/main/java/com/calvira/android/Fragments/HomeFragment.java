/*
 * Shows a post feed that loads page by page as the user scrolls to the end, and restarts from the
 * first page on a pull-down. Each LoadPosts task fetches the page after the current offset cursor
 * and appends it on the UI thread. The isLoadingMore flag keeps to one load at a time, and
 * canLoadMore stops paging at the end of the feed. A page that returns after a pull-down has
 * replaced the adapter is discarded. onDestroy cancels the tasks that are still reachable.
 */
package com.calvira.android.Fragments;

import android.support.v4.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.PostAdapter;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.FeedResponse;
import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeFragment extends Fragment {

	private PostAdapter adapter;
	private PullToRefreshListView list;
	/**
	 * Paging cursor: 0 asks for the first page; after each page it holds the item order id of the
	 * last post received.
	 */
	int offset = 0;
	ArrayList<WeakReference<AsyncTask>> taskList = new ArrayList<WeakReference<AsyncTask>>();
	
	/**
	 * True while a page is in flight; set before each execute and cleared on the UI thread once
	 * the page is handled.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Cleared once a page comes back with one post or none; after that, scrolling no longer loads
	 * until a pull-down.
	 */
	private boolean canLoadMore = true;
	   @Override
    public void onResume() {
            super.onResume();
            AnalyticsHelper.trackEvent(getActivity(), EventFactory.feedScreenViewedEvent(getActivity()));
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        offset = 0;
        list = (PullToRefreshListView) rootView.findViewById(R.id.postList);
    	list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starts again from the first page with a fresh, empty adapter.
				offset=0;
				canLoadMore = true;
				adapter = new PostAdapter(getActivity(), R.layout.post_item, new ArrayList());
				list.setAdapter(adapter);
				// As on the first load: the emptied list counts as scrolled to the end.
				isLoadingMore = true;
				LoadPosts task =  new LoadPosts();
				taskList.add(new WeakReference<AsyncTask>(task));
				task.execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
	    });
    	adapter = new PostAdapter(getActivity(), R.layout.post_item, new ArrayList());
    	list.setAdapter(adapter);
		View v = inflater.inflate(R.layout.post_footer, null);
    	// Loading row kept at the bottom of the feed.
    	list.getRefreshableView().addFooterView(v);
    	list.getRefreshableView().setFooterDividersEnabled(false);
    	list.getRefreshableView().setHeaderDividersEnabled(true);
    	// Raised before the first task starts, so the scroll listener cannot begin a second load
    	// while the first is still running.
    	isLoadingMore = true;
    	LoadPosts task = new LoadPosts();
    	taskList.add(new WeakReference<AsyncTask>(task));
    	task.execute();
    	list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, with firstVisibleItem 5, visibleItemCount 6 and totalItemCount 11,
				// lastInScreen is 11, so the end is on screen and the next page loads.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if((lastInScreen == totalItemCount) && !isLoadingMore && canLoadMore){
					isLoadingMore=true;
					LoadPosts task = new LoadPosts();
					taskList.add(new WeakReference<AsyncTask>(task));
					task.execute();
				}
			}
		});
    	
    	
        return rootView;
    }
    
	@Override
	public void onDestroy() {
		for (WeakReference<AsyncTask> task : taskList) {
			if(task.get() != null){
				task.get().cancel(true);
			}
		}
		super.onDestroy();
	}

    /**
     * Fetches the page after the current offset and applies it on the UI thread.
     */
    private class LoadPosts extends AsyncTask{
		// The adapter this page is for; once a pull-down has replaced it, the page is dropped.
		private final PostAdapter target = adapter;
		@Override
		protected Object doInBackground(Object... arg0) {
			PostController pc = new PostController();
			UserData ud = new UserData(getActivity());
			// offset 0 is sent as null; any other value is sent as its decimal string, e.g. 40
			// becomes "40".
			final FeedResponse posts = pc.getFeed(null, offset == 0 ? null : offset+"", null, ud.getAccessToken());
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(target != adapter)
							return;
						if(posts.getResponse().isSuccess()){
							// A page of two or more posts moves the cursor to its last post. A
							// page of one post or none leaves the cursor unchanged and stops
							// further paging.
							if(posts.getData().length > 1){
								offset = posts.getData()[posts.getData().length-1].getItemOrderId();
							}else{
								canLoadMore = false;
							}
							adapter.addItems(Arrays.asList(posts.getData()));
						}
						// Cleared on failure as well, so the next scroll to the end retries the
						// same offset.
						isLoadingMore = false;
						list.onRefreshComplete();
					}
				});
				
			return null;
		}
    }
    
    
    
}
