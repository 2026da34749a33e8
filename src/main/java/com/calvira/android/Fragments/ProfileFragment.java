/*
 * Shows the signed-in user's profile: a header with picture, name and post, follower and following
 * counts, then that user's posts in a pull-to-refresh list that grows page by page. A MergeAdapter
 * joins the header view and a PostAdapter. Background AsyncTasks call PostController.getUserFeed
 * and post results back to the UI thread, which updates the header texts, the cached UserData and
 * itemOrderId, the cursor for the next page. The first load, the pull-down refresh and
 * UserFeedTask share the paging state in isLoadingMore, canLoadMore and itemOrderId. Each task is
 * kept in taskList so onDestroy can cancel it.
 */
package com.calvira.android.Fragments;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.PostAdapter;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.FollowActivity;
import com.calvira.android.HomeActivity;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.RESTfulModels.UserFeedResponse;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class ProfileFragment extends Fragment {

	CircularImageView userImage;
	TextView name;
	TextView posts;
	TextView followers;
	TextView following;
	PullToRefreshListView list;
	MergeAdapter adapter;
	PostAdapter postsAdapter;
	/**
	 * True while a page request is in flight; the scroll listener starts no new UserFeedTask while
	 * it is set, so a page is not fetched twice.
	 */
	boolean isLoadingMore = false;
	/**
	 * Cleared by UserFeedTask when a page comes back short, and set again by a pull-down refresh.
	 */
	boolean canLoadMore = true;
	boolean isFooterSet = false;

	/**
	 * Order id of the last post shown, sent as the paging cursor for the next request; 0 means
	 * nothing is loaded yet.
	 */
	int itemOrderId;
	View footer;

	UserData data;

	/**
	 * Weak references let finished tasks be collected while onDestroy can still cancel those that
	 * remain.
	 */
	ArrayList<WeakReference<AsyncTask>> taskList = new ArrayList<WeakReference<AsyncTask>>();

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.trackEvent(getActivity(),EventFactory.profileOwnScreenViewedEvent(getActivity()));
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		// Each new view starts paging from the first page.
		itemOrderId = 0;
		final View listContainer = inflater.inflate(
				R.layout.fragment_profile, null, false);
		final View header = inflater.inflate(R.layout.profile_header,null,false);
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.post_footer, null);
		data = new UserData(getActivity().getApplicationContext());
		userImage = (CircularImageView) header.findViewById(R.id.user_image);
		name = (TextView) header.findViewById(R.id.name);
		posts = (TextView) header.findViewById(R.id.posts);
		followers = (TextView) header.findViewById(R.id.followers);
		// The click listeners, the refresh and the scroll listener below capture this local
		// UserData, not the field.
		final UserData data = new UserData(getActivity().getApplicationContext());
		followers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),FollowActivity.class);
				i.putExtra("username", data.getUsername());
				i.putExtra("method", FollowActivity.IntFromFollowType(FollowActivity.FollowType.FOLLOWERS));
				startActivity(i);
			}
		});
		following = (TextView) header.findViewById(R.id.following);
		following.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), FollowActivity.class);
				i.putExtra("username", data.getUsername());
				i.putExtra("method", FollowActivity.IntFromFollowType(FollowActivity.FollowType.FOLLOWING));
				startActivity(i);
			}
		});

		// The header is first filled from values cached in UserData so it shows something before
		// the network answers; the first load below overwrites them.
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (data.getImageUrl() != null)
			imageLoader.displayImage(data.getImageUrl(), userImage);

		this.name.setText(data.getUsername());
		posts.setText(getString(R.string.profile_posts, data.getNumPosts()));
		followers.setText(getString(R.string.profile_followers,
				data.getNumFollowers()));
		following.setText(getString(R.string.profile_following,
				data.getNumFollowing()));
		TextView edit = (TextView) header.findViewById(R.id.edit_button);
		Typeface font = Typeface.createFromAsset(getActivity()
				.getBaseContext().getAssets(),
				"fonts/benton_sans_regular.ttf");
		edit.setTypeface(font);

		list = (PullToRefreshListView) listContainer.findViewById(R.id.feed);
		adapter = new MergeAdapter();
		
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {    
				// Refresh builds a new adapter holding only the header, so the reloaded first page
				// replaces the posts already shown rather than following them.
				adapter = new MergeAdapter();
				adapter.addView(header);
	
				isLoadingMore = true;
				canLoadMore = true;
				AsyncTask task = new AsyncTask() {
	
					@Override
					protected Object doInBackground(Object[] params) {
						// With itemOrderId 0 the cursor argument below becomes null, so the server
						// is asked for the first page.
						itemOrderId = 0;
						PostController controller = new PostController();
						final UserFeedResponse response = controller.getUserFeed(
								data.getUsername(), null, itemOrderId > 0 ? (""
										+ itemOrderId) : null, null, data.getAccessToken());
						getActivity().runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								// The fragment may have been detached while the request ran, and
								// getString on a detached fragment throws.
								if (!isAdded())
									return;
								if (response.getResponse().isSuccess()) {
									ImageLoader imageLoader = ImageLoader.getInstance();
									User u = response.getData().getUser();
									imageLoader.displayImage(u.getImageUrl(), userImage);
	
									name.setText(u.getUsername());
									posts.setText(getString(R.string.profile_posts, u.getNumPosts()));
									followers.setText(getString(
											R.string.profile_followers,
											u.getNumFollowers()));
									following.setText(getString(
											R.string.profile_following,
											u.getNumFollowing()));
	
									// Set user data
									data.setLanguage(u.getPostsLanguage());
									data.setFirstName(u.getFirstName());
									data.setLastName(u.getLastName());
									data.setEmail(u.getEmail());
									data.setCountry(u.getCountry());
									data.setNumPosts(u.getNumPosts());
									data.setNumFollowing(u.getNumFollowing());
									data.setNumFollowers(u.getNumFollowers());
									data.setImageUrl(u.getImageUrl());
									data.setUsername(u.getUsername());
	
									// Set posts list
									Post[] listOfPosts = response.getData().getPosts();
									// The last post's order id becomes the cursor for the next
									// page; an empty page leaves it unchanged.
									if (listOfPosts.length > 0)
										itemOrderId = listOfPosts[listOfPosts.length - 1]
												.getItemOrderId();
	
									postsAdapter = new PostAdapter(getActivity(),
											R.layout.post_item, listOfPosts);
									adapter.addAdapter(postsAdapter);
									list.setAdapter(adapter);
									isLoadingMore = false;
								}
								// Runs on success and failure alike, so the pull indicator is
								// dismissed either way.
								list.onRefreshComplete();
							}
						});
						return null;
					}
				};
	
				task.execute();
				taskList.add(new WeakReference<AsyncTask>(task));
			}

			// Only pull-down is handled here; further posts come from scrolling instead.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		// The header goes first so it is the top row of the merged list.
		adapter.addView(header);
		// Set before the first request so the scroll listener, whose check can pass on a list
		// holding only the header, starts no page load until this one arrives.
		isLoadingMore = true;
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				PostController controller = new PostController();
				final UserFeedResponse response = controller.getUserFeed(data.getUsername(), null,
						itemOrderId > 0 ? ("" + itemOrderId) : null, null, data.getAccessToken());

				// On failure nothing is posted back and isLoadingMore stays true, so scrolling
				// starts no page loads until a pull-down refresh.
				if (response.getResponse().isSuccess()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isAdded())
								return;
							ImageLoader imageLoader = ImageLoader.getInstance();
							User u = response.getData().getUser();
							imageLoader.displayImage(u.getImageUrl(), userImage);

							name.setText(u.getUsername());
							posts.setText(getString(R.string.profile_posts,
									u.getNumPosts()));
							followers.setText(getString(
									R.string.profile_followers,
									u.getNumFollowers()));
							following.setText(getString(
									R.string.profile_following,
									u.getNumFollowing()));

							// Set user data
							data.setLanguage(u.getPostsLanguage());
							data.setFirstName(u.getFirstName());
							data.setLastName(u.getLastName());
							data.setEmail(u.getEmail());
							data.setCountry(u.getCountry());
							data.setNumPosts(u.getNumPosts());
							data.setNumFollowing(u.getNumFollowing());
							data.setNumFollowers(u.getNumFollowers());
							data.setImageUrl(u.getImageUrl());
							data.setUsername(u.getUsername());

							// Set posts list
							Post[] listOfPosts = response.getData().getPosts();
							if (listOfPosts.length > 0)
							itemOrderId = listOfPosts[listOfPosts.length - 1]
									.getItemOrderId();
							postsAdapter = new PostAdapter(getActivity(),
									R.layout.post_item, listOfPosts);
							// The posts adapter is added after the header, then the merged adapter
							// is handed to the list.
							adapter.addAdapter(postsAdapter);
							list.setAdapter(adapter);
							isLoadingMore = false;
						}
					});
				}
				return null;
			}
		};

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Load the next page once the end of the list is visible
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// The end counts as visible when the last shown row is the last row, e.g. first
				// visible 5 plus 6 visible gives 11, equal to a total of 11, so the next page
				// loads.
				if ((lastInScreen == totalItemCount) && (!isLoadingMore)
						&& canLoadMore) {
					isLoadingMore = true;
					UserFeedTask task = new UserFeedTask(data.getUsername());
					taskList.add(new WeakReference<AsyncTask>(task));
					task.execute();
				}

			}
		});

		task.execute();
		taskList.add(new WeakReference<AsyncTask>(task));
		return listContainer;
	}

	@Override
	public void onDestroy() {
		// Tasks already collected are skipped; cancel(true) also interrupts a request still
		// running.
		for (WeakReference<AsyncTask> task : taskList) {
			if (task.get() != null)
				task.get().cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.settings, menu);
		super.onCreateOptionsMenu(menu, inflater);
		AnalyticsHelper.trackEvent(getActivity(),EventFactory.settingsScreenViewedEvent(getActivity()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share_settings:
			TextFragment f = TextFragment.newInstance(true);
			// The host must be a HomeActivity for this cast; the dialog is shown under the tag
			// "sharesettings".
			f.show(((HomeActivity) getActivity()).getSupportFragmentManager(),"sharesettings");
			break;
		case R.id.about:
			try {
				PackageInfo pInfo = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0);
				Toast t = Toast.makeText(getActivity(), "Version: "
						+ pInfo.versionName, Toast.LENGTH_LONG);
				// The version toast is shown near the top, 150 pixels down.
				t.setGravity(Gravity.TOP, 0, 150);
				t.show();
				AnalyticsHelper.trackEvent(getActivity(),EventFactory.aboutAppScreenViewedEvent(getActivity()));
			} catch (PackageManager.NameNotFoundException e) {
			}
			break;
		case R.id.terms:
			Intent i = new Intent(getActivity(), WebViewActivity.class);
			i.putExtra("url", getString(R.string.terms_url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		case R.id.logout:
			// Logout
			((HomeActivity) getActivity()).logout();
			break;
		default:
			break;
		}

		// Returning false lets the host activity and other fragments still handle the item.
		return false;
	}

	/**
	 * Fetches the page after itemOrderId for the given user and appends it to postsAdapter on the
	 * UI thread, updating canLoadMore and isLoadingMore.
	 */
	private class UserFeedTask extends AsyncTask {
		String user;

		
		public UserFeedTask(String us) {
			user = us;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			PostController controller = new PostController();

			final UserData data = new UserData(getActivity());
			
			final UserFeedResponse response = controller.getUserFeed(
					user, null, itemOrderId >= 0 ? ("" + itemOrderId) : null, null, data.getAccessToken());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set posts list
					if (response.getResponse().isSuccess()) {
						Post[] listOfPosts = response.getData().getPosts();
						// A page with fewer than 10 posts is taken as the last one. For example, 7
						// posts stops further loads, until a pull-down sets canLoadMore to true
						// again.
						if (listOfPosts.length < 10)
							canLoadMore = false;
						
						// An empty page leaves the cursor and the adapter untouched.
						if (response.getData().getPosts().length == 0) {
							isLoadingMore = false;
							return;
						}
							
						// The last appended post becomes the next cursor; a page ending in order
						// id 1230 makes the next request send "1230".
						itemOrderId = response.getData().getPosts()[response.getData().getPosts().length-1].getItemOrderId();
						postsAdapter.addItems(Arrays.asList(response
								.getData().getPosts()));
						
					
					} 
					// Also reached on failure, so a failed page can be tried again by scrolling.
					isLoadingMore = false;
				}
			});
			return null;
		}

	}
}
