/*
 * FragmentActivity base that resets analytics for itself on every pause, ahead of platform pause
 * handling.
 */
package com.calvira.android;

import android.support.v4.app.FragmentActivity;

import com.calvira.android.hhbase.Analytics.AnalyticsHelper;

public class CalviRaBaseFragmentActivity extends FragmentActivity {

	@Override
    public void onPause() {
		AnalyticsHelper.reset(this);
        super.onPause();
    }
}
