/*
 * Shows a short banner message (success, error or warning) inside a registered view, fades it in,
 * and fades it out after a given number of milliseconds. One shared instance holds the current
 * activity, banner view and animations. onResume fills this state and onPause clears it, so
 * banners only become visible between those two calls. Views are also kept by tag in a map that
 * outlives onPause, so a caller can pick a banner by its tag. Showing posts UI work through
 * runOnUiThread, and hiding is triggered from a background Timer thread.
 */
package com.calvira.android.hhbase.Helpers;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crittercism.app.Crittercism;
import com.calvira.android.hhbase.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MessageHelper {

    private static MessageHelper instance = null;

    protected Activity context;
    protected View tsMessage;
    protected Animation animationFadeIn;
    protected Animation animationFadeOut;

    protected HashMap<String, View> viewStubMap = new HashMap<String, View>();

    /**
     * synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized MessageHelper getInstance() {

        if(instance == null) {
            instance = new MessageHelper();
        }

        return instance;

    }

    /**
     * When v is non-null, its tag must be non-null. The first view registered for a tag stays in
     * the map. The current banner is replaced even by a null v, and the animations are reloaded on
     * every call.
     */
    public void setMessageHelper(Activity ctx, View v) {


        if (v != null && !viewStubMap.containsKey(v.getTag().toString())) {
            viewStubMap.put(v.getTag().toString(), v);
        }

        tsMessage = v;
        animationFadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fadein);
        animationFadeOut = AnimationUtils.loadAnimation(ctx, R.anim.fadeout);

        context = ctx;
    }

    public void showSuccessMessage(String msg, int toastDuration, String viewTag) {

        // A non-null tag replaces the current banner with the registered view. An unknown tag
        // leaves tsMessage null, so nothing shows, and later calls without a tag find no banner
        // until the next onResume.
        if (viewTag != null) {
            tsMessage = viewStubMap.get(viewTag);
        }

        TextView msgTV = null;
        if (tsMessage != null) {
            msgTV = (TextView) tsMessage.findViewById(R.id.custom_message);
        }

        // The text and colors are set on the calling thread, unlike showWarningMessage, which
        // posts the same work through runOnUiThread.
        if (msgTV != null) {
            msgTV.setText(msg);
            msgTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_notification, 0, 0, 0);
            msgTV.setBackgroundColor(Color.parseColor("#C06AB65C"));

            showMessage(toastDuration);
        }

    }

    /**
     * Same flow as showSuccessMessage, with the error icon and color.
     */
    public void showErrorMessage(String msg, int toastDuration, String viewTag) {

        if (viewTag != null) {
            tsMessage = viewStubMap.get(viewTag);
        }

        TextView msgTV = null;
        if (tsMessage != null) {
            msgTV = (TextView) tsMessage.findViewById(R.id.custom_message);
        }

        if (msgTV != null) {
            msgTV.setText(msg);
            msgTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error_notification, 0, 0, 0);
            msgTV.setBackgroundColor(Color.parseColor("#C0DB4646"));

            showMessage(toastDuration);
        }

    }

    /**
     * The whole update is posted to the UI thread, so if context is null nothing is shown even
     * when the view was found.
     */
    public void showWarningMessage(final String msg, final int toastDuration, String viewTag) {

        if (viewTag != null) {
            tsMessage = viewStubMap.get(viewTag);
        }

        TextView msgTV = null;
        if (tsMessage != null) {
            msgTV = (TextView) tsMessage.findViewById(R.id.custom_message);
        }

        if (msgTV != null) {
            final TextView finalMsg = msgTV;
            if (context != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalMsg.setText(msg);
                        finalMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_notification, 0, 0, 0);
                        finalMsg.setBackgroundColor(Color.parseColor("#C0DFCA44"));

                        showMessage(toastDuration);
                    }
                });
            }
        }
    }

    /**
     * Captures the banner and the fade-in now, then schedules hideMessage after toastDuration ms
     * on a new daemon Timer. Each message schedules its own hide, so a 2000 ms toast starts hiding
     * 2 s after this call, whatever other messages are shown.
     */
    private void showMessage(final int toastDuration) {
        if (tsMessage != null) {
            final View finalMessage = tsMessage;
            final Animation fadeIn = animationFadeIn;
            if (context != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalMessage.setVisibility(View.VISIBLE);
                        finalMessage.startAnimation(fadeIn);

                    }
                });
            }

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    hideMessage();
                }
            };

            try {
                Timer t = new Timer(true);
                t.schedule(task, toastDuration);
            } catch (IllegalStateException e) {
                Crittercism.logHandledException(e);
                Crashlytics.log(Log.ERROR, MessageHelper.class.getSimpleName(), "IllegalStateException. e ->" + e.getMessage());
            }
        }
    }

    /**
     * Reads tsMessage and the fade-out when the timer fires, not when the message was shown. If
     * onPause has cleared context by then, nothing happens, because onPause already set the view
     * to GONE.
     */
    private void hideMessage () {
        if (context != null) {
            final View finalMessage = tsMessage;
            final Animation fadeOut = animationFadeOut;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Sets the view to GONE after the fade, so the banner stops taking
                            // layout space.
                            finalMessage.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    if (finalMessage != null) {
                        finalMessage.startAnimation(fadeOut);
                    }
                }
            });
        }
    }

    /**
     * The view is captured before the fields are nulled, so the posted runnable still hides it.
     * viewStubMap is not cleared.
     */
    public void onPause() {
        if (context != null) {
            final View finalMessage = tsMessage;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalMessage != null) {
                        finalMessage.setVisibility(View.GONE);
                    }
                }
            });
        }

        tsMessage = null;
        animationFadeIn = null;
        animationFadeOut = null;
        context = null;
    }

    /**
     * Same as setMessageHelper; it is called on every fragment resume and when the options menu is
     * created.
     */
    public void onResume(Activity ctx, View v) {
        setMessageHelper(ctx, v);
    }

}
