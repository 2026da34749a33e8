/*
 * Calls the backend's auth and user endpoints. Each method builds a URL from BaseUrl, takes a
 * RestTemplate from BaseController, posts a model object and returns the parsed reply.
 * RestTemplate calls are synchronous, so each method blocks until the server answers or the call
 * fails. Exceptions are never thrown to the caller. Instead the method returns a freshly
 * constructed response whose inner response is marked unsuccessful, with error text that differs
 * per method. uploadPicture first blurs the chosen picture into a second file, then sends both
 * images and the token as form parts.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.enrique.stackblur.StackBlurManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.BasicRequest;
import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.ChangePassword;
import com.calvira.android.REST.RESTfulModels.ChangePasswordResponse;
import com.calvira.android.REST.RESTfulModels.ForgotPassword;
import com.calvira.android.REST.RESTfulModels.ForgotPasswordResponse;
import com.calvira.android.REST.RESTfulModels.Login;
import com.calvira.android.REST.RESTfulModels.LogoutResponse;
import com.calvira.android.REST.RESTfulModels.Register;
import com.calvira.android.REST.RESTfulModels.RegisterResponse;
import com.calvira.android.REST.RESTfulModels.Response;
import com.calvira.android.REST.RESTfulModels.Upload;
import com.calvira.android.REST.RESTfulModels.UploadData;
import com.calvira.android.REST.RESTfulModels.UploadPictureResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Authentication controller
 */
public class AuthController extends BaseController {

	/**
	 * Root of the register, login, logout, forgot/send and password endpoints below.
	 */
	final String AuthUrl = BaseUrl + "/auth";

	public AuthController() {
	}

	public AuthController(Context ctx) {
		super(ctx);
	}

	/**
	 * Register user on backend
	 * 
	 * @param registerData
	 *            data
	 * @return RegisterResponse
	 */
	public RegisterResponse RegisterUser(Register registerData) {
		String registerUrl = AuthUrl + "/register";
		RestTemplate restTemplate = getRestTemplate();

		// Fallback result: it is replaced by the server's reply on success, and the catch blocks
		// fill in its inner response on failure.
		RegisterResponse response = new RegisterResponse();
		try {
			// send request and get response
			response = restTemplate.postForObject(registerUrl, registerData, RegisterResponse.class);
		} catch (HttpClientErrorException e) {
			// A 4xx body is parsed as a generic Response so the server's own success flag and
			// error message reach the caller.
			String stringError = e.getResponseBodyAsString();
			Log.e("SpringError", stringError);
			try {
				ObjectMapper mapper = new ObjectMapper();
				Response errorResponse = mapper.readValue(stringError, Response.class);
				response.getResponse().setSuccess(errorResponse.getResponse().isSuccess());
				response.getResponse().setError(errorResponse.getResponse().getError());
			} catch (Exception ee) {
				response.getResponse().setSuccess(false);
				response.getResponse().setError("An internal error occurred");
				
			}
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
			response.getResponse().setError("An internal error occurred");
		}

		return response;
	}

	/**
	 * Login user on backend
	 * 
	 * @param loginData
	 *            user login data
	 * @return RegisterResponse
	 */
	public RegisterResponse LoginUser(Login loginData) {
		String loginUrl = AuthUrl + "/login";
		RestTemplate restTemplate = getRestTemplate();

		RegisterResponse response = new RegisterResponse();

		try {
			// Unlike RegisterUser, both catch branches below swap in a new BasicResponse with one
			// fixed message, whether the failure was a 4xx or a transport error.
			response = restTemplate.postForObject(loginUrl, loginData, RegisterResponse.class);
		} catch (HttpClientErrorException e) {
			BasicResponse basicResponse;
			basicResponse = new BasicResponse();
			basicResponse.setSuccess(false);
			basicResponse.setError("Incorrect username or password");
			response.setResponse(basicResponse);
		} catch (RestClientException e) {
			BasicResponse basicResponse;
			basicResponse = new BasicResponse();
			basicResponse.setSuccess(false);
			basicResponse.setError("Incorrect username or password");
			response.setResponse(basicResponse);
		}
		return response;
	}

