// Stand-in for Twitter's Fabric SDK (twitter-core) Tweet model (sign-in service, no network).
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final long id;
    public final String text;

    public Tweet(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
