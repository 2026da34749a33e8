/*
 * Loads a conversation page by page and shows it as a list whose first row uses the post layout
 * and whose later rows use the reply layout. setPostTask stores the conversation and its user, and
 * downloadPage sends them to PostController along with the bottom item order id. Downloaded pages
 * are reversed, and cached pages are parsed from JSON. parsePage reads the item order ids at both
 * ends of a page. pageCompleted then adds the posts at the top or bottom and passes the result on
 * to the registered interface.
 */
package com.calvira.android.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crittercism.app.Crittercism;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.FeedActivity;
import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageParsed;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.ConversationFeedResponse;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;
import java.util.List;

/**
 * Manages the loading of Posts
 */
public class ConversationPostAdapter extends PostAdapter {
    private String conversation;
    private String conversationUser;
    private GlobalState.MessageScreenName messageScreenName;
    /**
     * View type values that getView uses only to pick the row layout.
     */
    public static final int TYPE_CONVERSATION = 100;
    public static final int TYPE_POST = 101;
    public ConversationPostAdapter(FragmentActivity context, FeedActivity ctx, int resource,
	    List<Post> objects, GlobalState.ScreenName screen, GlobalState.MessageScreenName messageScreen) {
	super(context, ctx, resource, objects, screen, messageScreen);
	this.messageScreenName = messageScreen;
    }

    @Override
    public void setPostTask(String id, Object listener, Context cntx,
	    int iDTop, int iDBot, boolean isFirstTime, boolean canLoadMoreTop,
	    boolean canLoadMoreBottom, String tag, String user, String post, String conversation, String conversationUser) {
	// Stores the conversation keys that downloadPage reads, so this has to run before a page is
	// downloaded.
	super.setPostTask(id, listener, cntx, iDTop, iDBot, isFirstTime, canLoadMoreTop,
		canLoadMoreBottom);

	this.conversation = conversation;
	this.conversationUser = conversationUser;
	
    }

    @Override
    protected Object getCurrentCacheData(String id, String content,
	    String feedTag) {
	// Parses cached JSON into posts. On a mapping or I/O error the failure is logged and reported,
	// clearCachePage is called for feedTag, and null is returned. A parsed array, even an empty
	// one, is wrapped in a response marked successful.
	ObjectMapper mapper = new ObjectMapper();
	Post[] postArray = null;

	try {
	    postArray = mapper.readValue(content, Post[].class);
	} catch (JsonMappingException e) {
	    Crittercism.logHandledException(e);
	    Log.w("CalviRa", "FeedPostAdapter.getCurrentCacheData returned error: " + e.getPath() + " " + e.toString());
	    clearCachePage(context, feedTag);
	} catch (IOException e) {
	    Crittercism.logHandledException(e);
	    Log.w("CalviRa", "FeedPostAdapter.getCurrentCacheData returned error: " + e.toString());
	    clearCachePage(context, feedTag);
	}

	ConversationFeedResponse feedResponse = null;
	if (postArray != null) {
	    feedResponse = new ConversationFeedResponse();
	    feedResponse.setData(postArray);
	    feedResponse.getResponse().setSuccess(true);
	}

	return feedResponse;

    }
    
    @Override
    protected PageDownloaded downloadPage(String id, int iDToStart,
	    boolean download) {
	UserData userData = new UserData(ctx.getApplicationContext());
	ConversationFeedResponse feedResponse = null;
	Post[] postArray = null;

	boolean errorConnecting = false;
	PostController postController = new PostController(ctx);
	// itemOrderIdBottom is sent as a string only when it is nonzero, so 0 sends null. The flag
	// argument is "true" when download is false and null otherwise.
	feedResponse = postController.getReverseConversation(conversationUser,
		conversation,
		null, itemOrderIdBottom != 0 ? itemOrderIdBottom + "" : null,
		download == false ? "true" : null, userData.getAccessToken());

	if (feedResponse.getResponse().isSuccess()) {
	    // Reverse the order of the received posts

	    if (!this.ctx.isFinishing()) {

		// Reverses the page in place by swapping ends toward the middle: with n = 5 the loop runs
		// twice, swapping 0 with 4 and 1 with 3 and leaving 2. If the activity is finishing,
		// postArray stays null.
		postArray = feedResponse.getData();
		int n = postArray.length;

		for (int i = 0; i < n / 2; i++) {
		    Post temp = postArray[i];
		    postArray[i] = postArray[n - i - 1];
		    postArray[n - i - 1] = temp;
		}
	    }

	} else {
	    errorConnecting = true;
	}

	// On failure a warning is shown, and the page carries the response with no posts.
	if (errorConnecting) {

		MessageHelper.getInstance().showWarningMessage(
			context.getString(R.string.warning_no_internet), 1000, "FEED");
	    return new PageDownloaded(feedResponse, null);
	} else {
	    return new PageDownloaded(feedResponse, postArray);
	}

    }

