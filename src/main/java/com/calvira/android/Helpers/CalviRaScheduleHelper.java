/*
 * Keeps one shared instance, created on the first getInstance call, that holds a Goro bound to an
 * activity and an integer counter.
 */
package com.calvira.android.Helpers;

import android.app.Activity;

import com.stanfy.enroscar.goro.BoundGoro;
import com.stanfy.enroscar.goro.Goro;

public class CalviRaScheduleHelper {

    private static CalviRaScheduleHelper instance = null;
    public int counter;
    public BoundGoro goro;

    private CalviRaScheduleHelper() {}

    public static CalviRaScheduleHelper getInstance() {
        if (instance == null) {
            instance = new CalviRaScheduleHelper();
        }
        return instance;
    }

    /**
     * Must run before getGoro returns anything but null; each call rebinds to the given activity
     * and resets the counter to 1.
     */
    public void init(Activity activity) {
        goro = Goro.bindWith(activity);
        counter = 1;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public BoundGoro getGoro() {
        return goro;
    }
}
