/*
 * Callback fired after an upload succeeds, given the activity and whether the flow came from
 * search.
 */
package com.calvira.android.Interfaces;

import android.support.v4.app.FragmentActivity;

public interface CalviRaRemoveRecord {
    public void onHeyUploadSuccess(boolean isComingFromSearch, FragmentActivity activity);
}
