// Stand-in for Twitter's Fabric SDK (twitter-core) TwitterSession (sign-in service, no network).
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;

    public TwitterSession(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
