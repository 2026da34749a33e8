/*
 * Specializes PostAdapter for the home feed by filling in its page hooks: reading cached pages,
 * downloading, parsing and applying results. Cached JSON and downloaded pages both end up as a
 * FeedResponse, so parsePage treats them the same way. parsePage reduces a page to its size and
 * the order ids of its first and last posts. pageCompleted then prepends or appends the posts and
 * forwards every argument to adapterComunicationInterface.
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
import com.calvira.android.REST.RESTfulModels.FeedResponse;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;
import java.util.List;

public class HomePostAdapter extends PostAdapter{
	public HomePostAdapter(Activity context, PlayableFragment pf, int post_list_item, List<Post> items, GlobalState.ScreenName screenName, GlobalState.MessageScreenName messageScreenName) {
		super(context, pf, post_list_item, items, screenName, messageScreenName);
	}

	/**
	 * Reads the cached text as a JSON array of posts. If parsing fails, the cache entry is cleared
	 * and null is returned. On success the posts are wrapped in a FeedResponse marked successful,
	 * so they take the same path as a network page.
	 */
	@Override
	protected Object getCurrentCacheData(String fragmentName, String cachedData, String tmpCacheKey) {
		FeedResponse feedResponse = null;
		ObjectMapper objectMapper = new ObjectMapper();
		Post[] cachedItems = null;
		try {
			cachedItems = objectMapper.readValue(cachedData, Post[].class);
		} catch (JsonMappingException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "HomeFragment.page_getCacheData devolvio error: "+e.getPath()+" "+e.toString());
			this.clearCachePage(context, tmpCacheKey);
		} catch (IOException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "HomeFragment.page_getCacheData devolvio error:"+e.toString());
			this.clearCachePage(context, tmpCacheKey);
		}
		
		if(cachedItems!=null){
			feedResponse = new FeedResponse();
			feedResponse.setData(cachedItems);
			feedResponse.getResponse().setSuccess(true);
		}
		return feedResponse;
	}

	@Override
	protected PageDownloaded downloadPage(String fragmentName, int dataOrderId, boolean getUpper) {
		FeedResponse feedResponse = null;
		Post[] downloadedData = null;
		UserData userData = new UserData(ctx.getApplicationContext());
		PostController postController = new PostController(ctx);
		// A dataOrderId of 0 sends no cursor and a false getUpper sends no direction; for example,
		// 42 and false give "42" and null.
		feedResponse = postController.getFeed(null, dataOrderId==0?null:""+dataOrderId, getUpper?"true":null, userData.getAccessToken());
		if(feedResponse.getResponse().isSuccess()){
			// The posts are dropped if the activity is finishing, but the response itself is still
			// returned.
			if (!ctx.isFinishing()){
				downloadedData = feedResponse.getData();
			}
		}else{
			// A "not logged in" error (matched case-insensitively) logs the user out, which
			// requires ctx to be a HomeActivity; any other failure shows the no-internet warning
			// instead.
			if(feedResponse.getResponse().getError()!=null&&feedResponse.getResponse().getError().equalsIgnoreCase("not logged in")){
				((HomeActivity)ctx).logout();
			}else{
				MessageHelper.getInstance().showWarningMessage(context.getString(R.string.warning_no_internet), 1000, GlobalState.MessageScreenName.HOME.toString());
			}
		}
		return new PageDownloaded(feedResponse, downloadedData);
	}

	@Override
	protected PageParsed parsePage(String fragmentName, Object data) {
		FeedResponse pageData = (FeedResponse) data;
		boolean pageIsDamaged = false, responseIsSuccess = false;
		int responseLength = 0;
		int orderIdUp = 0;
		int orderIdDown = 0;
		if (pageData != null && pageData.getData() != null) {
			if (pageData.getResponse().isSuccess()) {
				responseIsSuccess = true;
				responseLength = pageData.getData().length;
				if(responseLength > 0){
					orderIdUp = pageData.getData()[0].getItemOrderId();
					orderIdDown = pageData.getData()[responseLength - 1].getItemOrderId();
					return new PageParsed(pageIsDamaged, responseIsSuccess, responseLength, orderIdUp, orderIdDown);
				}
			}
		} else {
			pageIsDamaged = true;
		}
		return new PageParsed(pageIsDamaged, responseIsSuccess, responseLength, orderIdUp, orderIdDown);
	}

	@Override
	protected void pageCompleted(String fragmentName, Object data, boolean responseIsSuccess, boolean reloadAll, boolean newer, boolean canLoadMoreTop, boolean canLoadMoreBottom, boolean pageIsDamaged, 
			String errorMessage, boolean apiCall, long currentTimeMillis, int orderIdUp, int orderIdDown, boolean useCache) {
		// The list changes only for an undamaged, successful page; reloadAll clears it first,
		// newer pages go on top and older ones at the bottom.
		if(!pageIsDamaged && responseIsSuccess){
			if(reloadAll){
				clear();
			}
			FeedResponse feedResponse = (FeedResponse) data;
			if(newer){
				addItemsHeader(feedResponse.getData());
			}else{
				addItemsFooter(feedResponse.getData());
			}
		}
		// The listener is told about every completed page, failed or damaged ones too.
		if (adapterComunicationInterface != null) {
			adapterComunicationInterface.onPageCompleted(fragmentName, data, responseIsSuccess,  reloadAll,  newer,  canLoadMoreTop,  canLoadMoreBottom,  pageIsDamaged, 
					errorMessage,  apiCall,  currentTimeMillis,  orderIdUp,  orderIdDown,  useCache);
		}
	}

}
