/*
 * Sends feedback as a POST to the feedback endpoint through the base class's RestTemplate and
 * returns the decoded BasicResponse, clearing its success flag if the call throws; checkMessages
 * then examines the result.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.util.Log;

import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.FeedbackRequest;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class FeedbackController extends BaseController
{
  /**
   * Field initializers run after the base constructor, so this appends to BaseUrl as it is set
   * then.
   */
  String FeedbackUrl = BaseUrl + "/feedback";
  
  public FeedbackController(Context ctx)
  {
    super(ctx);
  }
  
  public BasicResponse sendFeedback(FeedbackRequest request) {
    RestTemplate restTemplate = getRestTemplate();
    BasicResponse response = new BasicResponse();
    
    try
    {
      response = restTemplate.postForObject(FeedbackUrl, request, BasicResponse.class);
    }
    catch(HttpClientErrorException ex)
    {
      Log.e("SpringError", ex.getResponseBodyAsString());
      response.getResponse().setSuccess(false);
    }
    catch(RestClientException ex)
    {
      response.getResponse().setSuccess(false);
    }
    checkMessages(response);
    return response;
  }
}
