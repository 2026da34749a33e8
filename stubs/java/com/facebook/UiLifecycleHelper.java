// Stand-in for the Facebook Android SDK 3 UiLifecycleHelper (sign-in service, no network): it
// makes the active session if there is none and hands the screen's callback to it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;
    private Session session;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        onResume();
    }

    public void onResume() {
        Session current = Session.getOrCreateActiveSession();
        if (current != session) {
            onDestroy();
            session = current;
        }
        if (callback != null && !session.callbacks.contains(callback)) {
            session.callbacks.add(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (session != null) {
            session.callbacks.remove(callback);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
