/*
 * Extends the Twitter SDK API client with accessors for four service interfaces. Each accessor
 * gets its interface from getService, so calls made through it use the TwitterSession passed to
 * the constructor.
 */
package com.calvira.android;

import com.calvira.android.Interfaces.GetFollowers;
import com.calvira.android.Interfaces.GetFriends;
import com.calvira.android.Interfaces.SendDM;
import com.calvira.android.Interfaces.SendTweet;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterApi extends TwitterApiClient {
    public TwitterApi(TwitterSession session) {
        super(session);
    }

    public GetFriends getFriends() {
        return getService(GetFriends.class);
    }

    public GetFollowers getFollowers() {
        return getService(GetFollowers.class);
    }

    public SendDM sendDM(){
        return getService(SendDM.class);
    }

    public SendTweet getTweet(){
        return getService(SendTweet.class);
    }
}
