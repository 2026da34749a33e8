/*
 * Base activity that resets analytics for itself on each pause, before the platform's pause
 * handling.
 */
package com.calvira.android;

import android.app.Activity;

import com.calvira.android.hhbase.Analytics.AnalyticsHelper;

public class CalviRaBaseActivity extends Activity {

    @Override
    public void onPause() {
        AnalyticsHelper.reset(this);
        super.onPause();
    }
}
