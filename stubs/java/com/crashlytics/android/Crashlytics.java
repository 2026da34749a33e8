// Stand-in for Crashlytics: it only talks to its maker's servers, so it writes each message to the
// log and keeps it in logs, and sends nothing.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {

    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        logs.add(tag + ": " + msg);
    }
}
