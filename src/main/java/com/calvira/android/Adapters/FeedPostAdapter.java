/*
 * Loads and merges pages of posts for one of four feeds (a tag, a user, a single post or a
 * conversation), chosen once by the feedMode given to the constructor. The superclass's paging
 * task drives the steps. setPostTask stores the request parameters, then downloadPage fetches a
 * page from the matching REST controller or getCurrentCacheData rebuilds one from cached JSON.
 * parsePage extracts success and the top and bottom item order ids, and pageCompleted merges the
 * posts and reports back to the communication interface. Every step switches on feedMode and uses
 * the response type for that feed; any other mode throws IllegalArgumentException.
 */
package com.calvira.android.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.FeedActivity;
import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageParsed;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.ConversationFeedResponse;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.SinglePostResponse;
import com.calvira.android.REST.RESTfulModels.TagSearchBundle;
import com.calvira.android.REST.RESTfulModels.TagSearchResponse;
import com.calvira.android.REST.RESTfulModels.UserDataFeed;
import com.calvira.android.REST.RESTfulModels.UserFeedResponse;
import com.calvira.android.REST.TagsController;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("unused")
public class FeedPostAdapter extends PostAdapter{	
	
	/**
	 * Feed modes: each selects the REST call in downloadPage and the response class that the other
	 * steps cast to without checking.
	 */
	public static final int FEED_TAG = 1;
	public static final int FEED_USER = 2;
	public static final int FEED_SINGLE_POST = 3;
	public static final int FEED_CONVERSATION = 4;
	
	/**
	 * Both constructors set this from their argument; a value outside 1 to 4 makes each feed step
	 * throw IllegalArgumentException.
	 */
	private int feedMode = -1;

	/**
	 * Request parameters set by setPostTask. downloadPage uses tag for tag feeds, user for user
	 * and single-post feeds, post for single posts, and conversation with conversationUser for
	 * conversations, so setPostTask must run before a download.
	 */
	private String tag;
	private String user;
	private String post;
	private String conversation;
	private String conversationUser;
	
    /**
     * The two constructors differ only in whether the posts arrive as a list or an array; both
     * hand them to PostAdapter and fix the feed mode.
     */
    public FeedPostAdapter(FragmentActivity context, FeedActivity mFeedActivity, int layoutResourceId, List<Post> data, GlobalState.ScreenName screenName, int feedMode, GlobalState.MessageScreenName mMessageScreenName){
    	super(context, mFeedActivity, layoutResourceId, data, screenName, mMessageScreenName);    	
    	this.feedMode = feedMode;
    }
    
    public FeedPostAdapter(FragmentActivity context, FeedActivity mFeedActivity, int layoutResourceId, Post[] array, GlobalState.ScreenName screenName, int feedMode, GlobalState.MessageScreenName mMessageScreenName){
    	super(context, mFeedActivity, layoutResourceId, array, screenName, mMessageScreenName);
    	this.feedMode = feedMode;
    }
        
    /**
     * Passes the paging state to PostAdapter and keeps the feed-specific identifiers here, since
     * the superclass call takes none of them.
     */
    @Override
    public void setPostTask(String pageIdForTask, Object adapterCommunicationInterfaceForTask, Context context, 
    				int itemOrderIdTopForTask, int itemOrderIdBottomForTask, 
    				boolean isFirstTimeForTask, boolean canLoadMoreTopForTask, boolean canLoadMoreBottomForTask,
    				String tagForTask, String userForTask, String postForTask, String conversationForTask, String conversationUserForTask){
    	    	
    	super.setPostTask(pageIdForTask, adapterCommunicationInterfaceForTask, context,
				itemOrderIdTopForTask, itemOrderIdBottomForTask, 
				isFirstTimeForTask , canLoadMoreTopForTask, canLoadMoreBottomForTask);
    	
    	this.tag = tagForTask;
    	this.user = userForTask;
    	this.post = postForTask;
    	this.conversation = conversationForTask;
    	this.conversationUser = conversationUserForTask;
    }
    
