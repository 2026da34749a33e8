// Stand-in for the Batch push SDK: it only talks to its maker's servers, so it keeps the screen it
// was started with and the intents it was handed, and sends nothing.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Batch {

    /** The activity between onStart and onStop, or null. */
    public static Activity startedActivity;
    public static final List<Intent> newIntents = Collections.synchronizedList(new ArrayList<Intent>());

    public static void onStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }

    public static void onDestroy(Activity activity) {
        onStop(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        newIntents.add(intent);
    }
}
