/*
 * Binds one Post to the views of a single explore-list row and then keeps those views in step with
 * the post's playback state. The holder registers itself as the post's PostListener, so the post's
 * callbacks redraw the play button, spinner, attachment icons and seek bar. config must run before
 * those callbacks have any effect, because each callback does nothing until config has stored an
 * activity. Every redraw is posted through runOnUiThread, so the callbacks may arrive on any
 * thread.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.BasePost;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.Track;
import com.calvira.android.hhbase.Helpers.DateHelper;
import com.calvira.android.hhbase.Widgets.CalviRaPlayerSeekBar;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

/**
 * Holds the row's view references between bindings, so one holder can be reused for different
 * posts by calling config again.
 */
public class HeysHolder implements BasePost.PostListener {
	ImageView postImage;
	CircularImageView userImage;
	CalviRaTextView userName, fullName,postTime;
	ImageView verifiedIcon;
	ImageButton playButton;
	ProgressBar progressPlay;
	CalviRaPlayerSeekBar seekBar;
	public ExploreHeysAdapter adapter;
	public ImageLoader imageLoader;
	public Post post;
	ImageView podcastIcon;
	ImageView soundcloudIcon;
	CalviRaTextView trackArtist, trackName;
	/**
	 * Starting value for the seek bar's main progress in config, before playingTimeChange
	 * overwrites it with the post's real playing time.
	 */
	public int progress = 0;
	/**
	 * Stays null until config runs, and each callback skips its update while it is null.
	 */
	public Activity activity;
 
	
	/**
	 * Looks up each child view once, so that config and the callbacks never search the layout
	 * again.
	 */
	public HeysHolder(View view){
		postImage = (ImageView) view.findViewById(R.id.post_image);
		userImage = (CircularImageView) view.findViewById(R.id.user_image);
		userName = (CalviRaTextView) view.findViewById(R.id.post_username);
		fullName = (CalviRaTextView) view.findViewById(R.id.post_name);
		postTime = (CalviRaTextView) view.findViewById(R.id.post_time);
		verifiedIcon = (ImageView) view.findViewById(R.id.verified_icon);
		playButton = (ImageButton) view.findViewById(R.id.play_button);
		progressPlay = (ProgressBar) view.findViewById(R.id.play_progress);
		seekBar = (CalviRaPlayerSeekBar) view.findViewById(R.id.seekBar);
		podcastIcon =  (ImageView) view.findViewById(R.id.podcast_icon);
		soundcloudIcon =  (ImageView) view.findViewById(R.id.sound_icon);
		trackArtist =  (CalviRaTextView) view.findViewById(R.id.track_artist);
		trackName =  (CalviRaTextView) view.findViewById(R.id.track_title);
		
	}
	
