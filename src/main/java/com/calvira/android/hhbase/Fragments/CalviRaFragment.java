/*
 * Base fragment that forwards its lifecycle to its own ShareHelper and to the shared
 * MessageHelper. On resume it binds MessageHelper to the activity and to the banner view that a
 * subclass returns from findTSMessageView. On pause it clears that binding again. Subclasses
 * supply the banner view and may override onTypeSearch.
 */
package com.calvira.android.hhbase.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.Helpers.ShareHelper;

public abstract class CalviRaFragment extends Fragment implements ShareHelper.ShareInterface {


    protected ShareHelper shareHelper = new ShareHelper();

    /**
     * Returns the banner view; the view needs a non-null tag, because MessageHelper keys its map
     * by tag.
     */
    public abstract View findTSMessageView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // shareHelper.onCreate runs before super.onCreate, so the helper is set up with the saved
        // state before the fragment itself is created.
        shareHelper.onCreate(this, this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        shareHelper.onResume();
        // Rebinds the shared MessageHelper to this screen on every resume, because onPause cleared
        // it.
        MessageHelper.getInstance().onResume(getActivity(), findTSMessageView());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared MessageHelper, so banner messages shown while paused do not become
        // visible.
        MessageHelper.getInstance().onPause();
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // Rebinds MessageHelper once the menu exists; any NullPointerException from rebinding
            // is printed and ignored.
            MessageHelper.getInstance().onResume(getActivity(), findTSMessageView());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default does nothing; subclasses that use type search override it.
     */
    public void onTypeSearch(boolean isSearching, String searchQuery) {
        //No implementaion
        //Overwrite if you are using TypeSearch
    }

}