	/**
	 * Logout from backend specified
	 * 
	 * @param accessToken
	 *            token to logout
	 * @return LogoutResponse
	 */
	public LogoutResponse LogoutUser(String accessToken) {
		String logoutUrl = AuthUrl + "/logout";
		RestTemplate restTemplate = getRestTemplate();

		// The access token is the only field set on the request body.
		BasicRequest request = new BasicRequest();
		request.setAccessToken(accessToken);

		LogoutResponse response = new LogoutResponse();
		try {
			response = restTemplate.postForObject(logoutUrl, request, LogoutResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError", e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}

		return response;
	}

	/**
	 * Forgot password send request to backend
	 * 
	 * @param forgotPassword
	 *            forgotPassword data
	 * @return ForgotPasswordResponse
	 */
	public ForgotPasswordResponse ForgotPassword(ForgotPassword forgotPassword) {
		String forgotPasswordUrl = AuthUrl + "/forgot/send";
		RestTemplate restTemplate = getRestTemplate();

		ForgotPasswordResponse response = new ForgotPasswordResponse();
		// On either kind of failure, the caller receives only success=false, with no message.
		try {
			response = restTemplate.postForObject(forgotPasswordUrl, forgotPassword, ForgotPasswordResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError", e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}

		return response;
	}
	
	/**
	 * Changes the password; on success the reply holds the new access token. On a 4xx the raw
	 * error body is kept in the response's error for the caller to read.
	 * 
	 * @param changePassword
	 *            token, old and new password
	 * @return ChangePasswordResponse
	 */
	public ChangePasswordResponse ChangePassword(ChangePassword changePassword) {
		String passwordUrl = AuthUrl + "/password";
		RestTemplate restTemplate = getRestTemplate();

		ChangePasswordResponse response = new ChangePasswordResponse();
		try {
			response = restTemplate.postForObject(passwordUrl, changePassword, ChangePasswordResponse.class);
		} catch (HttpClientErrorException e) {
			Log.e("SpringError", e.getResponseBodyAsString());
			response.getResponse().setSuccess(false);
			response.getResponse().setError(e.getResponseBodyAsString());
		} catch (RestClientException e) {
			// Non-4xx failures set no error text, unlike the branch above.
			response.getResponse().setSuccess(false);
		}

		return response;
	}

	/**
	 * Updates user data
	 * 
	 * @param authToken
	 *            Auth token
	 * @param UserId
	 *            user id
	 * @param uploadData
	 *            upload data
	 * @return Response
	 */
	public Response updateUserData(String authToken, String UserId, UploadData uploadData) {

		// Same /users/{UserId} URL as uploadPicture, but the body is the UploadData object itself
		// rather than form parts.
		String uploadUrl = BaseUrl + "/users/" + UserId;
		RestTemplate restTemplate = getRestTemplate();
		// Writes the token into the caller's UploadData object before sending it.
		uploadData.setAccessToken(authToken);

		Response response = new Response();

		try {

			response = restTemplate.postForObject(uploadUrl, uploadData, Response.class);

		} catch (HttpClientErrorException e) {
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}

		return response;
	}

	/**
	 * Uploads picture to backend
	 * 
	 * @param uploadData
	 *            upload data
	 * @param UserId
	 *            User id
	 * @param authToken
	 *            Auth token
	 * @param context
	 *            App context
	 * @return UploadPictureResponse
	 */
	public UploadPictureResponse uploadPicture(Upload uploadData, String UserId, String authToken, Context context) {

		String uploadUrl = BaseUrl + "/users/" + UserId;
		// The parts map built below is sent through the template from getPostRestTemplate, not
		// getRestTemplate.
		RestTemplate restTemplate = getPostRestTemplate();


		// Each key becomes one form part; the two images carry their own JPEG headers, while the
		// token goes as a plain string part.
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();

		// Decodes the image at the path from uploadData.getFile() and blurs it with a radius taken
		// from resources; returnBlurredImage reads the result.
		StackBlurManager _stackBlurManager = new StackBlurManager(BitmapFactory.decodeFile(uploadData.getFile()));
		_stackBlurManager.process(context.getResources().getInteger(R.integer.blur_radius));

		// The blurred copy always goes to "blurred.jpeg" in the app's external "crops" folder, so
		// each call replaces the previous one.
		File file = new File(context.getExternalFilesDir("crops"), "blurred.jpeg");
		try {
			if (file.exists())
				file.delete();

			file.createNewFile();
			FileOutputStream ostream = new FileOutputStream(file);
			// JPEG quality 70 on the 0 to 100 scale.
			_stackBlurManager.returnBlurredImage().compress(Bitmap.CompressFormat.JPEG, 70, ostream);
			ostream.close();
		} catch (IOException e) {
		}

		// The original file is sent unchanged as "picture" and the blurred copy as "pictureBack".
		Resource picture = new FileSystemResource(uploadData.getFile());
		Resource pictureBack = new FileSystemResource(file);
		
		//Set headers
		HttpHeaders imageHeaders = new HttpHeaders();
		imageHeaders.setContentType(MediaType.IMAGE_JPEG);

		HttpEntity<Resource> pictureBackPart = new HttpEntity<Resource>(pictureBack, imageHeaders);
		HttpEntity<Resource> picturePart = new HttpEntity<Resource>(picture, imageHeaders);

		parts.add("picture", picturePart);
		parts.add("pictureBack", pictureBackPart);
		parts.add("accessToken", authToken);

		// Fallback that the catch blocks mark unsuccessful when the post throws.
		UploadPictureResponse response = new UploadPictureResponse();

		try {

			response = restTemplate.postForObject(uploadUrl, parts, UploadPictureResponse.class);

		} catch (HttpClientErrorException e) {
			response.getResponse().setSuccess(false);
		} catch (RestClientException e) {
			response.getResponse().setSuccess(false);
		}

		return response;
	}
}