    @Override
    protected PageParsed parsePage(String id, Object data) {
	boolean errorParsing = false;
	boolean success = false;
	int numItems = 0;
	int idFirstPost = 0;
	int idLastPost = 0;
	ConversationFeedResponse feedResponse = (ConversationFeedResponse) data;

	// Parsing fails only when the response or its data is missing. An empty successful page gives
	// success with 0 items and both ids 0. For three posts the ids come from indexes 0 and 2.
	if (feedResponse!=null && feedResponse.getData() != null) {
	    if (feedResponse.getResponse().isSuccess()) {
		success = true;
		numItems = feedResponse.getData().length;
		if (numItems > 0) {
		    idFirstPost = feedResponse.getData()[0].getItemOrderId();
		    idLastPost = feedResponse.getData()[numItems - 1]
			    .getItemOrderId();

		}

	    }
	} else {
	    errorParsing = true;
	}
	return new PageParsed(errorParsing, success, numItems, idFirstPost,
		idLastPost);
    }

    @Override
    protected void pageCompleted(String id, Object data, boolean success,
	    boolean reloadAll, boolean newer, boolean canLoadMoreTop, boolean canLoadMoreBottom,
	    boolean errorParsing, String displayMessage, boolean wasDownloaded,
	    long time, int idFirstPost, int idLastPost, boolean useCache) {

	if (!errorParsing && success) {

	    if (data != null) {
		// reloadAll empties the list first; newer pages go to the header and older ones to the
		// footer.
		if (reloadAll) {
		    clear();
		}
		ConversationFeedResponse feedResponse = (ConversationFeedResponse) data;
		Post[] postArray = feedResponse.getData();

		if (newer) {

		    this.addItemsHeader(postArray);

		} else {
		    
		    this.addItemsFooter(postArray);
		}
	    }
	}
	// The interface is told about every page, including failed ones.
	if (adapterComunicationInterface != null) {
	    adapterComunicationInterface.onPageCompleted(id, data, success,
		    reloadAll, newer, canLoadMoreTop, canLoadMoreBottom, errorParsing,
		    displayMessage, wasDownloaded, time, idFirstPost, idLastPost, useCache);
	}
    }
    
    /**
     * Returns the view for a row: the first row shows the post, the others show the conversation replies
     */
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
	
	//Check what type of post we have to return based on the position in the list
	int viewType = TYPE_CONVERSATION;
	// Position 0 is the main post; every other position is a reply.
	if(position == 0){
	    viewType =  TYPE_POST; 
	}
	
	LayoutInflater inflater = ctx.getLayoutInflater();

	Post post = posts.get(position);
	
	View rowView = itemView;
	switch (viewType) {
	    case TYPE_CONVERSATION:
		
		ConversationHolder conversationHolderView;

		// A recycled row whose tag is a PostHolder is inflated anew with a fresh
		// ConversationHolder; otherwise the row's existing holder is reused.
		if (rowView == null || rowView.getTag().getClass().equals(PostHolder.class)) {
		    rowView = inflater.inflate(R.layout.post_comment, null);
		    conversationHolderView = new ConversationHolder(rowView, messageScreenName);
		    rowView.setTag(conversationHolderView);
		} else {
		    conversationHolderView = (ConversationHolder) rowView.getTag();
		}

		// config rebinds the holder to this position's post every time the row is shown.
		conversationHolderView.config(post, this.getContext(), this.ctx, data, this,
			rowView, position);

		break;

	    case TYPE_POST:
		
		PostHolder postHolderView;

		if (rowView == null || rowView.getTag().getClass().equals(ConversationHolder.class)) {
		    
		    rowView = inflater.inflate(R.layout.post_item2, null);
		    postHolderView = new PostHolder(rowView, messageScreenName);
		    rowView.setTag(postHolderView);
		} else {
		    postHolderView = (PostHolder) rowView.getTag();
		}

		postHolderView.config(post, this.getContext(), this.ctx, data, this,
			rowView, position);

		break;
	}
	

	rowView.invalidate();

	return rowView;
    }    

}
