/*
 * Client calls for tags: a tag search and a paged list of the posts under one tag, both sent as
 * GET requests with the access token as a query parameter. As in the other controllers, a failed
 * RestTemplate call is not rethrown; it comes back as a fresh response with its success flag set
 * false.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.util.Log;

import com.calvira.android.REST.RESTfulModels.ExploreResponse;
import com.calvira.android.REST.RESTfulModels.TagSearchResponse;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class TagsController extends BaseController {

	public TagsController() {
	}

	public TagsController(Context ctx) {
		super(ctx);
	}

	/**
	 * Searches tags at BaseUrl/tags/search; a null query omits q, so the request carries only the
	 * token, as in accessToken=t.
	 */
	public ExploreResponse getExploreTags(String token , String query) {
		
		String queryUrl = BaseUrl + "/tags/search";
		RestTemplate restTemplate = getRestTemplate();
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString( queryUrl );
		if(query != null){
			builder.queryParam("q", query);
		}
		builder.queryParam("accessToken", token);
		
		ExploreResponse response = new ExploreResponse();
		try{
			response = restTemplate.getForObject( builder.build().toUri() , ExploreResponse.class);
		}catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

	/**
	 * The tags matching query, from the same search as getExploreTags.
	 */
	public ExploreResponse search(String token, String query) {
		return getExploreTags(token, query);
	}

	/**
	 * Pages the posts under tag with the same optional limit, itemOrderId and newer rules as the
	 * post feeds; for tag "music" the path is BaseUrl/tags/music/posts.
	 */
	public TagSearchResponse getTaggedPosts(String tag , String limit, String itemOrderId, String newer,
			String token) {
		String getFeedUrl = BaseUrl+"/tags/"+tag+"/posts";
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
		TagSearchResponse response = new TagSearchResponse();
		try {
			response = restTemplate.getForObject(builder.build().toUri(),
					TagSearchResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError" , e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}
		return response;
	}

}
