/*
 * Reads and writes settings at BaseUrl + "/settings" through the base class's RestTemplate.
 * getSettings sends a GET with the access token as a query parameter, and setSettings POSTs a
 * SettingsRequest. Each returns a response model whose success flag is cleared when the call
 * throws a RestClientException, and each passes the result to checkMessages before returning.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.util.Log;

import com.calvira.android.REST.RESTfulModels.SettingDataResponse;
import com.calvira.android.REST.RESTfulModels.SettingResponse;
import com.calvira.android.REST.RESTfulModels.SettingsRequest;

import java.net.URI;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class SettingController extends BaseController
{
  String SettingUrl = BaseUrl + "/settings";
  
  public SettingController(Context ctx)
  {
    super(ctx);
  }
  
  public SettingResponse getSettings(String token) {
    UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(SettingUrl);
    // For the token abc this gives BaseUrl/settings?accessToken=abc without any hand-built query
    // string.
    builder.queryParam("accessToken", token);
    URI url = builder.build().toUri();

    RestTemplate restTemplate = getRestTemplate();
    
    SettingResponse response = new SettingResponse();
    
    try
    {
      response = restTemplate.getForObject(url, SettingResponse.class);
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

  public SettingDataResponse setSettings(SettingsRequest request) {
    RestTemplate restTemplate = getRestTemplate();

    SettingDataResponse response = new SettingDataResponse();
    
    try
    {
      response = restTemplate.postForObject(SettingUrl, request, SettingDataResponse.class);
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
