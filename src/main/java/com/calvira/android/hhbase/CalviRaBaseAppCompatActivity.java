/*
 * Each lifecycle callback lets AppCompatActivity run first and then forwards to ShareHelper. The
 * one exception is onDestroy, where ShareHelper goes after the base class. MessageHelper is given
 * the subclass's banner view on every resume and is paused before ShareHelper on every pause.
 */
package com.calvira.android.hhbase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.Helpers.ShareHelper;

/**
 * Base activity that ties ShareHelper and the MessageHelper singleton to the activity lifecycle,
 * as CalviRaFragment does for fragments.
 */
public abstract class CalviRaBaseAppCompatActivity extends AppCompatActivity implements ShareHelper.ShareInterface {

    /**
     * Each activity instance gets its own ShareHelper, created together with the activity.
     */
    protected ShareHelper shareHelper = new ShareHelper();

    /**
     * The view that MessageHelper shows banners in, or null for none.
     */
    public abstract View setMessageView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareHelper.onCreate(this, this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareHelper.onResume();
        // setMessageView is asked again on every resume, so a subclass can return a different view
        // each time.
        MessageHelper.getInstance().onResume(this, setMessageView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageHelper.getInstance().onPause();
        shareHelper.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shareHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareHelper.onDestroy();
    }

    /**
     * This override is public, so subclasses must call super for ShareHelper to receive results.
     * RecordActivity does this before handling its own request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }
}
