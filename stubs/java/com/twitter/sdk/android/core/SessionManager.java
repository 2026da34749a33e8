// Stand-in for Twitter's Fabric SDK (twitter-core) SessionManager (sign-in service, no network):
// the signed-in session, kept in memory. A login, or a test, opens one with setActiveSession.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
