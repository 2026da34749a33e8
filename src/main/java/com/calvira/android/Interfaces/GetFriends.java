/*
 * Retrofit interface for an asynchronous GET of a user's friends list, with page size and entity
 * flag, delivering the raw response to the callback.
 */
package com.calvira.android.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetFriends {

    @GET("/1.1/friends/list.json")
    void list(@Query("user_id") long userId,
              @Query("count") long count,
              @Query("include_entities") Boolean includeEntities,
              Callback<Response> cb);

}
