/*
 * Shows the episodes of one podcast album, which arrives under "PCTRACK", and returns the episode
 * the user picks. onCreate fills the header from the album and starts GetPCTracks. That task
 * fetches the feed through PodcastController off the main thread, then builds the list adapter and
 * registers this activity as its listener. The adapter is kept in activeAdapter so that back, up
 * and a selection can call cancel on it before leaving. A chosen episode goes back under
 * "PODCASTTRACK" with RESULT_OK, which is the key AttachSoundActivity reads.
 */
package com.calvira.android.AttachSound;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.android.Adapters.PodcastListAdapter;
import com.calvira.android.Interfaces.AttachPlayerInterface;
import com.calvira.android.Interfaces.AttachSoundListener;
import com.calvira.android.R;
import com.calvira.android.REST.ItunesAlbum;
import com.calvira.android.REST.PodcastController;
import com.calvira.android.REST.RESTfulModels.Track;
import com.calvira.android.REST.RESTfulModels.TracksResponse;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PodcastActivity extends CalviRaBaseAppCompatActivity implements AttachSoundListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_podcast);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_podcast);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			setTitle(getString(R.string.title_activity_podcast).toUpperCase());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		}

		Bundle extras = getIntent().getExtras();

		// The "PCTRACK" extra must be present, since extras and album are used without null
		// checks.
		album = (ItunesAlbum) extras.getSerializable("PCTRACK");

		//get the feed
		new GetPCTracks().execute(album.getFeedUrl());
		
	    ImageView img = (ImageView)findViewById(R.id.pc_header_row_image);
		ImageLoader loader = ImageLoader.getInstance();
	    loader.displayImage(album.getArtworkUrl100(), img);
	    
	    TextView collectionName = (TextView) findViewById(R.id.pc_collection_name);
	    collectionName.setText(album.getCollectionName());
	    
	    TextView genre = (TextView) findViewById(R.id.pc_genre);
	    genre.setText(album.getPrimaryGenreName());
	}
	
	@Override
	public void onBackPressed() {
		// activeAdapter stays null until the feed has loaded, hence the check here and in the up
		// handler.
		if(activeAdapter != null)
			activeAdapter.cancel();
		
		super.onBackPressed();
	}

	@Override
	public void activateFacebook(boolean val) {
		//not used on this screen
	}

	@Override
	public void activateTwitter(boolean val) {
		//not used on this screen
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if(activeAdapter != null)
					activeAdapter.cancel();
				
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSoundCloudClicked(TracksResponse track) {
	}

	@Override
	public void onPodcastAlbumClicked(ItunesAlbum track) {
		
	}
	
	@Override
	public void onPodcastClicked(Track track) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("PODCASTTRACK", track);

		//return the selected track to the caller
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);

		setResult(RESULT_OK, mIntent);
		// This callback comes from the adapter, and the adapter gets this activity as its listener
		// only in onPostExecute, right before activeAdapter is set, so activeAdapter is already
		// assigned here.
		activeAdapter.cancel();
		finish();
	}

	@Override
	public View setMessageView() {
		return null;
	}

	//loads the podcast episodes from the feed
	private class GetPCTracks extends AsyncTask<String, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute after the background work ends.
		 */
		ArrayList<Track> tracks;
		
		@Override
		protected String doInBackground(String... params) { //params is the url
			PodcastController pcc = new PodcastController(PodcastActivity.this);
			// Passes the album's artist name and artwork URL along with the feed URL to
			// getPodcastList. The returned string is not used; only tracks matters.
			tracks = pcc.getPodcastList(params[0], album.getArtistName(), album.getArtworkUrl100());
			Log.v("PCTRACK", "we got "+ tracks.size()+" search podcast list monkeys");
			return "";
		}

		@Override
		protected void onPostExecute(String results) {
			
			// onPostExecute already runs on the main thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {		
	                PodcastListAdapter adapter = new PodcastListAdapter(PodcastActivity.this, tracks);
	    			ListView listView = (ListView) findViewById(R.id.pc_list);  
	    			adapter.setListener(PodcastActivity.this);
	    			listView.setAdapter(adapter);
	    			activeAdapter = adapter;
	    			
	    			final TextView emptyTV = (TextView) findViewById(R.id.emptyTextView);
	    			// An empty feed shows the empty-text view instead of a blank list.
	    			if(tracks.size() == 0)
	    				emptyTV.setVisibility(View.VISIBLE);
	    			else
	    				emptyTV.setVisibility(View.GONE);
				}
			});
			

		}
	}
	
	//variables
	private ItunesAlbum album;
	/**
	 * The list adapter, kept so cancel can be called on it before the screen closes.
	 */
	private AttachPlayerInterface activeAdapter;
}
