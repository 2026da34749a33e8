/*
 * Loads, parses and shows the signed-in user's own profile feed as pages of posts, filling in the
 * page hooks of PostAdapter. A page comes either from cached JSON through getCurrentCacheData or
 * from the server through downloadPage, and both yield a UserFeedResponse. parsePage checks that
 * response for damage and measures it, and pageCompleted merges its posts into the list before
 * passing the outcome on to the communication interface. Cached text that cannot be parsed is
 * removed from the cache, and a server reply of "not logged in" logs the app out.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.Fragments.PlayableFragment;
import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageParsed;
import com.calvira.android.HomeActivity;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.UserDataFeed;
import com.calvira.android.REST.RESTfulModels.UserFeedResponse;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;
import java.util.List;

public class ProfilePostAdapter extends PostAdapter {

	public ProfilePostAdapter(Activity context, PlayableFragment playableFragment, int resource, List<Post> objects,
	                          GlobalState.ScreenName screenName, GlobalState.MessageScreenName messageScreenName) {
		super(context, playableFragment, resource, objects, screenName, messageScreenName);
	}

	/**
	 * Reads the cached JSON as a UserDataFeed and wraps it in a response marked successful, so
	 * cached and downloaded pages look alike to parsePage. A mapping or IO failure is logged, the
	 * entry under cacheKey is cleared so it is not read again, and null is returned, which
	 * parsePage treats as damaged.
	 */
	@Override
	protected Object getCurrentCacheData(String pageId, String userDataCached, String cacheKey) {
		UserFeedResponse userDataFeedResponse = null; 

		ObjectMapper mapper = new ObjectMapper();
		UserDataFeed newProfile = null;
		try {
			newProfile = mapper.readValue(userDataCached, UserDataFeed.class);
		} catch (JsonMappingException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "ProfileFragment.page_getCacheData devolvio error: "+e.getPath()+" "+e.toString());
			clearCachePage(context, cacheKey);
		} catch (IOException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "ProfileFragment.page_getCacheData devolvio error: "+e.toString());
			clearCachePage(context, cacheKey);
		} 
		if (newProfile != null) {
			userDataFeedResponse = new UserFeedResponse();
			userDataFeedResponse.setData(newProfile);
			userDataFeedResponse.getResponse().setSuccess(true);
		}

		return userDataFeedResponse;
	}

	/**
	 * Fetches one page of the feed using the stored username and access token. An itemOrderId
	 * above zero is sent as text, so 42 becomes "42"; zero or less sends null. The data is kept
	 * only on success while the activity is not finishing, so the PageDownloaded may carry a
	 * response with null data.
	 */
	@Override
	protected PageDownloaded downloadPage(String pageId, int itemOrderId, boolean newer) {

		UserDataFeed newUserData = null;
		UserData userData = new UserData(ctx.getApplicationContext());

		// DESCARGO Profile
		PostController PC = new PostController(ctx);
		UserFeedResponse userDataFeedResponse = PC.getUserFeed(userData.getUsername(), null, itemOrderId > 0 ? itemOrderId + "" : null, null, userData.getAccessToken());

		if (userDataFeedResponse.getResponse().isSuccess()) {
			if (!ctx.isFinishing()) {
					newUserData = userDataFeedResponse.getData();
			}
		} else if (userDataFeedResponse.getResponse().getError() != null && userDataFeedResponse.getResponse().getError().equalsIgnoreCase("not logged in")) {
			((HomeActivity)ctx).logout();
		} else {
			// Any other failure, including one with no error text, shows the no-connection warning
			// on the profile screen.
			MessageHelper.getInstance().showWarningMessage(context.getString(R.string.warning_no_internet), 1000, GlobalState.MessageScreenName.PROFILE.toString());
		}
		
		return new PageDownloaded(userDataFeedResponse, newUserData);
	}
	/**
	 * A missing response, data or user marks the page damaged. Otherwise success is copied from
	 * the response, and on success the post count is taken along with the order ids of the first
	 * and last posts as max and min: posts with ids 30, 25 and 20 give size 3, max 30 and min 20,
	 * and an empty array leaves both ids at 0.
	 */
	@Override
	protected PageParsed parsePage(String pageId, Object userCurrent) {
		boolean damaged = false;
		boolean success = false;
		int postSize = 0;
		int maxItemOrderId = 0, minItemOrderId = 0;
		
		UserFeedResponse currentUser = (UserFeedResponse)userCurrent;
		
		// TRAITAMIENTO
		if (currentUser == null || currentUser.getData() == null || currentUser.getData().getUser() == null) {
			damaged = true;
		} else { 
			success = currentUser.getResponse().isSuccess();
			if (currentUser.getResponse().isSuccess()) {
				postSize = currentUser.getData().getPosts().length;
				if (postSize > 0) {
					maxItemOrderId = currentUser.getData().getPosts()[0].getItemOrderId();
					minItemOrderId = currentUser.getData().getPosts()[postSize - 1].getItemOrderId();
				}
			}
		}
		

		return new PageParsed(damaged, success, postSize, maxItemOrderId, minItemOrderId);
	}
	/**
	 * Posts are added only for an undamaged, successful page, after clearing the list on a full
	 * reload, at the top when newer and at the bottom otherwise. The interface is told in every
	 * case, failures included.
	 */
	@Override
	protected void pageCompleted(String pageId, Object userCurrent, boolean success, 
												boolean doFullReload, boolean newer, 
												boolean canLoadMoreTop, boolean canLoadMoreBottom, 
												boolean pageDamaged, String finalErrorMessage, 
												boolean wasDownloaded, long lastDataSync, 
												int maxItemOrderId,	int minItemOrderId, 
												boolean useCache) {

		UserFeedResponse currentUser = (UserFeedResponse)userCurrent;
		if (!pageDamaged && success) {
			if (doFullReload) {
				// Clear the list!
				clear();
			}
			// Newer pages put their posts at the top; older pages are appended at the bottom.
			if (newer) {
				addItemsHeader(currentUser.getData().getPosts());
			} else {
				addItemsFooter(currentUser.getData().getPosts());
			}
		}
		if (adapterComunicationInterface != null) {
			adapterComunicationInterface.onPageCompleted(pageId, userCurrent, success, doFullReload, newer, canLoadMoreTop, canLoadMoreBottom,  pageDamaged, finalErrorMessage,  wasDownloaded,  lastDataSync,  maxItemOrderId, minItemOrderId, useCache);
		}

	}

}
