// Stand-in for the Facebook Android SDK 3 WebDialog (sign-in service, no network): an app request
// is kept in requests and answered on the main looper, with a request id when the session is open.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /** The parameters of each app request the app sent. */
    public static final List<Bundle> requests = Collections.synchronizedList(new ArrayList<Bundle>());

    private final Session session;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * No dialog window appears because super.show() is never called, unlike the SDK's web dialog.
     * The answer is posted at once, and the request id is the 1-based count of requests so far,
     * for example "3" for the third.
     */
    @Override
    public void show() {
        final Bundle values = new Bundle();
        final FacebookException error;
        if (session != null && session.isOpened()) {
            requests.add(new Bundle(parameters));
            values.putString("request", String.valueOf(requests.size()));
            error = null;
        } else {
            error = new FacebookException("No open session");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(error == null ? values : null, error);
                }
            }
        });
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters, listener);
        }
    }
}
