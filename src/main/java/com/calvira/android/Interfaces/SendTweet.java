/*
 * Retrofit declaration whose asynchronous POST sends the status text as a query parameter and
 * delivers the parsed Tweet to the callback.
 */
package com.calvira.android.Interfaces;

import com.twitter.sdk.android.core.models.Tweet;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Twitter endpoint to post a tweet.
 */
public interface SendTweet {

    @POST("/1.1/statuses/update.json")
    void tweet(@Query("status") String status,
              Callback<Tweet> cb);
}
