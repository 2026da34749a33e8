/*
 * Forwards each lifecycle callback of the dialog, and each activity result, to one ShareHelper,
 * and passes this fragment to it as both host and ShareInterface.
 */
package com.calvira.android.hhbase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calvira.android.hhbase.Helpers.ShareHelper;

/**
 * Base dialog that ties ShareHelper to the dialog's lifecycle, as CalviRaFragment does.
 */
public abstract class CalviRaDialogFragment extends DialogFragment implements ShareHelper.ShareInterface {

    /**
     * Built with the instance, so the helper exists before onCreate passes it the fragment and the
     * saved state.
     */
    protected ShareHelper shareHelper = new ShareHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper gets the saved state before the base class's onCreate runs; every later
        // callback reaches it only after the base class has handled that callback.
        shareHelper.onCreate(this, this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        shareHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        shareHelper.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shareHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shareHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }
}
