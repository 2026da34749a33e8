/*
 * Shows the user's notifications in a pull-to-refresh list. It loads older pages as the list is
 * scrolled to the bottom and reloads everything when the list is pulled down. Each load goes
 * through downloadPage, which starts a NotificationTask that delegates to a PageHelper built with
 * this fragment. The PageInterface callbacks here fetch a page, parse it, restore cached data and
 * apply a finished page to the adapter and footers. The item-order cursors, the can-load-more
 * flags and the isLoadingMore guard are shared between these steps. A menu action also collects
 * the posts behind the listed notifications and hands them to the inherited play-all service.
 */
package com.calvira.android.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.NotificationAdapter;
import com.calvira.android.Adapters.PostAdapter;
import com.calvira.android.FindFriendsMainActivity;
import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageHelper;
import com.calvira.android.Helpers.PageParsed;
import com.calvira.android.HomeActivity;
import com.calvira.android.Interfaces.PageInterface;
import com.calvira.android.R;
import com.calvira.android.REST.NotificationController;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Notification;
import com.calvira.android.REST.RESTfulModels.NotificationResponse;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.PostResponse;
import com.calvira.android.REST.RESTfulModels.RequestNotificationsResponse;
import com.calvira.android.REST.RESTfulModels.SinglePostResponse;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NotificationFragment extends PlayableFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AbsListView.OnScrollListener, PageInterface, View.OnClickListener {
	private PullToRefreshListView list;
	private NotificationAdapter adapter;
	//Data
	private Object response = null;
	//Control vars

	private boolean isOnBottom;
	/**
	 * Set to true before a download starts and cleared in page_onCompleted. While it is true,
	 * onScroll never flags the bottom, so scrolling cannot queue a second bottom page.
	 */
	private boolean isLoadingMore = false;
	private boolean canLoadMoreTop = true;
	/**
	 * Reset to true only by a full clear-and-reload; otherwise taken from the last successful
	 * page. When false, bottom paging stops and the footer spinner stays hidden.
	 */
	private boolean canLoadMoreBottom = true;

	/**
	 * Held weakly so finished tasks can be collected; onDestroy cancels the ones still reachable,
	 * including play-all tasks.
	 */
	private ArrayList<WeakReference<AsyncTask> > taskList = new ArrayList<WeakReference<AsyncTask> >();
	private View loadingProgress = null;
	private View loadingTextView = null;
	private RelativeLayout messageLayout = null;
	private RelativeLayout connexionLayout = null;
	/**
	 * Item order ids of the first and last notification of the last page parsed, passed to each
	 * new task as paging cursors. Both are 0 until a page with items arrives, and pull-down resets
	 * them to 0.
	 */
	private int itemOrderIdTop = 0;
	private int itemOrderIdBottom = 0;

	
    @Override
    public View findTSMessageView() {
    	View view = null;
    	// Looks the stub up in the activity's hierarchy, not in this fragment's root view, then
    	// inflates it hidden and tagged with the notification screen name. A missing activity or
    	// stub ends in the caught NullPointerException, and null is returned.
    	try {
    		view = ((ViewStub)getActivity().findViewById(R.id.tsmessage2)).inflate();
            view.setVisibility(View.GONE);
            view.setTag(GlobalState.MessageScreenName.NOTIFICATION.toString());
    	} catch(NullPointerException e) {
    		Log.e("NotificationFragment",e.toString());
    	}
        return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, so returning to this screen records another screen view.
    	AnalyticsHelper.trackEvent(getActivity(), EventFactory.activityScreenViewedEvent(getActivity()));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
		list = (PullToRefreshListView) rootView.findViewById(R.id.activity_list);
		list.setOnRefreshListener(this);

		((ViewStub)rootView.findViewById(R.id.tsmessage2)).setLayoutResource(R.layout.ts_message);
		// Both views are inflated without a parent because they are attached below as list
		// footers.
		View footer = inflater.inflate(R.layout.post_notification_loading, null);
		View messages = inflater.inflate(R.layout.messages_notification, null);
		this.loadingProgress = footer.findViewById(R.id.loading_not_progressBar);
		this.loadingTextView = footer.findViewById(R.id.loading_not_textView);
		this.connexionLayout = (RelativeLayout)messages.findViewById(R.id.connexion_msg_layout);
		// Both message layouts start hidden; page_onCompleted decides which one, if any, to show.
		this.connexionLayout.setVisibility(View.GONE);
		final ImageView noConnexionImage = (ImageView)connexionLayout.findViewById(R.id.img_no_connexion);
		noConnexionImage.setOnClickListener(this);
		this.messageLayout = (RelativeLayout)messages.findViewById(R.id.empty_msg_layout);
		this.messageLayout.setVisibility(View.GONE);
		final Button button = (Button)messageLayout.findViewById(R.id.btn_notification_empty);
		button.setEnabled(true);
		button.setOnClickListener(this);

		// Raised before the first download so that the scroll listener, registered just after,
		// cannot start a bottom load while the first page is still pending.
		isLoadingMore = true;
		// First load: reload all, older direction, clear the list with the spinner visible, cache
		// allowed.
		downloadPage(true, false, true, false, true, System.currentTimeMillis());
		list.setOnScrollListener(this);
		// Footer order matters: the loading spinner sits above the empty and no-connection
		// messages.
		list.getRefreshableView().addFooterView(footer);
		list.getRefreshableView().addFooterView(messages);
		list.getRefreshableView().setFooterDividersEnabled(false);
		list.getRefreshableView().setHeaderDividersEnabled(false);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// In this pull-to-refresh library, setRefreshing also calls the refresh listener, so
			// tapping the no-connection image runs onPullDownToRefresh.
			case R.id.img_no_connexion:
				list.setRefreshing();
				break;
			// The empty-state button switches the home pager to page index 1.
			case R.id.btn_notification_empty:
				((HomeActivity)getActivity()).mViewPager.setCurrentItem(1);
				break;
		}
	}

	//****************************************************************************************************//
	//Este metodo se encarga de descargar la pagina con los activities del usuario.
	//Recive:
	//reloadAll -> indica si se vuelve a cargar todo desde el principio
	//newer -> indica si la descarga tiene que sere por mas nuevo o mas viejo
	//clear -> si es true vacia la lista y reinicia el footer, sino va cargando en el fondo
	//hiddenOnStart -> si es true oculta el progress y los mensajes al limpiar
	//useCache -> indica si se puede usar la pagina guardada en cache
	//****************************************************************************************************//
	private void downloadPage(boolean reloadAll, boolean newer, boolean clear, boolean hiddenOnStart, boolean useCache, long timeMillis) {
		// Clearing swaps in a new empty adapter, so old rows vanish at once rather than when the
		// response arrives.
		if(clear) {
			this.adapter = new NotificationAdapter(getActivity(), new Notification[0]);
			list.setAdapter(adapter);
			// Only a full reload re-enables bottom paging after a previous page reported the end.
			if(reloadAll) {
				this.canLoadMoreBottom = true;
			}
			if(hiddenOnStart) {
				this.loadingProgress.setVisibility(View.GONE);
				this.loadingTextView.setVisibility(View.GONE);
				this.messageLayout.setVisibility(View.GONE);
				this.connexionLayout.setVisibility(View.GONE);
			} else {
				this.loadingProgress.setVisibility(View.VISIBLE);
				this.loadingTextView.setVisibility(View.VISIBLE);
			}
		}

		// The task receives snapshots of the cursors and flags taken at call time. It is told this
		// is the first time while no successful response is held.
		NotificationTask task = new NotificationTask(this, getActivity(), itemOrderIdTop, itemOrderIdBottom, response == null, canLoadMoreTop, canLoadMoreBottom);
		taskList.add(new WeakReference<AsyncTask>(task));
		// Parameters travel as strings in a fixed order: reloadAll, newer, timeMillis, useCache.
		// For example, the first load sends "true", "false", the current millis and "true".
		String[] params = new String[4];
		params[0] = "" + reloadAll;
		params[1] = "" + newer;
		params[2] = "" + timeMillis;
		params[3] = "" + useCache;
		task.execute(params);
    }

    //****************************************************************************************************//
    //Evento para cuando se refresca tirando para abajo
    //****************************************************************************************************//
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		//Inicializamos los vars
		this.messageLayout.setVisibility(View.GONE);
		// Zeroed cursors make the request start from the top, and they let page_onCompleted treat
		// an empty result as "no items". The cached page is dropped so the reload cannot reuse it.
		this.connexionLayout.setVisibility(View.GONE);
		this.itemOrderIdTop = 0;
		this.itemOrderIdBottom = 0;
		PageHelper.ClearCachePage(getActivity(), null, this);
		// Hides the footer spinner and messages, so only the pull-to-refresh header shows
		// progress.
		downloadPage(true, false, true, true, true, System.currentTimeMillis());
	}

	/**
	 * Left empty because bottom paging is driven by the scroll listeners instead.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}

	
    //****************************************************************************************************//
    //Evento llamado cuando cambia el estado del Scroll de la lista
    //****************************************************************************************************//
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only on events from this list and only when scrolling has stopped while onScroll
        // last flagged the bottom. It then appends an older page without clearing the list.
        ListView listView = list.getRefreshableView();

        if (view.getId()==listView.getId()) {
            if( scrollState == SCROLL_STATE_IDLE ) {
                if( isOnBottom) {
           			isLoadingMore = true;
            		downloadPage(false, false, false, false, true, System.currentTimeMillis());
                }
            }
        }
	}

    //****************************************************************************************************//
    //Evento llamado al hacer scroll en la lista
    //****************************************************************************************************//
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The extra 1 makes the flag trip one item early, and totalItemCount also counts the
        // header and footer views. For example, first=10 and visible=8 give 19, which flags the
        // bottom when the total is 19 or less.
        int lastInScreen = firstVisibleItem + visibleItemCount + 1;
        if((lastInScreen >= totalItemCount) && isLoadingMore == false && canLoadMoreBottom) {
            isOnBottom = true;
        } else {
            isOnBottom = false;
        }
	}

	@Override
	public void activateFacebook(boolean active) {}

	@Override
	public void activateTwitter(boolean active) {}

    @Override
    public void onDestroy() {
    	// Each still-reachable task is cancelled with interruption, so its onPostExecute does not
    	// run against a destroyed fragment.
    	for (WeakReference<AsyncTask> task: taskList) {
        	if(task.get() != null) {
        		task.get().cancel(true);
        	}
    	}
        super.onDestroy();
    }
    
    

	//****************************************************************************************/
	//Task para descargar activities
    //****************************************************************************************/
	private class NotificationTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The task keeps the values it was given; later changes to the fragment's fields do not
		 * affect a running load.
		 */
		private final Fragment fragment;
		private Context context = null;
		private final int itemOrderIdTop;
		private final int itemOrderIdBottom;
		boolean canLoadMoreTop = false;
		boolean canLoadMoreBottom = false;
		private final boolean isFirstTime;
		PageHelper pageHelper = null;

		public NotificationTask(Fragment fragment, Context context, int itemOrderIdTop, int itemOrderIdBottom, boolean isFirstTime, boolean canLoadMoreTop, boolean canLoadMoreBottom) {
			this.fragment = fragment;
			this.context = context;
			this.itemOrderIdTop = itemOrderIdTop;
			this.itemOrderIdBottom = itemOrderIdBottom;
			this.isFirstTime = isFirstTime;
			this.canLoadMoreTop = canLoadMoreTop;
			this.canLoadMoreBottom = canLoadMoreBottom;
		}

		@Override
		protected Boolean doInBackground(String... urlString) {
			// The helper is created on the background thread, and onPostExecute relies on it,
			// which holds because onPostExecute only follows doInBackground.
			pageHelper = new PageHelper(null, fragment, context, itemOrderIdTop, itemOrderIdBottom, isFirstTime, canLoadMoreTop, canLoadMoreBottom);
			return pageHelper.doInBackground(urlString);
		}

		@Override
		protected void onPostExecute(Boolean nothingChanged) {
			pageHelper.onPostExecute(nothingChanged);
		}
	}
	@Override
	public void page_onCompleted(String pageName, Object response, boolean isSuccess,
			boolean reloadAll, boolean newer, boolean canLoadMoreTop,
			boolean canLoadMoreBottom, boolean isPageDamaged, String message,
			boolean wasDownloaded, long timeMillis, int itemOrderIdTop,
			int itemOrderIdBottom, boolean useCache) {

		// A damaged page leaves the cursors, adapter and flags untouched, but it still reaches the
		// footer handling and the cache retry below.
		if (!isPageDamaged) {
			// The cursors are taken even when isSuccess is false.
			this.itemOrderIdTop = itemOrderIdTop;
			this.itemOrderIdBottom = itemOrderIdBottom;
			if(isSuccess) {
				this.response = response;
				// A full reload empties the adapter before new items are added.
				if(reloadAll) {
					adapter.clear();
				}
				RequestNotificationsResponse data =  (RequestNotificationsResponse)response;
				// Newer items go on top of the list; all other pages are appended at the bottom.
				if(newer) {
					adapter.addItemsHeader(data.getData().getNotifications());

				} else {
					adapter.addItemsFooter(data.getData().getNotifications());
				}
				this.canLoadMoreTop = canLoadMoreTop;
				this.canLoadMoreBottom = canLoadMoreBottom;
			}
		}
		// The parameters shadow the fields here. Messages are only considered when this page
		// yielded no cursors, meaning it had no notification ids.
		if(message != null && itemOrderIdTop == 0 && itemOrderIdBottom == 0) {
			// Messages are matched by their resource text. "No more data" shows the empty-state
			// layout, "data not valid" shows the no-connection layout, and any other message hides
			// both layouts and the spinner.
			if(message.equals(this.getResources().getString(R.string.post_no_more_data))) {
				this.loadingProgress.setVisibility(View.GONE);
				this.loadingTextView.setVisibility(View.GONE);
				this.connexionLayout.setVisibility(View.GONE);
				this.messageLayout.setVisibility(View.VISIBLE);
			} else {
				if(message.equals(this.getResources().getString(R.string.data_not_valid))) {
					this.connexionLayout.setVisibility(View.VISIBLE);
				}
				this.messageLayout.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				loadingTextView.setVisibility(View.GONE);
			}
		} else if(canLoadMoreBottom) {
			loadingProgress.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.VISIBLE);
			this.messageLayout.setVisibility(View.GONE);
			this.connexionLayout.setVisibility(View.GONE);
		} else {
			loadingProgress.setVisibility(View.GONE);
			loadingTextView.setVisibility(View.GONE);
			this.messageLayout.setVisibility(View.GONE);
			this.connexionLayout.setVisibility(View.GONE);
		}
		// Clearing the guard lets onScroll flag the bottom again.
		isLoadingMore = false;

		// The pull-to-refresh indicator is closed for every outcome.
		list.onRefreshComplete();

		// A result that came from the cache triggers one network-only request with useCache false.
		// That request cannot trigger a retry in turn, so the chain stops after two calls.
		if (wasDownloaded == false && useCache) {
			downloadPage(false, newer, false, false, false, timeMillis);
		}
	}

	//****************************************************************************************/
    //Convierte los datos guardados en cache en la respuesta de notificaciones
    //****************************************************************************************/
	
	@Override
	public Object page_getCacheData(String pageName, String restore,
			String pageNameWithParameters) {
		NotificationResponse notificationsResponse;
		ObjectMapper mapper = new ObjectMapper();
		notificationsResponse = null;
		try {
			// The cached text is parsed as JSON into a NotificationResponse. On a mapping or I/O
			// error, the error is reported and logged, the cached page is removed so it is not
			// parsed again, and null is returned. JsonMappingException must be caught first
			// because it is a subclass of IOException.
			notificationsResponse = mapper.readValue(restore, NotificationResponse.class);
		} catch (JsonMappingException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "NotificationFragment.page_getCacheData devolvio error: " + e.getPath() + " " + e.toString());
			PageHelper.ClearCachePage(getActivity(), pageNameWithParameters);
		} catch (IOException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "NotificationFragment.page_getCacheData devolvio error:" + e.toString());
			PageHelper.ClearCachePage(getActivity(), pageNameWithParameters);
		}
		RequestNotificationsResponse response = null;
		if(notificationsResponse != null) {
			// Wrapped and marked successful so a cached page looks like a downloaded response to
			// page_onParse and page_onCompleted.
			response = new RequestNotificationsResponse();
			response.setData(notificationsResponse);
			response.getResponse().setSuccess(true);
		}
		return response;
	}

	//****************************************************************************************//
    // Descarga las notificaciones
    //****************************************************************************************//
	@Override
	public PageDownloaded page_requestDownload(String key, int itemOrderId, boolean isNewer) {
		NotificationResponse data = null;

		UserData userData = new UserData(getActivity().getApplicationContext());
		NotificationController controller = new NotificationController(getActivity());

		String itemOrderIdValue = null;
		// A cursor of 0 and a false direction are both sent as null rather than as values.
		if(itemOrderId != 0) {
			itemOrderIdValue = "" + itemOrderId;
		}
		String newerValue = null;
		if(isNewer) {
			newerValue = "true";
		}
		RequestNotificationsResponse response = controller.getNotifications(null, itemOrderIdValue, newerValue, userData.getAccessToken());
		if(response.getResponse().isSuccess()) {
			// Data is kept, and notification alerts are deleted on the server, only if the
			// activity is not finishing. Otherwise the response is returned with null data.
			if(!getActivity().isFinishing()) {
				data = response.getData();
				controller.deleteNotificationAlerts(userData.getAccessToken());
			}
		} else if(response.getResponse().getError() != null && response.getResponse().getError().equalsIgnoreCase("not logged in")) {
			((HomeActivity)getActivity()).logout();
		} else {
			// Any other failure shows a warning in this screen's message area.
			MessageHelper.getInstance().showWarningMessage(getString(R.string.warning_no_internet), 1000, GlobalState.MessageScreenName.NOTIFICATION.toString());
		}
		// Returns the raw response together with the data, which is null unless the request
		// succeeded and the activity was still alive.
		return new PageDownloaded(response, data);

	}

	@Override
	public PageParsed page_onParse(String key, Object objectParse) {
		boolean nothingChanged = false;
		int totalItems = 0;
		boolean success = false;
		int itemOrderIdTop = 0;
		int itemOrderIdBottom = 0;

		 RequestNotificationsResponse data = (RequestNotificationsResponse)objectParse;
		 // Missing data marks the page as "nothing changed". Data present with an unsuccessful
		 // response yields success false and changed.
		 if(data != null && data.getData()!= null && data.getData().getNotifications() != null) {
			 if(data.getResponse().isSuccess()) {
				 success = true;
				 totalItems = data.getData().getNotifications().length;
				 // The cursors come from the first and last notification. For example, ids 50 down
				 // to 31 give top 50 and bottom 31, while an empty array leaves both at 0.
				 if (totalItems > 0) {
					 itemOrderIdTop = data.getData().getNotifications()[0].getItemOrderId();
					 itemOrderIdBottom = data.getData().getNotifications()[totalItems - 1].getItemOrderId();
				 }
			 }
		 } else {
			 nothingChanged = true;
		 }
		return new PageParsed(nothingChanged, success, totalItems, itemOrderIdTop, itemOrderIdBottom);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

	    inflater.inflate(R.menu.menu_notification, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {
	    switch (item.getItemId()) {
	    // Play-all runs only once an adapter exists, and its task is tracked so that onDestroy can
	    // cancel it.
	    case R.id.play_all_button:
	        // Nothing to play before the first page is in.
	        if (adapter != null)
	            taskList.add(new WeakReference<AsyncTask>(new PlayAllTask().execute()));

	    	break;
	    // Opens friend search in a new task and records the event with the screen property set to
	    // "Activity".
	    case R.id.find_friends:
            Intent i = new Intent(getActivity(), FindFriendsMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            Map<String,String> dictionary = new HashMap<String, String>();
        	dictionary.put(getString(R.string.HHPropertyScreen), "Activity");
        	JSONObject properties =  new JSONObject(dictionary);
        	AnalyticsHelper.trackEvent(getActivity(), EventFactory.findFriendsEvent(getActivity()), properties);
	        break;
	    }

	    // Returns false for every item, including the two handled above.
	    return false;
	}

	/**
	 * Fetches the posts that the listed notifications are about, each once, and plays them all
	 * from the first.
	 */
	private class PlayAllTask extends AsyncTask<Void, Void, List<Post>> {
		@Override
		protected List<Post> doInBackground(Void... params) {
			// The set removes repeated posts, because add returns false for an id already seen.
			// Notifications on posts 7, 7 and 9 lead to two requests.
			List<Post> posts = new ArrayList<Post>();
			Set<String> ids = new HashSet<String>();
			PostController controller = new PostController(getActivity());
			String token = new UserData(getActivity()).getAccessToken();
			for (int i = 0; i < adapter.getCount(); i++) {
				PostResponse p = ((Notification) adapter.getItem(i)).getPost();
				if (p != null && ids.add(String.valueOf(p.getPostId()))) {
					SinglePostResponse single = controller.getSinglePost(p.getUsername(), String.valueOf(p.getPostId()), token);
					// Failed or empty lookups are skipped, so the playlist can be shorter than the
					// number of distinct posts.
					if (single.getResponse().isSuccess() && single.getData().length > 0) {
						posts.add(single.getData()[0]);
					}
				}
			}
			return posts;
		}

		@Override
		protected void onPostExecute(List<Post> posts) {
			// The posts are wrapped in a new PostAdapter and played from position 0. Nothing
			// happens if the service is not bound yet.
			startPlayAllService(new PostAdapter(getActivity(), NotificationFragment.this, R.layout.post_item2, posts), list, 0, GlobalState.ScreenName.NOTIFICATION, true);
		}
	}
}
