package com.calvira.android.REST;

import android.content.Context;

import com.calvira.android.Constants;
import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.Messages;
import com.calvira.android.hhbase.UserData.UserData;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Base of the controllers: the backend's base URL, read from Constants.BASEURL when the
 * controller is built, and the RestTemplates the calls use.
 */
public class BaseController {

	protected String BaseUrl = Constants.BASEURL;

	protected Context ctx;

	public BaseController() {
	}

	public BaseController(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * A template that sends and reads JSON. 4xx and 5xx replies throw.
	 */
	protected RestTemplate getRestTemplate() {
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		return restTemplate;
	}

	/**
	 * A new template that sends multipart forms and reads JSON. The form converter comes first,
	 * since the JSON one would also take the form.
	 */
	protected RestTemplate getPostRestTemplate() {
		RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
		return restTemplate;
	}

	/**
	 * Stores the flags the server sends in response.messages in the user's data, where the
	 * screens read them. Does nothing without a context or messages.
	 */
	protected void checkMessages(BasicResponse response) {
		Messages messages = response.getResponse().getMessages();
		if (ctx == null || messages == null) {
			return;
		}
		UserData userData = new UserData(ctx);
		userData.setShowInvite(messages.isShowInvite());
		userData.setShowRecord(messages.isShowRecord());
		userData.setShowConfirmNewsletter(messages.isShowConfirmNewsletter());
		if (messages.getHideAttachPlay() != null) {
			userData.setHideAttachPlay(isTrue(messages.getHideAttachPlay()));
		}
		if (messages.getHideAttachRec() != null) {
			userData.setHideAttachRec(isTrue(messages.getHideAttachRec()));
		}
	}

	private static boolean isTrue(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}
}
