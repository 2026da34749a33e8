/*
 * Client calls about users: following and unfollowing, hiding a user from explore, listing
 * followers, followed users and a post's likers, and searching users. The write calls post a body
 * holding only the token and reduce the reply to its boolean success flag, so callers never see
 * the server's error text. The read calls send the token as a query parameter and return the whole
 * decoded response. In every method a failed RestTemplate call is not rethrown: it marks a
 * pre-built response as failed, and a client error (4xx) is also logged.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.util.Log;

import com.calvira.android.REST.RESTfulModels.BasicRequest;
import com.calvira.android.REST.RESTfulModels.DeleteRequest;
import com.calvira.android.REST.RESTfulModels.FollowUserResponse;
import com.calvira.android.REST.RESTfulModels.GetNotificationAlertResponse;
import com.calvira.android.REST.RESTfulModels.GetTopPostersResponse;
import com.calvira.android.REST.RESTfulModels.Response;

import java.net.URI;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class UserController extends BaseController {

	public UserController() {
	}

	public UserController(Context ctx) {
		super(ctx);
	}

	/**
	 * Follows user by posting a BasicRequest with the token to /users/{user}/follow, and returns
	 * true only when the decoded reply reports success.
	 */
	public boolean followUser(String token , String user){
		String followUser = BaseUrl+"/users/"+user+"/follow";
		BasicRequest req = new BasicRequest();
		req.setAccessToken( token );
		RestTemplate restTemplate = getRestTemplate();
		Response response = new Response();
		try {
			response = restTemplate.postForObject(followUser,req
					, Response.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		// After a failed call this reads the flag just set false on the pre-built Response, so
		// failures return false.
		return response.getResponse().isSuccess();
	}

	/**
	 * Returns the server's success flag. Like following, it posts to /follow; only the
	 * DeleteRequest body differs.
	 */
	public boolean unfollowUser(String token , String user){
		String followUser = BaseUrl+"/users/"+user+"/follow";
		DeleteRequest req = new DeleteRequest();
		req.setAccessToken( token );
		RestTemplate restTemplate = getRestTemplate();

		Response response = new Response();
		try {
			response = restTemplate.postForObject(followUser,req
					, Response.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response.getResponse().isSuccess();
	}

	/**
	 * Lists the followers of user; the URI, token included, is built before the template is
	 * fetched, and the same FollowUserResponse type serves followers, following and likers.
	 */
	public FollowUserResponse getFollowers(String token , String user){
		String followersUrl = BaseUrl+"/users/"+user+"/followers";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( followersUrl );
		builder.queryParam( "accessToken", token );
		URI uri = builder.build().toUri();
		RestTemplate restTemplate = getRestTemplate();
		FollowUserResponse response = new FollowUserResponse();
		try {
			response = restTemplate.getForObject(uri, FollowUserResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * Mirror of getFollowers for the users that user follows, at /following.
	 */
	public FollowUserResponse getFollowing(String token , String user){
		String followingUrl = BaseUrl+"/users/"+user+"/following";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( followingUrl );
		builder.queryParam( "accessToken", token );
		URI uri = builder.build().toUri();
		RestTemplate restTemplate = getRestTemplate();
		FollowUserResponse response = new FollowUserResponse();
		try {
			response = restTemplate.getForObject(uri, FollowUserResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;	
	}

	/**
	 * Sends a GET to the same /users/{user}/posts/{post}/like URL that PostController.postLike
	 * posts to; here the reply lists the likers as a FollowUserResponse.
	 */
	public FollowUserResponse getLikers(String token , String user, String post){
		String likersUrl = BaseUrl+"/users/"+user+"/posts/"+post+"/like";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( likersUrl );
		builder.queryParam( "accessToken", token );
		URI uri = builder.build().toUri();
		RestTemplate restTemplate = getRestTemplate();
		FollowUserResponse response = new FollowUserResponse();
		try {
			response = restTemplate.getForObject(uri, FollowUserResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;	
	}
	
	/**
	 * Hides a user from the caller's explore list; returns the server's success flag.
	 */
	public boolean hideExplore(String token , String user){
		String hideUser = BaseUrl+"/users/"+user+"/hide";
		BasicRequest req = new BasicRequest();
		req.setAccessToken( token );
		RestTemplate restTemplate = getRestTemplate();
		Response response = new Response();
		try {
			response = restTemplate.postForObject(hideUser,req
					, Response.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response.getResponse().isSuccess();
	}

	/**
	 * Searches users at BaseUrl/users/search and returns them as a GetTopPostersResponse, the type
	 * the top-poster list also uses.
	 */
	public GetTopPostersResponse search(String token, String query){
		String searchUrl = BaseUrl+"/users/search";
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( searchUrl );
		builder.queryParam( "accessToken", token );
		// Unlike the tag search, q is always added, after the token: query "bo" with token "t"
		// gives accessToken=t&q=bo.
		builder.queryParam( "q" , query);
		URI uri = builder.build().toUri();
		RestTemplate restTemplate = getRestTemplate();
		GetTopPostersResponse response = new GetTopPostersResponse();
		try {
			response = restTemplate.getForObject(uri, GetTopPostersResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;	
	}
	
}
