// Stand-in for Twitter's Fabric SDK (twitter-core) TwitterException (sign-in service, no network).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
