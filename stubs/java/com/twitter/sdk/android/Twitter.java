// Stand-in for Twitter's Fabric SDK (twitter-core) Twitter kit (sign-in service, no network): it
// holds the session manager; a login, or a test, opens a session with setActiveSession.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
