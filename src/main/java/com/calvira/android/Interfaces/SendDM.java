/*
 * Retrofit interface that posts a direct message, sending screen name and text as query parameters
 * and returning the raw response.
 */
package com.calvira.android.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SendDM {

    @POST("/1.1/direct_messages/new.json")
    void send(@Query("screen_name") String screenName,
              @Query("text") String text,
              Callback<Response> respListener);

}