    /**
     * Rebuilds a page from cached JSON text as the same response object a download would give,
     * marked successful, so parsePage and pageCompleted treat cached and downloaded pages alike.
     */
    @Override
	protected Object getCurrentCacheData(String pageIdForTask, String cacheText, String cacheKey){
    	
    	Post[] data = null;    	
    	ObjectMapper mapper = new ObjectMapper();
    	BasicResponse response = null;    			
    	
    	try {
    		// JsonMappingException is caught before IOException because it is a subclass, and Java
    		// rejects the reverse order as unreachable. Either failure reports the exception, logs
    		// it and deletes the cached page for cacheKey, leaving data null.
    		data = mapper.readValue(cacheText, Post[].class);
		} catch (JsonMappingException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "FeedPostAdapter.getCurrentCacheData returned error: " + e.getPath() + " " + e.toString());
			this.clearCachePage(context, cacheKey);
		} catch (IOException e) {
			Crittercism.logHandledException(e);
			Log.w("CalviRa", "FeedPostAdapter.getCurrentCacheData returned error: " + e.toString());
			this.clearCachePage(context, cacheKey);
		}
    	
    	// With data null, every known mode yields a null response, which parsePage then marks as
    	// damaged.
    	switch(feedMode){
    		case FEED_TAG : response = null;
							if(data != null){
								response = new TagSearchResponse();
								((TagSearchResponse)response).setData(new TagSearchBundle());
								((TagSearchResponse)response).getData().setPosts(data);
								response.getResponse().setSuccess(true);
							}
						
							break;
			case FEED_USER : response = null;
							 if(data != null){
								 response = new UserFeedResponse();
								 ((UserFeedResponse)response).setData(new UserDataFeed());
								 ((UserFeedResponse)response).getData().setPosts(data);
								 response.getResponse().setSuccess(true);								 
							 }
			
							 break;
			case FEED_SINGLE_POST : response = null;
									if(data != null){
										response = new SinglePostResponse();
										((SinglePostResponse)response).setData(data);
										response.getResponse().setSuccess(true);
									}
			
									break;
			case FEED_CONVERSATION : response = null;
									 if(data != null){
										 response = new ConversationFeedResponse();
										 ((ConversationFeedResponse)response).setData(data);
										 response.getResponse().setSuccess(true);
									 }
			
									 break;									
			
			default : throw new IllegalArgumentException("en FeedActivity, no se ha definido un caso para pageId = " + pageIdForTask);
    	}
    	
