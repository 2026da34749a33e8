/*
 * Binds one conversation reply row to a Post and keeps the row's play controls in step with that
 * post's playback state. The adapter creates one holder per inflated row and calls config each
 * time the row shows a post. config fills the avatar, name, age and attachment row and registers
 * the holder as the post's listener. It then applies the current time and state at once. The three
 * playback methods route their view changes through the activity's runOnUiThread, so they do
 * nothing until config has set the activity.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.BasePost;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.Track;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.Helpers.DateHelper;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaPlayerSeekBar;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ConversationHolder implements BasePost.PostListener {
	
	// *********************************************************************************************
    // * Instance vars
    // *********************************************************************************************

	public ImageLoader imageLoader;
	/**
	 * The post most recently bound by config; the runnables read it when they run, so the row
	 * follows whichever post is bound at that moment.
	 */
	public Post post;
	public PostAdapter adapter;
	/**
	 * Null until the first config, and while it is null the three playback methods return without
	 * touching any view.
	 */
	public Activity activity;
	
	public  CircularImageView userImage;
	public  CalviRaTextView userUsername;
	public  CalviRaTextView postTime;
	public  CalviRaPlayerSeekBar seekBarReply;
	public   ImageButton playButton;
	public  CircularProgressBar playProgress;
	public int progress = 0;
	public LinearLayout row_attach;
	public ImageView sound_icon;
	public ImageView podcast_icon;
	public CalviRaTextView track_title;
	public CalviRaTextView track_artist;
	
	public GlobalState.MessageScreenName messageScreenName;
	
	
	// *********************************************************************************************
    // * Constructors
    // *********************************************************************************************
	
	public ConversationHolder(View view, GlobalState.MessageScreenName messageScreenName) {
		// Each child view is looked up once and reused whenever the row is recycled; the inflated
		// layout has to contain all of these ids.
		userImage = (CircularImageView) view.findViewById(R.id.userImage);
		userUsername = (CalviRaTextView) view.findViewById(R.id.userUsername);
		postTime = (CalviRaTextView) view.findViewById(R.id.postTime);
		playButton = (ImageButton) view.findViewById(R.id.playButton);
		playProgress = (CircularProgressBar) view.findViewById(R.id.playProgress);
		seekBarReply = (CalviRaPlayerSeekBar) view.findViewById(R.id.seekBarReply);
		row_attach = (LinearLayout) view.findViewById(R.id.row_attach);
		sound_icon = (ImageView) view.findViewById(R.id.sound_icon);
		podcast_icon = (ImageView) view.findViewById(R.id.podcast_icon);
		track_artist = (CalviRaTextView) view.findViewById(R.id.track_artist);
		track_title = (CalviRaTextView) view.findViewById(R.id.track_title);
		this.messageScreenName = messageScreenName;
	}

	// *********************************************************************************************
    // * Public methods
    // *********************************************************************************************

	public void config(Post post, Context context, Activity ctx, UserData data, PostAdapter adapter, View mainView, final int position) {

		this.imageLoader = ImageLoader.getInstance();
		this.adapter = adapter;
		this.activity = ctx;

		this.post = post;
		this.post.setUsedPostId(post.getPostId());
		// Registers this holder on the post as its BasePost.PostListener; a recycled holder is
		// registered again on each new post it is bound to.
		this.post.setOnChangePostListener(this);

		imageLoader.displayImage(post.getImageUrl(), userImage);
		userUsername.setText(post.getUsername());

		// A new listener replaces the old one on each config, so a click passes the position
		// captured for the current binding to the adapter's playPost.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("RESP", "position " + position);
				ConversationHolder.this.adapter.playPost(position);
			}
		});
		
		// Resets the progress views before the state is applied, because a recycled row may still
		// show another post's progress; the seek bar is made display-only, so touches cannot move
		// it.
		playProgress.setVisibility(View.GONE);
		seekBarReply.setEnabled(false);
		seekBarReply.setFocusable(false);
		seekBarReply.setFocusableInTouchMode(false);
		seekBarReply.setMainProgress(progress);
		
		// The helper's short age string ends in a unit letter. The branches test s, m, h, d, M, y
		// in that order and split on the matched letter to keep the number before it: "3h" has no
		// s or m, matches h, splits to ["3"] and shows the hours string with 3. The test is
		// case-sensitive, which keeps m (minutes) apart from M (months). If no letter matches,
		// postTime keeps its previous text.
		String date = DateHelper.getSimpleTimeSinceUnixTimestamp(post.getTimeStamp());
		if (date.contains("s")) {
			String[] dates = date.split("s");
			postTime.setText(context.getString(R.string.post_time_seconds, dates[0]));
		} else if (date.contains("m")) {
			String[] dates = date.split("m");
			postTime.setText(context.getString(R.string.post_time_minutes, dates[0]));
		} else if (date.contains("h")) {
			String[] dates = date.split("h");
			postTime.setText(context.getString(R.string.post_time_hours, dates[0]));
		} else if (date.contains("d")) {
			String[] dates = date.split("d");
			postTime.setText(context.getString(R.string.post_time_days, dates[0]));
		} else if (date.contains("M")) {
			String[] dates = date.split("M");
			postTime.setText(context.getString(R.string.post_time_months, dates[0]));
		} else if (date.contains("y")) {
			String[] dates = date.split("y");
			postTime.setText(context.getString(R.string.post_time_years, dates[0]));
		}
		
		// If the post has an attach, configure the layout for attach
		if (post.getAttach() != null) {
			row_attach.setVisibility(View.VISIBLE);
			Track track = post.getAttach();
			if (track.getType().equalsIgnoreCase("soundcloud")) {
				sound_icon.setVisibility(View.VISIBLE);
				podcast_icon.setVisibility(View.GONE);
			}else{
				sound_icon.setVisibility(View.GONE);
				podcast_icon.setVisibility(View.VISIBLE);
			}
			track_artist.setText(track.getArtist());
			track_title.setText(track.getTitle());
			track_artist.setVisibility(View.VISIBLE);
			track_title.setVisibility(View.VISIBLE);		
		} else {
			row_attach.setVisibility(View.GONE);
			sound_icon.setVisibility(View.GONE);
			podcast_icon.setVisibility(View.GONE);
			track_artist.setVisibility(View.GONE);
			track_title.setVisibility(View.GONE);
		}

		playingTimeChange();
		playingStateChange();		
	}

	/**
	 * Copies the post's playing time into the main progress; runOnUiThread lets this be called
	 * from any thread.
	 */
	public void playingTimeChange(){
		if(activity!=null){
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					seekBarReply.setMainProgress(post.getCurrentPlayingTime());				
				}			
			});
		}			
	}
	/**
	 * Same pattern, but the attachment's playing time goes into the secondary progress.
	 */
	public void playingTimeSCChange(){
		if(activity!=null){
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				    seekBarReply.setSecondaryProgress(post.getCurrentAttachPlayingTime());				
				}			
			});
		}			
	}
	/**
	 * The post's flags are checked in priority order: downloading, then playing, then attachment
	 * loading, then attachment playing, then idle. A post that reports both downloading and
	 * playing therefore shows the spinner.
	 */
	public void playingStateChange(){
		if(activity!=null){
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					//Check if the post is from sc/podcast
					if(post.isDownloading()){
						playProgress.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.INVISIBLE);
						sound_icon.setVisibility(View.GONE);
						podcast_icon.setVisibility(View.GONE);
						if(post!=null && post.getAttach()!=null && post.getAttach().getType().equalsIgnoreCase("soundcloud") ){
							sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud_solid);
							sound_icon.setVisibility(View.VISIBLE);
							podcast_icon.setVisibility(View.GONE);
						}else if(post!=null && post.getAttach()!=null && post.getAttach().getType().equalsIgnoreCase("podcast") ){
							podcast_icon.setImageResource(R.drawable.attachment_icon_podcast_solid);
							sound_icon.setVisibility(View.GONE);
							podcast_icon.setVisibility(View.VISIBLE);
						}
					}else if(post.isPlaying()){
						
						seekBarReply.setMax(post.getDuration());
						playProgress.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
						playButton.setImageResource(R.drawable.post_card_stop);
					
					} else if(post.isScLoading()) {
						
						playProgress.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.INVISIBLE);
						// Filling the main bar to its max marks the post's own audio as finished
						// while the attachment loads.
						seekBarReply.setMainProgress(seekBarReply.getMax());
						
					} else if(post.isScPlaying()){
						// The range switches to the attachment's duration and the main bar
						// restarts at 0; the active icon marks the type that is playing.
						seekBarReply.setMax(post.getAttach().getDuration());
						seekBarReply.setMainProgress(0);
						playProgress.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
						playButton.setImageResource(R.drawable.post_card_stop);
						if(post!=null && post.getAttach()!=null && post.getAttach().getType().equalsIgnoreCase("soundcloud") ){
							sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud_active);
							sound_icon.setVisibility(View.VISIBLE);
							podcast_icon.setVisibility(View.GONE);
						}else if(post!=null && post.getAttach()!=null &&  post.getAttach().getType().equalsIgnoreCase("podcast") ){
							podcast_icon.setImageResource(R.drawable.attachment_icon_podcast_active);
							sound_icon.setVisibility(View.GONE);
							podcast_icon.setVisibility(View.VISIBLE);
						}
					}else{
						// Idle look: play icon, both progress values cleared and the solid
						// attachment icon restored.
						playProgress.setVisibility(View.GONE);
						playButton.setVisibility(View.VISIBLE);
						playButton.setImageResource(R.drawable.post_card_play);
				    
						seekBarReply.setMainProgress(0);
						seekBarReply.setSecondaryProgress(0);
						if(post!=null && post.getAttach()!=null &&  post.getAttach().getType().equalsIgnoreCase("soundcloud") ){
							sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud_solid);
							sound_icon.setVisibility(View.VISIBLE);
							podcast_icon.setVisibility(View.GONE);
						}else if(post!=null && post.getAttach()!=null &&  post.getAttach().getType().equalsIgnoreCase("podcast") ){
							podcast_icon.setImageResource(R.drawable.attachment_icon_podcast_solid);
							sound_icon.setVisibility(View.GONE);
							podcast_icon.setVisibility(View.VISIBLE);
						}
					}				
				}			
			});
		}			
	}

}
