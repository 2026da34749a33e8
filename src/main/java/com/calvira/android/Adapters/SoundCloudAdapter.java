/*
 * Lists SoundCloud tracks and streams one at a time when a row is tapped, while the row's attach
 * button hands the track to a listener. A tap stops any current stream through cancelPlayer and,
 * for a different track, calls createPlayer, which makes a new MediaPlayer and a Player task that
 * prepares and starts it off the UI thread. The fields mediaPlayer, player, currentTrack and the
 * views of the last started row are shared by the row clicks, the task, its completion listener
 * and UI runnables. cancelPlayer and the task's start step lock the adapter so a released player
 * is never started.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.android.Interfaces.AttachPlayerInterface;
import com.calvira.android.Interfaces.AttachSoundListener;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.TracksResponse;
import com.calvira.android.hhbase.Constants;
import com.calvira.android.hhbase.Helpers.DateHelper;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SoundCloudAdapter extends ArrayAdapter<TracksResponse> implements AttachPlayerInterface{
	
	MediaPlayer mp = new MediaPlayer();
	/**
	 * Play-count view of the row whose track was last started; stopping or completion shows it
	 * again.
	 */
	TextView currentPlay= null; 
	/**
	 * Status view of that same row, hidden whenever currentPlay is shown again.
	 */
	TextView currentPlayStatus;
	/**
	 * Player for the track now loading or playing, or null when none; a Player task copies it when
	 * constructed, so it must be assigned first.
	 */
	private MediaPlayer mediaPlayer=null;

	/**
	 * Track last started, compared by reference in getView so that only its row shows the play
	 * status.
	 */
	TracksResponse currentTrack;
	AttachSoundListener listener;
	/**
	 * Status view of the last tapped row, whose text switches between loading and playing.
	 */
	TextView playText;
	private Player player = null;
	Activity activity;

	public SoundCloudAdapter(Activity ctx, ArrayList<TracksResponse> tracks) {
		super(ctx, 0, tracks);
		this.activity = ctx;
	}


	@Override
	public void cancel(){
		cancelPlayer();
	}


	public void setListener(AttachSoundListener listener){
		this.listener = listener;
	}

	/**
	 * Reuses convertView when given. A null item hides every track view and shows only the message
	 * view; a real item does the reverse, then fills in title, user, duration, plays and image and
	 * wires both click handlers.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TracksResponse track = getItem(position);

		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.sc_list_item , parent, false);
		}

		
		if (track!=null) {
			// The view may have been a null item's, which hid the track views and showed the message.
			convertView.findViewById(R.id.message_textView).setVisibility(View.GONE);
			for (int id : new int[] { R.id.sc_title, R.id.sc_username, R.id.sc_length, R.id.sc_row_image, R.id.sd_attach_button }) {
				convertView.findViewById(id).setVisibility(View.VISIBLE);
			}
			
			// Sound Titulo
			TextView tv = (TextView)convertView.findViewById(R.id.sc_title);
			tv.setText(track.getTitle());
			//Sound UserName
			TextView userName = (TextView)convertView.findViewById(R.id.sc_username);
			userName.setText(track.username());
			
			
			//Sound Length 
			String duration =DateHelper.millisecondsToString(track.getDuration());
			TextView dur = (TextView)convertView.findViewById(R.id.sc_length);
			dur.setText(duration);
			
			// Sound PlayCount Formated
			int playCount = track.getPlayback_count(); 
			String displayPlayCount;
			// Counts above five use the default locale's grouping, e.g. 12345 shows as "12,345" in
			// an English locale; five or fewer show the new-sound text.
			if (playCount>5){
				 displayPlayCount = NumberFormat.getNumberInstance(Locale.getDefault()).format(playCount);
			}else{
				displayPlayCount = getContext().getString(R.string.sc_new_sound);
			}
			final TextView playsTV = (TextView)convertView.findViewById(R.id.sc_play_count);
			playsTV.setText(displayPlayCount);
			
			//sound image 
			final ImageView trackIV = (ImageView)convertView.findViewById(R.id.sc_row_image);
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (track.imgurl().startsWith("https:")){
				imageLoader.displayImage(track.imgurl().replace("https:", "http:"), trackIV);
			}else{
				imageLoader.displayImage(track.imgurl(), trackIV);
			}
			
			//Current Playing 
			final TextView playStatus = (TextView)convertView.findViewById(R.id.sc_play_status);
			
			// The playing track's row swaps its play count for the status view; any other row,
			// including recycled ones, shows the count.
			if (currentTrack != track ){
				playsTV.setVisibility(View.VISIBLE);
				playStatus.setVisibility(View.GONE);
			}else{
				playsTV.setVisibility(View.GONE);
				playStatus.setVisibility(View.VISIBLE);
			}
			

			//Player attach 
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {



					String url =com.calvira.android.Constants.SOUNDCLOUDURL+"tracks/"+track.getId()+"/stream?client_id="+Constants.SCCLIENTID;
					Log.d("SOUNDCLOUD", "playing SC "+track.getTitle());
					playText = playStatus;
					
					// With a player present, the tap stops it first; a tap on the playing track's
					// row therefore just stops it, while another row starts its own track.
					if (mediaPlayer !=null){
						// if  mediaplayer not null;
						cancelPlayer();
						if (currentTrack != track) {
							createPlayer(track, url, playsTV, playStatus);
						}
					}else{
						// With no player, cancelPlayer still cancels any task and resets the last
						// row's views before the new track starts.
						cancelPlayer();
						createPlayer(track, url, playsTV, playStatus);
						
					}
				}
			});
			
			ImageButton imBtn = (ImageButton)convertView.findViewById(R.id.sd_attach_button);
			imBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener!= null){
						listener.onSoundCloudClicked(track);
					}


				}
			});
		}else{
			// Sound Titulo
			TextView tv = (TextView)convertView.findViewById(R.id.sc_title);
			tv.setVisibility(View.GONE);
			//Sound UserName
			TextView userName = (TextView)convertView.findViewById(R.id.sc_username);
			userName.setVisibility(View.GONE);
			//Sound Length 
			TextView dur = (TextView)convertView.findViewById(R.id.sc_length);
			dur.setVisibility(View.GONE);
			final TextView playsTV = (TextView)convertView.findViewById(R.id.sc_play_count);
			playsTV.setVisibility(View.GONE);
			//sound image 
			final ImageView trackIV = (ImageView)convertView.findViewById(R.id.sc_row_image);
			trackIV.setVisibility(View.GONE);
			ImageButton imBtn = (ImageButton)convertView.findViewById(R.id.sd_attach_button);
			imBtn.setVisibility(View.GONE);

			final TextView playStatus = (TextView)convertView.findViewById(R.id.sc_play_status);
			playStatus.setVisibility(View.GONE);
			
			CalviRaTextView message = (CalviRaTextView)convertView.findViewById(R.id.message_textView);
			message.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Stops and releases the current player, cancels its preparing task, and on the UI thread puts
	 * the last started row back to showing its play count. If no player exists, nothing is stopped
	 * or released. Release and cancel are one synchronized step, so the task starts no released player.
	 */
	public synchronized void cancelPlayer(){
		
		if (mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer= null;
		if (player != null) {
			player.cancel(true);
		}
		//clean UI 
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (currentPlay!=null){
					currentPlayStatus.setVisibility(View.GONE);
					currentPlay.setVisibility(View.VISIBLE);
					
					playText.setText(R.string.sc_play_load);
				}

			}
		});
		

	}
	
	/**
	 * Sets currentTrack and a fresh mediaPlayer before constructing Player, whose field copies
	 * mediaPlayer at construction. The row's views are recorded and switched to status on the UI
	 * thread.
	 */
	private void createPlayer(final TracksResponse track, final String url, final TextView playsTV, final TextView playStatus) {

		currentTrack = track;
		mediaPlayer = new MediaPlayer();
		player = new Player();
		player.execute(url);

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				currentPlay = playsTV;
				currentPlayStatus=playStatus;
				
				playsTV.setVisibility(View.GONE);
				playStatus.setVisibility(View.VISIBLE);
			}
		});

	}
	

	
	/**
	 * Prepares and starts one stream in the background using the player captured when it was
	 * created. Returns true once preparation has run, or false when cancelled beforehand or on any
	 * exception.
	 */
	class Player extends AsyncTask<String, Void, Boolean> {
		// The player createPlayer made for this task; a later tap replaces the field, not this.
		private final MediaPlayer preparing = mediaPlayer;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean prepared = false;
			try {

				
				preparing.setDataSource(params[0]);

				preparing.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer completedPlayer) {
						
						// On completion the shared player is stopped, reset and cleared, and the
						// row goes back to its count with no current track, so the next tap starts
						// playback afresh.
						mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer = null;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (currentPlay!=null){
									currentPlayStatus.setVisibility(View.GONE);
									currentPlay.setVisibility(View.VISIBLE);
								}
								currentTrack = null;
								currentPlay =null;
							}
						});

					}
				});
				
				if (isCancelled()){
					// stops if user cancel requested
					prepared = false;
				}else{
					
					preparing.prepare();

					// cancelPlayer on the UI thread releases this player and cancels this task in
					// one synchronized step, so the task is checked again under the same lock.
					synchronized (SoundCloudAdapter.this) {
						if (!isCancelled()){
							preparing.start();
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									playText.setText(R.string.sc_play_status);
								}
							});
						}
					}
					// Stays true even if cancelled under the lock; a cancelled AsyncTask gets
					// onCancelled rather than onPostExecute in any case.
					prepared = true;
				}
			} catch (IllegalArgumentException e) {
				Log.d("IllegarArgument", e.getMessage());
				// Any failure in setting the source, preparing or starting returns false, so
				// onPostExecute releases the player.
				prepared = false;
				e.printStackTrace();
			} catch (SecurityException e) {
				Log.d("SecurityException", e.getMessage());
				 prepared = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.d("IllegalStateException", "IllegalStateException");
				prepared = false;
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("IOException", e.getMessage());
				prepared = false;
				e.printStackTrace();
			}

			return prepared;
		}

		// A stream that failed to load is released and its row shows the play count again, as after a stop.
		@Override
		protected void onPostExecute(Boolean prepared) {
			if (!prepared) {
				cancelPlayer();
				currentTrack = null;
			}
		}
		

	
	}
}