    	return response;    	    	
    }
    
	/**
	 * Runs the request for the current feed with the access token from UserData and returns the
	 * raw response with its posts. Posts stay null when the activity is finishing. On a server
	 * failure the warning is shown and the response is returned without posts.
	 */
	@Override
	protected PageDownloaded downloadPage(String pageIdForTask, int itemOrderIdTopForTask, boolean isNewer){		
		
		BasicResponse response = null;
		boolean crash = false;
		Post[] data = null;
		
		UserData userData = new UserData(ctx.getApplicationContext());
		
 		switch(feedMode){
			case FEED_TAG : TagsController controllerTag = new TagsController(ctx);
							// The bottom item order id becomes the paging cursor only when
							// nonzero, so 0 means no cursor; isNewer is sent as "true" or omitted.
							response = controllerTag.getTaggedPosts(tag, null, (itemOrderIdBottom != 0)?("" + itemOrderIdBottom):null, (isNewer)?"true":null, userData.getAccessToken());
							if(response.getResponse().isSuccess()){
				            	if(!ctx.isFinishing()){
				            		data = ((TagSearchResponse)response).getData().getPosts();
				            	}
							}else{
								crash = true;
							}							
							
							break;
			case FEED_USER : PostController controllerUser = new PostController(ctx);
							 response = controllerUser.getUserFeed(user, null, (itemOrderIdBottom != 0)?("" + itemOrderIdBottom):null, (isNewer)?"true":null, userData.getAccessToken());
							 if(response.getResponse().isSuccess()){
				            	if(!ctx.isFinishing()){
				            		data = ((UserFeedResponse)response).getData().getPosts();
				            	}
							}else{
								crash = true;
							}
							
							break;
							 
			// Single posts ignore paging: only the user, post id and token are sent.
			case FEED_SINGLE_POST : PostController controller = new PostController(ctx);
									response = controller.getSinglePost(user, post, userData.getAccessToken());
									if(response.getResponse().isSuccess()){
										if(!ctx.isFinishing()){
											data = ((SinglePostResponse)response).getData();
										}
									}else{
										crash = true;
									}																		
									
									break;
			case FEED_CONVERSATION : PostController controllerConversation = new PostController(ctx);
				 					 // The newer flag is inverted here: "true" is sent when
				 					 // isNewer is false, the opposite of the tag and user feeds.
				 					 response = controllerConversation.getReverseConversation(conversationUser, conversation, null, (itemOrderIdBottom != 0)?("" + itemOrderIdBottom):null, (!isNewer)?"true":null, userData.getAccessToken());
		        	 				 
			        	 			 if(response.getResponse().isSuccess()){
			        	 				if(!ctx.isFinishing()){
			        	 					data = ((ConversationFeedResponse)response).getData();
			        	 					// the server returns the conversation reversed; restore its order
				        	 				int lenght = data.length;
				            				Post temp;
				            				// Swaps ends toward the middle. For five posts a to e,
				            				// index 0 swaps with 4 and 1 with 3, while c stays
				            				// put, giving e,d,c,b,a; the loop runs length/2 times,
				            				// so an odd length leaves the middle alone.
				            				for (int i = 0; i < (lenght/2); i++) {
				            					temp = data[i];
				            					data[i] = data[lenght - i - 1];
				            					data[lenght - i - 1] = temp;
				            				}
			        	 				}
			            			}else{
			            				crash = true;
			            			}
			        	 
									break;
									
			default : throw new IllegalArgumentException("en FeedActivity, no se ha definido un caso para feedMode = " + pageIdForTask);		
		}	
		
 		// The response is still returned on failure, but paired with null posts.
 		if(crash){			
 			MessageHelper.getInstance().showWarningMessage(context.getString(R.string.warning_no_internet), 1000, "FEED");
			return new PageDownloaded(response, null);
		}else{					        	 		
			return new PageDownloaded(response, data);
		}
		         	        	    	        		        		        	    	        	 		
	}
	
	/**
	 * Reads a page's outcome without changing the list. Damaged means the response or its data is
	 * null, success means the server flagged success, and cont plus the top and bottom ids come
	 * from the first and last posts. Posts with ids 50, 49 and 48 give cont 3, top 50 and bottom
	 * 48. An empty page is successful with cont 0 and both ids left at 0. A non-null unsuccessful
	 * response is neither damaged nor successful.
	 */
	@Override
	protected PageParsed parsePage(String pageIdForTask, Object responseForTask){
				
		int itemOrderIdTop = 0; 
		int itemOrderIdBottom = 0;
		int cont = 0; 
		boolean success = false; 
		boolean damaged = false; 
		BasicResponse response = null;
		
 		switch(feedMode){
			case FEED_TAG : response = (TagSearchResponse)responseForTask;
							if(response != null && ((TagSearchResponse)response).getData() != null){
								if(response.getResponse().isSuccess()){
									success = true;						
    	 							cont = ((TagSearchResponse)response).getData().getPosts().length;
					                	if(cont > 0){
					                	itemOrderIdTop = ((TagSearchResponse)response).getData().getPosts()[0].getItemOrderId();
					                	itemOrderIdBottom = ((TagSearchResponse)response).getData().getPosts()[cont - 1].getItemOrderId();
	    	 							}								
								}								
							}else{
								damaged = true;
							}
				
							break;
			case FEED_USER : response = (UserFeedResponse)responseForTask;
							 if(response != null && ((UserFeedResponse)response).getData() != null){
								if(response.getResponse().isSuccess()){									
									success = true;						
	                	         	cont = ((UserFeedResponse)response).getData().getPosts().length;
					                	if(cont > 0){
	                	            	itemOrderIdTop = ((UserFeedResponse)response).getData().getPosts()[0].getItemOrderId();
	                	            	itemOrderIdBottom = ((UserFeedResponse)response).getData().getPosts()[cont - 1].getItemOrderId();
	                	         	}								
								}								
							}else{
								damaged = true;
							}
			
							break;
							
			case FEED_SINGLE_POST : response = (SinglePostResponse)responseForTask;
									if(response != null && ((SinglePostResponse)response).getData() != null){
										if(response.getResponse().isSuccess()){
											success = true;						
			                	         	cont = ((SinglePostResponse)response).getData().length;
							                	if(cont > 0){
			                	            		itemOrderIdTop = ((SinglePostResponse)response).getData()[0].getItemOrderId();
			                	            		itemOrderIdBottom = ((SinglePostResponse)response).getData()[cont - 1].getItemOrderId();
							                	}								
										}
									}else{
										damaged = true;
									}																		
		
									break;
									
			case FEED_CONVERSATION : response = (ConversationFeedResponse)responseForTask;
									 if(response != null && ((ConversationFeedResponse)response).getData() != null){
										 if(response.getResponse().isSuccess()){
											 success = true;						
				                	         cont = ((ConversationFeedResponse)response).getData().length;
								                	if(cont > 0){
				                	            	itemOrderIdTop = ((ConversationFeedResponse)response).getData()[0].getItemOrderId();
				                	            	itemOrderIdBottom = ((ConversationFeedResponse)response).getData()[cont - 1].getItemOrderId();
								                	}								
										 }
									 }else{
										 damaged = true;											
									 }
		        	 
									break;
									
			default : throw new IllegalArgumentException("en FeedActivity, no se ha definido un caso para feedMode = " + pageIdForTask);
		}
        
        return new PageParsed(damaged, success, cont, itemOrderIdTop, itemOrderIdBottom);
	}
	
	/**
	 * Merges only pages that are intact, successful and non-null; isRestore clears the list first
	 * so the page replaces rather than extends it. Newer pages go to the header and older ones to
	 * the footer.
	 */
	@Override
	protected void pageCompleted(String pageIdForTask, Object responseForTask, boolean success, 
			boolean isRestore, boolean isNewer, boolean canLoadMoreTopForTask, 
			boolean canLoadMoreBottomForTask, boolean damaged, String errorMessage, 
			boolean wasDownloaded, long timeStamp, int itemOrderIdTop, int itemOrderIdBottom,
			boolean useCache){	
		
		if(!damaged && success && responseForTask != null){
			if(isRestore){
				this.clear();
			}
			
			Post[] data = null;
			
			switch(feedMode){
				case FEED_TAG : data = ((TagSearchResponse)responseForTask).getData().getPosts();
								break;
				case FEED_USER : data = ((UserFeedResponse)responseForTask).getData().getPosts();
								break;
				case FEED_SINGLE_POST : data = ((SinglePostResponse)responseForTask).getData();
										break;
				case FEED_CONVERSATION : data = ((ConversationFeedResponse)responseForTask).getData();
										 break;
				default : throw new IllegalArgumentException("en FeedActivity, no se ha definido un caso para feedMode = " + pageIdForTask);
			}
			
        	if(isNewer){
        		addItemsHeader(data);
        	}else{
        		addItemsFooter(data);
        	}
		}
		
		// The interface hears about every completed page, failed or damaged ones included, with
		// all values passed through unchanged.
		if(this.adapterComunicationInterface != null)
			this.adapterComunicationInterface.onPageCompleted(pageIdForTask, responseForTask, success, isRestore, isNewer, canLoadMoreTopForTask, canLoadMoreBottomForTask, damaged, errorMessage, wasDownloaded, timeStamp, itemOrderIdTop, itemOrderIdBottom, useCache);
    }
}
