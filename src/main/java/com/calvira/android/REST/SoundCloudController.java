/*
 * Fetches track listings from the SCUrl service as arrays of TracksResponse, authenticating with
 * the SCtoken client id in the query string. getSCTracks lists tracks and searchSCTracks adds a q
 * search term. On a caught failure both return an empty array, and an HTTP client error's body is
 * logged and parsed into a BasicResponse.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.TracksResponse;
import com.calvira.android.hhbase.Constants;

import java.net.URLEncoder;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class SoundCloudController extends BaseController
{
  final String SCtoken = Constants.SCCLIENTID;
  final String SCUrl = com.calvira.android.Constants.SOUNDCLOUDURL;
  
  public SoundCloudController(Context ctx)
  {
    super(ctx);
  }
  
  public TracksResponse[] getSCTracks() {
    String tracksUrl = SCUrl + "tracks.json?client_id=" + SCtoken;
    RestTemplate restTemplate = getRestTemplate();
    // Starting with an empty array means a caught failure below returns zero tracks rather than
    // null.
    TracksResponse[] response = new TracksResponse[0];
    
    try
    {
      response = restTemplate.getForObject(tracksUrl, TracksResponse[].class);
    }
    catch(HttpClientErrorException ex)
    {
      String error = ex.getResponseBodyAsString();
      Log.e("SpringError", error);
      BasicResponse resp;
      try {
        ObjectMapper mapper = new ObjectMapper();
        resp = mapper.readValue(error, BasicResponse.class);
      } catch (Exception e) {
      }
    }
    catch(RestClientException ex)
    {
    }
    return response;
  }
  
  public TracksResponse[] searchSCTracks(String q) {
    String query = "";
    try {
      // If encoding throws, query stays empty, so the request goes out with a blank q.
      query = URLEncoder.encode(q, "utf-8");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    String tracksUrl = SCUrl + "tracks.json?client_id=" + SCtoken + "&q="+query;
    RestTemplate restTemplate = getRestTemplate();
    TracksResponse[] response = new TracksResponse[0];
    
    try
    {
      // Passing a java.net.URI sends the string as is, so % escapes in the already-encoded term
      // are not encoded a second time, as they could be with the String overload.
      response = restTemplate.getForObject(java.net.URI.create(tracksUrl), TracksResponse[].class);
    }
    catch(HttpClientErrorException ex)
    {
      String error = ex.getResponseBodyAsString();
      Log.e("SpringError", error);
      BasicResponse resp;
      try {
        ObjectMapper mapper = new ObjectMapper();
        resp = mapper.readValue(error, BasicResponse.class);
      } catch (Exception exception) {
        Log.e("Exception", exception.getLocalizedMessage());
      }
    }
    catch(RestClientException ex)
    {
      // Other transport failures are only logged, and the empty array is returned.
      Log.e("RestClientException", ex.getLocalizedMessage());
    }
    return response;
  }
}
