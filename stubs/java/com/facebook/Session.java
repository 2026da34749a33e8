// Stand-in for the Facebook Android SDK 3 Session (sign-in service, no network): a session opens
// locally, through openActiveSession or a LoginButton click, and tells its callbacks on the main looper.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }
    }

    private static Session active;

    private volatile SessionState state = SessionState.CREATED;
    private final List<String> permissions = new CopyOnWriteArrayList<String>();
    final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();

    public static synchronized Session getActiveSession() {
        return active;
    }

    static synchronized Session getOrCreateActiveSession() {
        if (active == null) {
            active = new Session();
        }
        return active;
    }

    /**
     * Opens the active session with the given permissions, as a finished Facebook login does.
     * A test, or the login button, calls it.
     */
    public static Session openActiveSession(List<String> permissions) {
        Session session = getOrCreateActiveSession();
        session.grant(permissions, SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        grant(request.permissions, SessionState.OPENED_TOKEN_UPDATED);
    }

    private void grant(List<String> granted, SessionState newState) {
        for (String p : granted) {
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, null);
                }
            });
        }
    }
}
