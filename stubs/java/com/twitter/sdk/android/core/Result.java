// Stand-in for Twitter's Fabric SDK (twitter-core) Result (sign-in service, no network).
package com.twitter.sdk.android.core;

import retrofit.client.Response;

public class Result<T> {

    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
