/*
 * Client calls for posts: uploading a sound, creating posts and replies, reading feeds,
 * conversations, highlights, top posters and single posts, and liking, unliking, reporting,
 * deleting, reposting and playing a post. Every method follows one pattern: it builds a URL from
 * BaseUrl, takes a RestTemplate from an inherited getter, creates an empty response object and
 * replaces it with the server's decoded reply. The read calls send the access token as an
 * accessToken query parameter, the like, unlike, report, delete, repost and play calls carry it in
 * a request body, and the sound upload sends it as a form field. A RestClientException is not
 * rethrown: a client error (4xx) is usually logged, and any such failure marks the pre-built
 * response unsuccessful, so callers must check its success flag.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.REST.RESTfulModels.BasicRequest;
import com.calvira.android.REST.RESTfulModels.ConversationFeedResponse;
import com.calvira.android.REST.RESTfulModels.DeleteRequest;
import com.calvira.android.REST.RESTfulModels.FeedResponse;
import com.calvira.android.REST.RESTfulModels.GetTopPostersResponse;
import com.calvira.android.REST.RESTfulModels.HeysResponse;
import com.calvira.android.REST.RESTfulModels.LikeResponse;
import com.calvira.android.REST.RESTfulModels.Report;
import com.calvira.android.REST.RESTfulModels.ReportResponse;
import com.calvira.android.REST.RESTfulModels.RepostResponse;
import com.calvira.android.REST.RESTfulModels.Response;
import com.calvira.android.REST.RESTfulModels.SendPost;
import com.calvira.android.REST.RESTfulModels.SendPostResponse;
import com.calvira.android.REST.RESTfulModels.SinglePostResponse;
import com.calvira.android.REST.RESTfulModels.Upload;
import com.calvira.android.REST.RESTfulModels.UploadSoundResponse;
import com.calvira.android.REST.RESTfulModels.UserFeedResponse;

import java.io.IOException;
import java.util.Arrays;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class PostController extends BaseController {

	public PostController() {
	}

	public PostController(Context ctx) {
		super(ctx);
	}

	/**
	 * Uploads the file held by data as a multipart form to /sounds and returns the decoded
	 * UploadSoundResponse; if the call fails it returns a new UploadSoundResponse with its success
	 * flag set false.
	 */
	public UploadSoundResponse uploadTempSound(Upload data, String token) {
		String uploadUrl = BaseUrl+"/sounds";
		RestTemplate restTemplate = getPostRestTemplate();
		// build a multi part request
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
		
		// Returned by the anonymous converter below, so every Resource it writes is labelled
		// audio/x-m4a whatever the file's name or extension.
		final MediaType audioType = new MediaType("audio", "x-m4a");
		
		// add a custom message converter to allow sending audio
		ResourceHttpMessageConverter converter = new ResourceHttpMessageConverter(){
			
			@Override
				protected MediaType getDefaultContentType(Resource resource){
					return audioType;
				}
		};
		
		// The form converter writes each part with its own part converters, the first that can
		// write it, so a form converter with this one ahead goes first in this template only. The
		// other calls use getRestTemplate and do not get it.
		StringHttpMessageConverter textConverter = new StringHttpMessageConverter();
		// Without this the token part would also carry an Accept-Charset header listing every
		// charset the converter supports.
		textConverter.setWriteAcceptCharset(false);
		FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
		// Part converters are tried in list order: the FileSystemResource matches the audio
		// converter, while the String token, which that converter cannot write, falls through to
		// the text converter.
		formConverter.setPartConverters(Arrays.<HttpMessageConverter<?>>asList(converter, textConverter));
		restTemplate.getMessageConverters().add(0, formConverter);
		
		// The form holds two parts in insertion order: the sound file, then the token as a text
		// field; the file is only read when postForObject writes the request.
		parts.add( "sound",new FileSystemResource(data.getFile()) );
		parts.add( "accessToken", token);

		UploadSoundResponse response = new UploadSoundResponse();
		try {
			// Uri.decode percent-decodes the URL string; for a BaseUrl without escapes it comes
			// back unchanged.
			response = restTemplate.postForObject(Uri.decode(uploadUrl), parts, UploadSoundResponse.class);
		} catch (HttpClientErrorException e) {
			// Reached for 4xx replies: the body is logged, and because the assignment above never
			// happened, the pre-built response is the one marked failed and returned.
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			// Any other RestClientException, such as a 5xx reply or an I/O failure, marks failure
			// without logging; this catch has to follow the one for its subclass above or that one
			// would be unreachable and fail to compile.
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * Posts the SendPost body unchanged to /posts; no token is added here, unlike the read calls.
	 */
	public SendPostResponse sendPost(SendPost data){
		String uploadPostUrl = BaseUrl+"/posts";
		RestTemplate restTemplate = getRestTemplate();
		SendPostResponse response = new SendPostResponse();
		try {
			response = restTemplate.postForObject(uploadPostUrl,
					data, SendPostResponse.class);
		} catch (HttpMessageNotReadableException e) {
			// an unreadable reply leaves the default response untouched
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	/**
	 * Replies to post pid of username by posting data unchanged; for username "ann" and pid "7"
	 * the path is BaseUrl/users/ann/posts/7/reply.
	 */
	public SendPostResponse sendReply(SendPost data, String username, String pid){
		String uploadPostUrl = BaseUrl+"/users/"+username+"/posts/"+pid+"/reply";
		RestTemplate restTemplate = getRestTemplate();
		SendPostResponse response = new SendPostResponse();
		try {
			response = restTemplate.postForObject(uploadPostUrl,
					data, SendPostResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	/**
	 * Pages the main feed: limit and item go out as limit and itemOrderId, and each optional
	 * argument left null is omitted. For limit "20", item null, newer "x" and token "t" the
	 * request is BaseUrl/posts?limit=20&newer=true&accessToken=t, with parameters in the order
	 * they are added.
	 */
	public FeedResponse getFeed(String limit, String item, String newer, String token){
		String getFeedUrl = BaseUrl+"/posts";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( getFeedUrl );
		
		if(limit!=null){
			builder.queryParam("limit", limit);
		}
		if(item!=null){
			builder.queryParam("itemOrderId", item);
		}
		if(newer != null){
			// Only the presence of newer matters: any non-null value, even "false", is sent as
			// newer=true.
			builder.queryParam("newer", "true");
		}
		RestTemplate restTemplate = getRestTemplate();
		// The token is always appended, after the optional paging parameters.
		builder.queryParam( "accessToken", token );
		FeedResponse response = new FeedResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					FeedResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	
	/**
	 * Same paging and query building as getFeed, scoped to one user's posts at
	 * BaseUrl/users/{user}/posts.
	 */
	public UserFeedResponse getUserFeed(String user , String limit, String itemOrderId, String newer, String token){
		String getFeedUrl = BaseUrl+"/users/"+user+"/posts";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( getFeedUrl );
		
		if(limit!=null){
			builder.queryParam("limit", limit);
		}
		if(itemOrderId!=null){
			builder.queryParam("itemOrderId", itemOrderId);
		}
		if(newer != null){
			builder.queryParam("newer", "true");
		}
		RestTemplate restTemplate = getRestTemplate();
		builder.queryParam( "accessToken", token );
		UserFeedResponse response = new UserFeedResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					UserFeedResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	
	
	/**
	 * Pages the conversation under post of user with getFeed's optional limit, itemOrderId and
	 * newer parameters; the reply is decoded as a ConversationFeedResponse.
	 */
	public ConversationFeedResponse getCoversation(String user, String post, String limit, String itemOrderId, String newer, String token){
		String getFeedUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/conversation";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( getFeedUrl );
		
		if(limit!=null){
			builder.queryParam("limit", limit);
		}
		if(itemOrderId!=null){
			builder.queryParam("itemOrderId", itemOrderId);
		}
		if(newer != null){
			builder.queryParam("newer", "true");
		}
		RestTemplate restTemplate = getRestTemplate();
		builder.queryParam( "accessToken", token );
		ConversationFeedResponse response = new ConversationFeedResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					ConversationFeedResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	
	
	
	
	/**
	 * The conversation under one post in the reverse order, with the same paging rules as getFeed.
	 */
	public ConversationFeedResponse getReverseConversation(String user, String post, String limit, String itemOrderId, String newer, String token){
		String getFeedUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/conversation";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( getFeedUrl );
		
		if(limit!=null){
			builder.queryParam("limit", limit);
		}
		if(itemOrderId!=null){
			builder.queryParam("itemOrderId", itemOrderId);
		}
		if(newer != null){
			builder.queryParam("newer", "true");
		}
		// Added after the paging parameters and before the token, so reverse=true is the only
		// difference from getCoversation's request; with no paging arguments the query is
		// reverse=true&accessToken=t.
		builder.queryParam("reverse", "true");
		RestTemplate restTemplate = getRestTemplate();
		builder.queryParam( "accessToken", token );
		ConversationFeedResponse response = new ConversationFeedResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					ConversationFeedResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * The highlighted posts. max is the paging cursor (itemOrderId); min, when given, the lowest
	 * itemOrderId wanted; any non-null newer sends newer=true.
	 */
	public HeysResponse getHighlights(String min, String max, String newer, String token){
		String getHighlightsUrl = BaseUrl+"/posts/highlights";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( getHighlightsUrl );
		
		// For min "5", max "9" and newer null the query is min=5&itemOrderId=9&accessToken=t.
		if(min!=null){
			builder.queryParam("min", min);
		}
		if(max!=null){
			builder.queryParam("itemOrderId", max);
		}
		if(newer != null){
			builder.queryParam("newer", "true");
		}
		RestTemplate restTemplate = getRestTemplate();
		builder.queryParam( "accessToken", token );
		HeysResponse response = new HeysResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					HeysResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * Fetches the user list at BaseUrl/users with only the token as query; unlike the other calls
	 * it logs nothing, and on a 401 it also keeps the server's error.
	 */
	public GetTopPostersResponse getTopPosters(String token) {
		
		String getTopPostersUrl = BaseUrl+"/users";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( getTopPostersUrl );
		
		RestTemplate restTemplate = getRestTemplate();
		builder.queryParam( "accessToken", token );
		GetTopPostersResponse response = new GetTopPostersResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					GetTopPostersResponse.class);
		} catch (HttpClientErrorException e) {
			String responseBody = e.getResponseBodyAsString();
			// Marked failed before the body is parsed, so the result stays unsuccessful even if
			// parsing fails.
			response.getResponse().setSuccess(false);
			ObjectMapper mapper = new ObjectMapper();
			// Only a 401 body is parsed; any other 4xx status returns the default response with
			// just its success flag set false.
			if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				try {
					// The error body is read as a plain Response and only its error is copied; an
					// IOException from a body that does not parse is ignored, leaving the error as
					// the default object had it.
					Response resp = mapper.readValue(responseBody, Response.class);
					response.getResponse().setError( resp.getResponse().getError() );
				} catch (IOException e1) {
				}
			}
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}		
		return response;
	}
	

	/**
	 * Adds a like to post of user; the token travels in a BasicRequest body rather than in the
	 * query.
	 */
	public LikeResponse postLike(String user, String post, String token) {
		
		String postLikeUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/like";
		BasicRequest requestParams = new BasicRequest();
		requestParams.setAccessToken( token );
		
		RestTemplate restTemplate = getRestTemplate();
		LikeResponse response = new LikeResponse();
		try {
			response = restTemplate.postForObject(postLikeUrl, requestParams, LikeResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	/**
	 * Posts to the same /like URL as postLike; the body type alone, a DeleteRequest instead of a
	 * BasicRequest, separates unlike from like here.
	 */
	public LikeResponse postUnlike(String user, String post, String token) {
		
		String postLikeUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/like";
		DeleteRequest requestParams = new DeleteRequest();
		requestParams.setAccessToken( token );
		
		RestTemplate restTemplate = getRestTemplate();
		LikeResponse response = new LikeResponse();
		try {
			response = restTemplate.postForObject(postLikeUrl, requestParams, LikeResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * Reports a post with a fixed comment and the type POST; the overload below lets the caller
	 * choose both.
	 */
	public ReportResponse postReport(String user, String post, String token) {
		String postReportUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/report";
		RestTemplate restTemplate = getRestTemplate();
		Report report = new Report();
		report.setAccessToken( token );
		report.setComment( "Android Generic Report" );
		report.setType( "POST" );
		ReportResponse response = new ReportResponse();
		try {
			response = restTemplate.postForObject(postReportUrl, report, ReportResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	/**
	 * Like postReport, with the comment and the type the user chose.
	 */
	public ReportResponse postReport(String user, String post, String token, String comment, String type) {
		// Same URL and failure handling as the fixed report; comment and type are passed through
		// unchanged, null included.
		String postReportUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/report";
		RestTemplate restTemplate = getRestTemplate();
		Report report = new Report();
		report.setAccessToken( token );
		report.setComment( comment );
		report.setType( type );
		ReportResponse response = new ReportResponse();
		try {
			response = restTemplate.postForObject(postReportUrl, report, ReportResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
	
	/**
	 * Deletes a post by posting a DeleteRequest with the token to its /delete path; the result is
	 * the plain Response with its success flag.
	 */
	public Response postDelete(String user, String post , String token){
		String postDeleteUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/delete";
		RestTemplate restTemplate = getRestTemplate();
		DeleteRequest req = new DeleteRequest();
		req.setAccessToken( token );
		Response response = new Response();
		try {
			response = restTemplate.postForObject(postDeleteUrl, req, Response.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * Reposts post of user; the token goes in a BasicRequest body and the decoded RepostResponse
	 * is returned.
	 */
	public RepostResponse postRepost(String user, String post, String token) {
		String postRepostUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/repost";
		RestTemplate restTemplate = getRestTemplate();
		BasicRequest request = new BasicRequest();
		request.setAccessToken( token );
		RepostResponse response = new RepostResponse();
		try {
			response = restTemplate.postForObject(postRepostUrl, request, RepostResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * Counts one play of the post; sent once more than half of it has played.
	 */
	public Response postPostPlay(String user, String post, String token) {
		// Posts a BasicRequest holding the token to /users/{user}/posts/{post}/play and returns
		// the plain Response.
		String postPlayUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/play";
		RestTemplate restTemplate = getRestTemplate();
		BasicRequest request = new BasicRequest();
		request.setAccessToken( token );
		Response response = new Response();
		try {
			response = restTemplate.postForObject(postPlayUrl, request, Response.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * Fetches one post by user and post id, with the token as the only query parameter.
	 */
	public SinglePostResponse getSinglePost(String user, String post,
			String token) {
		String getSinglePostUrl = BaseUrl+"/users/"+user+"/posts/"+post;
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( getSinglePostUrl );
		RestTemplate restTemplate = getRestTemplate();
		builder.queryParam( "accessToken", token );
		SinglePostResponse response = new SinglePostResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					SinglePostResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}
}
