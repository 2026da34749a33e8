/*
 * Reads notifications and alerts from the backend and registers the device's push token. The GET
 * calls build their query with UriComponentsBuilder and pass the access token as a query
 * parameter. The push registration and alert clearing are POSTs that carry the token in the body.
 * Exceptions are caught: the readers return a fallback response marked unsuccessful, and the two
 * void methods report nothing back to the caller.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.util.Log;

import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.DeleteRequest;
import com.calvira.android.REST.RESTfulModels.GetNotificationAlertResponse;
import com.calvira.android.REST.RESTfulModels.PnRequest;
import com.calvira.android.REST.RESTfulModels.RequestNotificationsResponse;

import java.net.URI;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class NotificationController extends BaseController {

	/**
	 * Root for the notification list; the alert calls append "/alerts".
	 */
	String NotificationUrl = BaseUrl + "/notifications";

	public NotificationController() {
	}

	public NotificationController(Context ctx) {
		super(ctx);
	}

	/**
	 * A page of notifications. Optional parameters are sent only when non-null; any non-null
	 * newer sends newer=true.
	 */
	public RequestNotificationsResponse getNotifications(String limit, String itemOrderId, String newer, String authToken) {

		// Parameters are appended in call order; with limit "20", itemOrderId null and newer
		// non-null, the query is ?limit=20&newer=true&accessToken=…
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(NotificationUrl);

		if (limit != null) {
			builder.queryParam("limit", limit);
		}
		if (itemOrderId != null) {
			builder.queryParam("itemOrderId", itemOrderId);
		}
		if (newer != null) {
			builder.queryParam("newer", "true");
		}
		builder.queryParam("accessToken", authToken);
		URI uri = builder.build().toUri();

		RestTemplate restTemplate = getRestTemplate();

		// Fallback result whose inner response is marked unsuccessful if the GET throws.
		RequestNotificationsResponse response = new RequestNotificationsResponse();

		try {

			response = restTemplate.getForObject(uri, RequestNotificationsResponse.class);

		} catch (HttpClientErrorException e) {

			Log.e("SpringError", e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {

			response.getResponse().setSuccess(false);
		}

		return response;
	}

	/**
	 * Sends only the token plus readonly=true, with no paging parameters.
	 */
	public RequestNotificationsResponse getNotifications(String authToken) {

		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(NotificationUrl);

		RestTemplate restTemplate = getRestTemplate();

		builder.queryParam("accessToken", authToken);
		builder.queryParam("readonly", true);
		URI uri = builder.build().toUri();

		RequestNotificationsResponse response = new RequestNotificationsResponse();

		try {

			response = restTemplate.getForObject(uri, RequestNotificationsResponse.class);

		} catch (HttpClientErrorException e) {

			Log.e("SpringError", e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {

			response.getResponse().setSuccess(false);
		}

		return response;


	}

	/**
	 * Registers id of push notification on backend
	 * 
	 * @param authToken
	 *            auth token
	 * @param pnRegistrationId
	 *            push notification id
	 */
	public void registerGCM(String authToken, String pnRegistrationId) {

		// Lives under /users rather than the notifications root; the platform field is always
		// "android".
		String pnUrl = BaseUrl + "/users/pn";
		RestTemplate restTemplate = getRestTemplate();

		PnRequest request = new PnRequest();

		request.setAccessToken(authToken);
		request.setPlatform("android");
		request.setToken(pnRegistrationId);

		BasicResponse response = new BasicResponse();

		try {

			response = restTemplate.postForObject(pnUrl, request, BasicResponse.class);

		} catch (HttpClientErrorException e) {

			response.setSuccess(false);
		} catch (RestClientException e) {
			response.setSuccess(false);
		}

	}
	
	/**
	 * Get notification alert from server
	 * 
	 * @param authToken
	 *            auth token
	 * @return GetNotificationAlertResponse from server
	 */	
	public GetNotificationAlertResponse getNotificationAlerts(String authToken) {

		// GET of the alert summary, with the token as the only query parameter.
		String getNotificationAlertUrl = NotificationUrl + "/alerts";

		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(getNotificationAlertUrl);

		builder.queryParam("accessToken", authToken);
		URI uri = builder.build().toUri();

		RestTemplate restTemplate = getRestTemplate();

		GetNotificationAlertResponse response = new GetNotificationAlertResponse();

		try {

			response = restTemplate.getForObject(uri, GetNotificationAlertResponse.class);

		} catch (HttpClientErrorException e) {

			Log.e("SpringError", e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {

			response.getResponse().setSuccess(false);
		}

		return response;
	}
	
	/**
	 * Delete notification alert from server
	 * 
	 * @param authToken
	 *            auth token
	 */
	public void deleteNotificationAlerts(String authToken) {

		// Alerts are cleared by POSTing a DeleteRequest to the same /alerts path that
		// getNotificationAlerts reads.
		String deleteNotificationAlertUrl = NotificationUrl + "/alerts";
		RestTemplate restTemplate = getRestTemplate();

		DeleteRequest request = new DeleteRequest();
		request.setAccessToken(authToken);

		BasicResponse response = new BasicResponse();

		try {

			response = restTemplate.postForObject(deleteNotificationAlertUrl, request, BasicResponse.class);

		} catch (HttpClientErrorException e) {

		} catch (RestClientException e) {

		}

	}

}
