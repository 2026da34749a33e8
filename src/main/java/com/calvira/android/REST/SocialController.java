/*
 * Posts a SocialGetUsersRequest to the users/social/getusers endpoint and returns the decoded
 * SocialGetUsersResponse, clearing its success flag when any RestClientException occurs.
 */
package com.calvira.android.REST;

import android.content.Context;

import com.calvira.android.REST.RESTfulModels.SocialGetUsersRequest;
import com.calvira.android.REST.RESTfulModels.SocialGetUsersResponse;

import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class SocialController extends BaseController {
  public SocialController(Context c) {
    super(c);
  }  
  
  public SocialGetUsersResponse postGetSocialUsersRequest(SocialGetUsersRequest request) {
    // Built on each call from BaseUrl rather than held in a field like the other controllers'
    // URLs.
    String socialGetUsersUrl = BaseUrl + "/users/social/getusers";
    RestTemplate restTemplate = getRestTemplate();
    
    SocialGetUsersResponse response = new SocialGetUsersResponse();
    
    try
    {
      response = restTemplate.postForObject(socialGetUsersUrl, request, SocialGetUsersResponse.class);
    }
    catch(RestClientException ex)
    {
      response.getResponse().setSuccess(false);
    }
    checkMessages(response);
    return response;
  }

}