	/**
	 * Rebinds every view from the given post; the row position is captured by the play button's
	 * click listener, so a reused holder must be configured again with its new position.
	 */
	public void config(final Context ctx,Activity activity, final Post post, final ExploreHeysAdapter adapter,final int position){
		this.imageLoader = ImageLoader.getInstance();
		this.activity = activity;
		this.post = post;
		this.adapter = adapter;
		imageLoader.displayImage(post.getImageBackUrl(), postImage);
		imageLoader.displayImage(post.getImageUrl(), userImage);
		userName.setText(post.getUsername());
		// The full name is shown only when both parts are non-null; a post with just a first name
		// gets an empty label.
		String name = "";
		if(post.getFirstName()!=null && post.getLastName()!=null){
			name = post.getFirstName();
			name = name+" ";
			name = name+post.getLastName();
		}
		fullName.setText(name);
		
		
		if ( post.isVerified()){
			verifiedIcon.setVisibility(View.VISIBLE);
		}else{
			verifiedIcon.setVisibility(View.GONE);
		}
		
		
		// Each config replaces the listener, so a click always plays the position from the latest
		// binding.
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("HEYS","position "+position);
				adapter.playPost(position);
			}
		});
		progressPlay.setVisibility(View.GONE);
		
		// The seek bar only displays progress here and cannot be dragged or focused.
		seekBar.setEnabled(false);
		seekBar.setFocusable(false);
		seekBar.setFocusableInTouchMode(false);
		seekBar.setMainProgress(progress);
		String date;
		// Posts with an attached track show the track's artist and title instead of the timestamp;
		// the type match is case-insensitive, and any type other than "soundcloud" gets the
		// podcast icon.
		if(post.getAttach()!=null){
			
			
			postTime.setVisibility(View.GONE);
			
			Track track = post.getAttach();
			if(track.getType().equalsIgnoreCase("soundcloud")){
				soundcloudIcon.setVisibility(View.VISIBLE);
				podcastIcon.setVisibility(View.GONE);
			}else{
				soundcloudIcon.setVisibility(View.GONE);
				podcastIcon.setVisibility(View.VISIBLE);
			}
			trackArtist.setText(track.getArtist());
			trackName.setText(track.getTitle());
			trackArtist.setVisibility(View.VISIBLE);
			trackName.setVisibility(View.VISIBLE);
		}else{
			soundcloudIcon.setVisibility(View.GONE);
			podcastIcon.setVisibility(View.GONE);
			trackArtist.setVisibility(View.GONE);
			trackName.setVisibility(View.GONE);
			// The relative time ends in a unit letter, which is split off and passed to a
			// localized format, for example "5m" becomes "5" in the minutes string. The checks are
			// case-sensitive, so "m" (minutes) and "M" (months) stay distinct. If no letter
			// matches, postTime keeps the text it already had.
			date = DateHelper.getSimpleTimeSinceUnixTimestamp(post.getTimeStamp());
			if(date.contains("s")){
				date = date.split("s")[0];
				postTime.setText(ctx.getString(R.string.post_time_seconds,date));	
			}else if(date.contains("m")){
				date = date.split("m")[0];
				postTime.setText(ctx.getString(R.string.post_time_minutes,date));	
			}else if(date.contains("h")){
				date = date.split("h")[0];
				postTime.setText(ctx.getString(R.string.post_time_hours,date));
			}else if(date.contains("d")){
				date = date.split("d")[0];
				postTime.setText(ctx.getString(R.string.post_time_days,date));
			}else if(date.contains("M")){
				date = date.split("M")[0];
				postTime.setText(ctx.getString(R.string.post_time_months,date));
			}else if(date.contains("y")){
				date = date.split("y")[0];
				postTime.setText(ctx.getString(R.string.post_time_years,date));
			}
			postTime.setVisibility(View.VISIBLE);
		}
		
		// Registering and then calling both callbacks at once draws the current playback state
		// without waiting for the next event.
		this.post.setOnChangePostListener(this);
		playingTimeChange();
		playingStateChange();
	
	}
	

	@Override
	public void playingTimeChange() {
		
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					seekBar.setMainProgress(post.getCurrentPlayingTime());
						
					
					
				}
			});
		}
		
		
	}
		
	
	/**
	 * Picks a single state in priority order: downloading, playing, attachment loading, attachment
	 * playing, then idle.
	 */
	@Override
	public void playingStateChange() {
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
			public void run() {
				
				// While downloading, the spinner replaces the play button; both icons are hidden
				// and then shown again only for the types "soundcloud" or "podcast".
				if(post.isDownloading()){
					progressPlay.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
					soundcloudIcon.setVisibility(View.GONE);
					podcastIcon.setVisibility(View.GONE);
					
					if(post!=null&&post.getAttach()!=null&&post.getAttach().getType().equalsIgnoreCase("soundcloud")){
						soundcloudIcon.setImageResource(R.drawable.attachment_icon_soundcloud);
						soundcloudIcon.setVisibility(View.VISIBLE);
						podcastIcon.setVisibility(View.GONE);
					}else if (post!=null&&post.getAttach()!=null&&post.getAttach().getType().equalsIgnoreCase("podcast")){
						
						podcastIcon.setImageResource(R.drawable.attachment_icon_podcast);
						soundcloudIcon.setVisibility(View.GONE);
						podcastIcon.setVisibility(View.VISIBLE);
					}
				}else if (post.isPlaying()){
					seekBar.setMax(post.getDuration());
					progressPlay.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					playButton.setImageResource(R.drawable.post_button_pause);
					
				}else if (post.isScLoading()){
					progressPlay.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
					// Fills the main progress to the maximum while the attachment loads.
					seekBar.setMainProgress(seekBar.getMax());
					
				}else if (post.isScPlaying()){
					// For attachment playback, the bar's range becomes the track duration and the
					// main progress is reset to zero; playingTimeSCChange then moves the secondary
					// progress.
					seekBar.setMax(post.getAttach().getDuration());
					seekBar.setMainProgress(0);
					progressPlay.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					playButton.setImageResource(R.drawable.post_button_pause);
					
				}else{
					// Idle state: shows the play icon and clears both progress layers.
					progressPlay.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
					playButton.setImageResource(R.drawable.post_button_play);
					
					seekBar.setMainProgress(0);
					seekBar.setSecondaryProgress(0);
					
					if(post!=null&&post.getAttach()!=null&&post.getAttach().getType().equalsIgnoreCase("soundcloud")){
						soundcloudIcon.setImageResource(R.drawable.attachment_icon_soundcloud);
						soundcloudIcon.setVisibility(View.VISIBLE);
						podcastIcon.setVisibility(View.GONE);
					}else if (post!=null&&post.getAttach()!=null&&post.getAttach().getType().equalsIgnoreCase("podcast")){
						
						podcastIcon.setImageResource(R.drawable.attachment_icon_podcast);
						soundcloudIcon.setVisibility(View.GONE);
						podcastIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		}
	}

	/**
	 * Moves the secondary progress to the attachment's current playing time.
	 */
	@Override
	public void playingTimeSCChange() {
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
			public void run() {
				
					seekBar.setSecondaryProgress(post.getCurrentAttachPlayingTime());
				
				
			}
		});
		}
		
	}
}
