/*
 * Shows an explore screen that joins a list of top posters and a list of explore tags, split by a
 * label row, and swaps in user search results from an action-bar search box. Two background tasks
 * fetch the users and the tags. Each hands its adapter to the UI thread and calls loadContent,
 * which builds the joined list only after both have arrived. A pull-down repeats both fetches into
 * a new MergeAdapter. Each submitted query cancels the previous search and fills a fresh adapter,
 * and closing the search view restores the joined list. Every task is recorded weakly so that
 * onDestroy can cancel the ones still reachable.
 */
package com.calvira.android.Fragments;

import android.support.v4.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.ExploreTagsAdapter;
import com.calvira.android.Adapters.ExploreUsersAdapter;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.HomeActivity;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.ExploreResponse;
import com.calvira.android.REST.RESTfulModels.GetTopPostersResponse;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.TagsController;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExploreFragment extends Fragment {

	private ExploreTagsAdapter tagsAdapter;
	private ExploreUsersAdapter usersAdapter;
	private ExploreUsersAdapter searchUsersAdapter;
	/**
	 * Rebuilt on each pull-down: loadContent only appends to it, so reusing it would list the
	 * users, label and tags a second time.
	 */
	private MergeAdapter mergeAdapter;
	private PullToRefreshListView exploreList;
	private TextView exploreTag;
	/**
	 * Loading row hung under the search results while a search runs; inflated without a parent
	 * because it only ever lives as a list footer.
	 */
	private View footer;
	
	/**
	 * Set on the UI thread as each response lands and read by loadContent; only when both are true
	 * is the joined list shown.
	 */
	boolean usersLoaded = false;
	boolean tagsLoaded = false;
	/**
	 * The most recent search, kept so that the next submit can cancel it.
	 */
	private AsyncTask lastSearchTask;
	private boolean isSearching = false;
	
	/**
	 * Weak references, so this list does not keep finished tasks reachable; onDestroy cancels the
	 * ones that still are.
	 */
	ArrayList<WeakReference<AsyncTask>> taskList = new ArrayList<WeakReference<AsyncTask>>();
	
	   @Override
    public void onResume() {
            super.onResume();
            AnalyticsHelper.trackEvent(getActivity(), EventFactory.exploreScreenViewedEvent(getActivity()));
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called, which is where the search box is attached.
		setHasOptionsMenu(true);
		
		footer = inflater.inflate(R.layout.post_footer, null);
		
		View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
		mergeAdapter = new MergeAdapter();
		 exploreList = (PullToRefreshListView) rootView.findViewById(R.id.explore_view);
		 exploreList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	mergeAdapter = new MergeAdapter();
            	// Both flags are cleared so that loadContent waits for the two new responses
            	// instead of merging as soon as the first one returns.
            	usersLoaded = false;
        		tagsLoaded = false;
        		// Same fetch as the first load, except that a failure here also ends the pull-down
        		// spinner, which loadContent would otherwise end.
        		AsyncTask task = new AsyncTask() {
        			
        			@Override
        			protected Object doInBackground(Object... params) {
        				PostController pc = new PostController();
        				final GetTopPostersResponse users = pc.getTopPosters(new UserData(getActivity()).getAccessToken());
        				if(users.getResponse().isSuccess()){
        					getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									usersAdapter = new ExploreUsersAdapter(getActivity(), users.getData());
									usersLoaded = true;
	        						loadContent();
								}
							});
        					
        				}else{
        					// Only the error text "not logged in" (any case) logs out; any other
        					// failure leaves the list as it was, and only the refresh ends.
        					if(users.getResponse().getError() != null && users.getResponse().getError().equalsIgnoreCase("not logged in")){
        						((HomeActivity)getActivity()).logout();
        					}
        					getActivity().runOnUiThread(new Runnable() {
        						@Override
        						public void run() {
        							exploreList.onRefreshComplete();
        						}
        					});
        				}
        				return null;
        			}
        		};
        		taskList.add(new WeakReference<AsyncTask>(task));
        		task.execute();
        		
        		
        		
        		// Runs in parallel with the users task; whichever of the two posts its result
        		// second triggers the merge in loadContent.
        		AsyncTask tagTask = new AsyncTask() {
        			
        			@Override
        			protected Object doInBackground(Object... params) {
        				TagsController tc = new TagsController();
        				final ExploreResponse tags = tc.getExploreTags(new UserData(getActivity()).getAccessToken(), null);
        				getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tagsAdapter = new ExploreTagsAdapter(getActivity(), R.layout.tag_item, tags.getData());
								tagsLoaded = true;
								loadContent();
							}
						});
        				return null;
        			}
        		};
        		taskList.add(new WeakReference<AsyncTask>(tagTask));
        		tagTask.execute();
            	
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
    });
		
		 // Label row placed between users and tags; built once and added again to every new
		 // MergeAdapter.
		 exploreTag = new TextView(getActivity());
		 exploreTag.setText(getString(R.string.explore_tags));
		 exploreTag.setPadding(10, 10, 10, 10);
		 exploreTag.setGravity(Gravity.CENTER);
		 exploreTag.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// First load of top posters; on failure nothing is shown and, unless the error reads "not
		// logged in", nothing else happens.
		AsyncTask task = new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... params) {
				PostController pc = new PostController();
				final GetTopPostersResponse users = pc.getTopPosters(new UserData(getActivity()).getAccessToken());
				if(users.getResponse().isSuccess()){
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							usersAdapter = new ExploreUsersAdapter(getActivity(), users.getData());
							usersLoaded = true;
    						loadContent();
						}
					});
					
				}else{
					if(users.getResponse().getError() != null && users.getResponse().getError().equalsIgnoreCase("not logged in")){
						((HomeActivity)getActivity()).logout();
					}
				}
				return null;
			}
		};
		taskList.add(new WeakReference<AsyncTask>(task));
		task.execute();
		
		
		
		AsyncTask tagTask = new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... params) {
				TagsController tc = new TagsController();
				final ExploreResponse tags = tc.getExploreTags(new UserData(getActivity()).getAccessToken(), null);
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tagsAdapter = new ExploreTagsAdapter(getActivity(), R.layout.tag_item, tags.getData());
						tagsLoaded = true;
						loadContent();
					}
				});
				
				return null;
			}
		};
		taskList.add(new WeakReference<AsyncTask>(tagTask));
		tagTask.execute();
		
        return rootView;
    }
	
	
	/**
	 * Called on the UI thread from both fetch results. For example, tags arrive first: tagsLoaded
	 * is true, usersLoaded false, and nothing happens; then users arrive, both are true, and the
	 * merged list is built and shown.
	 */
	private synchronized void loadContent(){
		if(tagsLoaded && usersLoaded){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Order of the joined list: top posters, then the label, then the tags.
					mergeAdapter.addAdapter(usersAdapter);
					mergeAdapter.addView(exploreTag);
					mergeAdapter.addAdapter(tagsAdapter);
					exploreList.setAdapter(mergeAdapter);
					// Ends the pull-down spinner once both lists are shown.
					exploreList.onRefreshComplete();
				}
			});
			
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
         inflater.inflate(R.menu.explore_menu, menu);
               final MenuItem item = menu.findItem(R.id.search);
               // Built on the action bar's themed context so the box is styled like the action bar
               // around it.
               SearchView sv = new SearchView(getActivity().getActionBar().getThemedContext());
               sv.setQueryHint(getString(R.string.search_hint));
               MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
               MenuItemCompat.setActionView(item, sv);
               sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    
                    @Override
                    public boolean onQueryTextSubmit(final String query) {
                    	// The loading row is added once, whatever an earlier search left.
                    	exploreList.getRefreshableView().removeFooterView(footer);
                    	exploreList.getRefreshableView().addFooterView(footer);
                        // An empty adapter replaces the joined list at once, so the old content
                        // disappears while the query runs; onClose puts the joined list back.
                        searchUsersAdapter = new ExploreUsersAdapter(getActivity(), new User[]{});
                        exploreList.setAdapter(searchUsersAdapter);
                         // Stops the previous search so results from an older query do not mix
                         // in.
                         if(lastSearchTask != null){
	                               lastSearchTask.cancel(true);
	                               isSearching =false;
                         }
                         
                         AsyncTask task = new AsyncTask() {
                              @Override
                              protected Object doInBackground(Object... params) {
                                   UserData ud = new UserData(getActivity());
                                   UserController uc = new UserController();
                                   // The search reply has the same shape as the top-posters reply,
                                   // so the same user adapter can show it.
                                   final GetTopPostersResponse response = uc.search(ud.getAccessToken(), query);
                                   if(response.getResponse().isSuccess()){
                                        getActivity().runOnUiThread(new Runnable() {
                                             
                                             @Override
                                             public void run() {
                                                  // A search superseded by a newer one shows nothing.
                                                  if(isCancelled()) return;
                                                  // isCancelled here belongs to the enclosing
                                                  // AsyncTask, checked on the UI thread just before
                                                  // the results are shown.
                                                  List<User> itemList = Arrays.asList(response.getData());
                                                  searchUsersAdapter.addItems(itemList);
                                                  // The loading row goes once the results are in the
                                                  // list.
                                                  exploreList.getRefreshableView().removeFooterView(footer);
                                             }
                                        });
                                        
                                   }else{
                                        // A failed search ends its loading row too.
                                        getActivity().runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                  if(!isCancelled()) exploreList.getRefreshableView().removeFooterView(footer);
                                             }
                                        });
                                   }
                                   // Reset whatever the outcome, after the UI work has been
                                   // posted.
                                   isSearching = false;
                                   return null;
                              }
                         };
                         // Marked before execute, so the flag is already up while the request is
                         // in flight.
                         isSearching = true;
                         taskList.add(new WeakReference<AsyncTask>(task));
                         lastSearchTask = task;
                         task.execute();
                         // Returning false lets the SearchView carry on with its default submit
                         // handling.
                         return false;
                    }
                    
                    @Override
                    public boolean onQueryTextChange(String newText) {
                         // Typing alone starts no search; only a submit does.
                         return false;
                    }
               });
               sv.setOnCloseListener(new SearchView.OnCloseListener() {
                    
                    @Override
                    public boolean onClose() {
                    	// The loading row comes off in case a search was still running, and the
                    	// joined list built earlier comes back.
                    	exploreList.getRefreshableView().removeFooterView(footer);
                         exploreList.setAdapter(mergeAdapter);
                         return false;
                    }
               });
    }


	@Override
	public void onDestroy() {
		// Cancels each task still reachable through its weak reference; cancel(true) may interrupt
		// a request in progress.
		for (WeakReference<AsyncTask> task : taskList) {
			if(task.get() != null)task.get().cancel(true);
		}
		super.onDestroy();
	}
}
