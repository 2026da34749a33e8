/*
 * Keeps a PlayAllService bound while the fragment lives and lets subclasses hand it a post list to
 * play. The bind is requested once in onStart, the connection stores the service and registers
 * this fragment as its listener, and onDestroy unbinds it. Until the connection arrives,
 * startPlayAllService does nothing.
 */
package com.calvira.android.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.PostAdapter;
import com.calvira.android.Services.PlayAllService;
import com.calvira.android.hhbase.Fragments.CalviRaFragment;
import com.calvira.android.hhbase.GlobalState;

public class PlayableFragment extends CalviRaFragment implements PlayAllService.PlayAllServiceComunicationInterface {
	//Play all vars
	private boolean isServiceBound = false;
	private Intent playAllIntent = null;
	private PlayAllService playAllService;
	private boolean firstTime = true;

	/**
	 * On connect, stores the service and registers this fragment for its callbacks; on disconnect,
	 * only the bound flag is cleared.
	 */
	private ServiceConnection connection = new ServiceConnection(){
	    public void onServiceConnected(ComponentName className, IBinder binder) {
	    	PlayAllService.LocalBinder b = (PlayAllService.LocalBinder) binder;
	        playAllService = b.getService();
			playAllService.setListener(PlayableFragment.this);
	    	isServiceBound = true;
	    }

	    public void onServiceDisconnected(ComponentName className) {
	    	isServiceBound = false;
	    }
	};

	@Override
	public void onStart() {
		super.onStart();
		// A non-null intent means a bind was already requested, so later onStart calls do not bind
		// again.
		if(playAllIntent == null){
		   playAllIntent = new Intent(getActivity(), PlayAllService.class);
	       getActivity().bindService(playAllIntent, connection, Context.BIND_AUTO_CREATE);
		}
	}

    @Override
    public void onDestroy() {
    	// Unbinds only while the connection reports the service as bound.
    	if(isServiceBound) {
    		getActivity().unbindService(connection);
    		isServiceBound = false;
    	}
		super.onDestroy();
    }

    public void setPlayAllService(int position, boolean playAllButton) {
    }

	public void startPlayAllService(PostAdapter adapter, PullToRefreshListView list, int starPosition, GlobalState.ScreenName screenName, boolean playAllButton) {
		// Calls made before the service connects are dropped.
		if(playAllService != null) {
    	   playAllService.config(adapter, list, starPosition, getActivity(), this, screenName, playAllButton);
		}
	}

    
    public PlayAllService getPlayAllService() {
    	return playAllService;
    }


	@Override
	public View findTSMessageView() {
		return null;
	}

	@Override
	public void activateFacebook(boolean active) {}

	@Override
	public void activateTwitter(boolean active) {}

	@Override
	public void playAllCompleted() {}


	@Override
	public void downloadMorePosts() {
		// A request for more posts only marks the first playback as over.
		this.setFirstTime(false);
	}


	public boolean isFirstTime() {
		return firstTime;
	}


	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}
}
