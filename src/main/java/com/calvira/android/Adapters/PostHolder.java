/*
 * Binds one feed row for an audio post to its views and keeps the row in step with playback. The
 * adapter calls config on each bind. config detaches the previous post's callbacks and, for a
 * repost, swaps to the original post. It then fills texts, counts, images and the waveform or
 * plain seek bar, and wires every button. It ends by calling playingTimeChange and
 * playingStateChange itself, so the row matches the post's current state at once. After that the
 * post calls back through BasePost.PostListener and CalviRaPlayCommunicationInterface, and each
 * callback posts its view changes to the UI thread of the activity saved by config.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calvira.android.FeedActivity;
import com.calvira.android.FollowActivity;
import com.calvira.android.Fragments.ReportDialogFragment;
import com.calvira.android.Fragments.TextFragment;
import com.calvira.android.Interfaces.CalviRaPlayCommunicationInterface;
import com.calvira.android.MovementMethods.CalviRaLinkMovementMethod;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.BasePost;
import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.RecordActivity;
import com.calvira.android.Widgets.CalviRaWaveSeekBar;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.Helpers.DateHelper;
import com.calvira.android.hhbase.Helpers.MessageHelper;
import com.calvira.android.hhbase.Helpers.Utils;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaPlayerSeekBar;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance per row view. The adapter reuses it for whatever post the row shows next, so the
 * fields below describe only the post last passed to config.
 */
public class PostHolder implements BasePost.PostListener, CalviRaPlayCommunicationInterface {

    /**
     * Post that drives the playback display and receives callbacks. For a repost, processRePost
     * sets it to the reposted original, not the post passed to config.
     */
    public BasePost currentPost;
    /**
     * True when the bound post wraps another one. playingStateChange then keeps the reply buttons
     * hidden and leaves the comment button alone.
     */
    public boolean isRepost;
    /**
     * Passed as a string to TextFragment for reposts and to the delete success message.
     */
    public GlobalState.MessageScreenName messageScreenName;
    public PostAdapter adapter;
    /**
     * Stays null until the first config, so every playback callback before that does nothing.
     */
    public Activity activity;
    public ImageLoader imageLoader;
    /**
     * Like state the like button treats as current on the next tap. It is set from the post at
     * bind and flipped by each tap, and it decides whether a tap adds or removes one.
     */
    public boolean lastLikeState;
    /**
     * Highest waveform position seen by onUpdatePlayingProgress. It drops back to 0 only when the
     * post starts downloading, and it belongs to the holder, not the post.
     */
    public int progress = 0;
    /**
     * Raw waveform string of the current post, or null. Whether it is null decides between waveBar
     * and seekBar everywhere below.
     */
    public String waveForm = null;

    public ImageView user_image, post_image, microphone_icon, hearts_icon, podcast_icon, sound_icon, music_note, verified_icon;
    public CalviRaTextView post_username, post_time, name;
    public CalviRaTextView scArtist, scTitle, post_message, hearts, replies, replyText, rePostText, replyExtended;
    public ImageButton play_button, like, rePost, more, comment, reply;
    public ProgressBar playProgress;
    public CalviRaPlayerSeekBar seekBar;
    public CalviRaWaveSeekBar waveBar;
    public RelativeLayout row_repost, row_reply;

    /**
     * Looks up every view once so later binds reuse them. messageScreenName is the only value
     * fixed for the holder's whole life.
     */
    public PostHolder(View row, GlobalState.MessageScreenName messageScreenName) {
        user_image = (ImageView) row.findViewById(R.id.user_image);
        post_username = (CalviRaTextView) row.findViewById(R.id.post_username);
        name = (CalviRaTextView) row.findViewById(R.id.post_name);
        post_time = (CalviRaTextView) row.findViewById(R.id.post_time);
        play_button = (ImageButton) row.findViewById(R.id.play_button);
        playProgress = (ProgressBar) row.findViewById(R.id.play_progress);
        seekBar = (CalviRaPlayerSeekBar) row.findViewById(R.id.seekBar);
        waveBar = (CalviRaWaveSeekBar)row.findViewById(R.id.seekBarWave);
        music_note = (ImageView) row.findViewById(R.id.music_note);
        scArtist = (CalviRaTextView) row.findViewById(R.id.track_artist);
        scTitle = (CalviRaTextView) row.findViewById(R.id.track_title);
        sound_icon = (ImageView) row.findViewById(R.id.sound_icon);
        podcast_icon = (ImageView) row.findViewById(R.id.podcast_icon);
        post_message = (CalviRaTextView) row.findViewById(R.id.post_message);
        like = (ImageButton) row.findViewById(R.id.post_like_button);
        rePost = (ImageButton) row.findViewById(R.id.post_repost_button);
        more = (ImageButton) row.findViewById(R.id.post_more_button);
        comment = (ImageButton) row.findViewById(R.id.post_comment_button);
        hearts_icon = (ImageView) row.findViewById(R.id.hearts_icon);
        hearts = (CalviRaTextView) row.findViewById(R.id.hearts);
        microphone_icon = (ImageView) row.findViewById(R.id.microphone_icon);
        replies = (CalviRaTextView) row.findViewById(R.id.replies);
        replyText = (CalviRaTextView) row.findViewById(R.id.reply_text);
        rePostText = (CalviRaTextView) row.findViewById(R.id.repost_text);
        row_repost = (RelativeLayout) row.findViewById(R.id.row_repost);
        row_reply = (RelativeLayout) row.findViewById(R.id.row_reply);
        post_image = (ImageView) row.findViewById(R.id.post_image);
        reply = (ImageButton) row.findViewById(R.id.post_comment_extended_button);
        replyExtended = (CalviRaTextView) row.findViewById(R.id.reply_text_button);
        verified_icon = (ImageView) row.findViewById(R.id.verified_icon);

        this.messageScreenName = messageScreenName;
    }

    /**
     * Binds post to this row. post is the item as listed and keeps driving likes, the reply count,
     * delete and reply recording, while currentPost and basePost may be its repost original.
     * position is captured by the play handler and the delete animation, so it must be this bind's
     * adapter position.
     */
    public void config(final Post post, final Context context, final Activity ctx,
                      final UserData data, final PostAdapter postAdapter, final View row, final int position) {
        imageLoader = ImageLoader.getInstance();
        adapter = postAdapter;
        activity = ctx;
        // Holders are recycled across rows, so the previous post must stop calling back into this
        // holder before a new one is bound. Otherwise playback events of a post no longer shown
        // here would redraw this row. A post already bound to another holder keeps that one.
        if(currentPost != null && currentPost.getOnPlay() == this) {
            currentPost.setOnChangePostListener(null);
            currentPost.setOnPlay(null);
        }
        currentPost = post;
        // usedPostId records the listed post's id. processRePost copies it onto the original, so
        // the original carries the listed entry's id.
        currentPost.setUsedPostId(currentPost.getPostId());
        // Every optional part is reset first, because a recycled row may still show the previous
        // post's repost banner, reply banner or attachment. Later steps re-show only what applies.
        row_repost.setVisibility(View.GONE);
        row_reply.setVisibility(View.GONE);
        music_note.setVisibility(View.GONE);
        scArtist.setVisibility(View.GONE);
        scTitle.setVisibility(View.GONE);
        sound_icon.setVisibility(View.GONE);
        podcast_icon.setVisibility(View.GONE);
        post_message.setVisibility(View.INVISIBLE);
        // Must run before anything reads currentPost. For a repost it replaces currentPost with
        // the original, so the waveform, listeners, avatar and texts below describe that original.
        processRePost(post);
        processReply(post);
        waveForm = currentPost.getWaveForm();
        // Final copy for the click handlers. It keeps this bind's post even after a later bind
        // changes currentPost.
        final BasePost basePost = currentPost;
        // Registered only after the old post was detached; from here on, that post's callbacks
        // redraw this row.
        currentPost.setOnChangePostListener(this);
        currentPost.setOnPlay(this);


        View.OnClickListener clickGoProfile = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackEvent(ctx, EventFactory.postTextPressedEvent(ctx), "usernameText");
                // Opens the feed of basePost's author, which for a repost is the original author.
                // Starting an activity from a Context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(context, FeedActivity.class);
                intent.putExtra("user", basePost.getUsername());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };

        // The background image gets corners rounded with radius 8 and is cached in memory. The
        // avatar below uses the loader's default options.
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8)).cacheInMemory(true).build();
        imageLoader.displayImage(basePost.getImageBackUrl(), post_image, options);
        // The placeholder is set first, so a recycled row doesn't show the previous avatar while
        // the new one loads.
        user_image.setImageResource(R.drawable.profile);
        imageLoader.displayImage(basePost.getImageUrl(), user_image);
        user_image.setOnClickListener(clickGoProfile);


        // Only digit characters count, each becoming a bar height from 0 to 9; every other
        // character is skipped. The array and the bar's max use the full string length, so slots
        // after the last digit stay 0. Example: "3,7,1" gives elements [3,7,1,0,0] and max 5.
        if (waveForm != null) {
            int[] waveInt = new int[waveForm.length()];
            int count = 0;
            for (int i = 0; i < waveForm.length(); i++) {
                if (Character.isDigit(waveForm.charAt(i))) {
                    waveInt[count] = Character.getNumericValue(waveForm.charAt(i));
                    count++;
                }
            }
            // A waveform replaces the plain seek bar; without one, the plain bar shows instead.
            seekBar.setVisibility(View.GONE);
            waveBar.setVisibility(View.VISIBLE);
            waveBar.setMax(waveForm.length());
            waveBar.setElementsOnBar(waveInt);
            // progress is the holder's last waveform position from onUpdatePlayingProgress,
            // applied again on this bind.
            waveBar.setProgress(progress);
            waveBar.setDefaultColor(activity.getResources().getColor(R.color.wave_color));
            waveBar.setProgressColor(activity.getResources().getColor(R.color.text_white));
        } else {
            waveBar.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
        }

        // The plain seek bar only shows the position. It never takes touch or focus.
        seekBar.setEnabled(false);
        seekBar.setFocusable(false);
        seekBar.setFocusableInTouchMode(false);

        seekBar.setMainProgress(progress);
        String nameValue = "";
        // Shows the first name alone, or first and last name joined by a space. A last name
        // without a first name is not shown, and an empty result hides the name view.
        if (basePost.getFirstName() != null && basePost.getFirstName().length() > 0) {
            nameValue = basePost.getFirstName();
            if (basePost.getLastName() != null && basePost.getLastName().length() > 0) {
                nameValue += " " + basePost.getLastName();
            }
        }
        name.setText(nameValue);
        if (nameValue.length() > 0) {
            name.setVisibility(View.VISIBLE);
        } else {
            name.setVisibility(View.GONE);
        }

        if (basePost.isVerified()) {
            verified_icon.setVisibility(View.VISIBLE);
        }
        else {
            verified_icon.setVisibility(View.GONE);
        }

        post_username.setText(basePost.getUsername());
        post_username.setOnClickListener(clickGoProfile);

        // The time-since string is split on the first unit letter found, testing s, m, h, d, M and
        // y in that order, and the part before it fills the matching string resource. Example:
        // "5m" holds no s but does hold m, so it splits to "5" and uses post_time_minutes. The
        // test is case-sensitive, so m and M are different units.
        String strDate = DateHelper.getSimpleTimeSinceUnixTimestamp(basePost.getTimeStamp());
        if (strDate.contains("s")) {
            String[] dates = strDate.split("s");
            post_time.setText(activity.getString(R.string.post_time_seconds, dates[0]));
        } else if (strDate.contains("m")) {
            String[] dates = strDate.split("m");
            post_time.setText(activity.getString(R.string.post_time_minutes, dates[0]));
        } else if (strDate.contains("h")) {
            String[] dates = strDate.split("h");
            post_time.setText(activity.getString(R.string.post_time_hours, dates[0]));
        } else if (strDate.contains("d")) {
            String[] dates = strDate.split("d");
            post_time.setText(activity.getString(R.string.post_time_days, dates[0]));
        } else if (strDate.contains("M")) {
            String[] dates = strDate.split("M");
            post_time.setText(activity.getString(R.string.post_time_months, dates[0]));
        } else if (strDate.contains("y")) {
            String[] dates = strDate.split("y");
            post_time.setText(activity.getString(R.string.post_time_years, dates[0]));
        }

        String replyNumber = null;
        String heartNumber = null;

        // Counts are abbreviated only when they are positive; a null value afterwards means zero.
        if (post.getNumReplies() > 0) {
            replyNumber = Utils.getAbreviatedNumber(post.getNumReplies());
        }

        if (post.getNumLikes() > 0) {
            heartNumber = Utils.getAbreviatedNumber(post.getNumLikes());
        }

        // With zero likes, the count and icon are hidden but "0" is still written into hearts,
        // because the like handler reads its count back from this text.
        if (heartNumber != null) {
            hearts.setText(activity.getString(R.string.post_likes, heartNumber));
            hearts.setVisibility(View.VISIBLE);

            hearts_icon.setVisibility(View.VISIBLE);
        } else {
            hearts.setText(activity.getString(R.string.post_likes, "0"));
            hearts.setVisibility(View.GONE);

            hearts_icon.setVisibility(View.GONE);
        }

        View.OnClickListener clickGoLikes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The liker list is keyed by basePost, which is the original for a repost, but it
                // receives the listed post's like count.
                final Intent intent = new Intent(ctx, FollowActivity.class);
                intent.putExtra("post", basePost.getPostId());
                intent.putExtra("username", basePost.getUsername());
                intent.putExtra("method", FollowActivity.IntFromFollowType(FollowActivity.FollowType.LIKES));
                intent.putExtra("users", post.getNumLikes());
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctx.startActivity(intent);
                    }
                });
            }
        };
        hearts.setOnClickListener(clickGoLikes);
        hearts_icon.setOnClickListener(clickGoLikes);



        // The like icon and lastLikeState both start from the post's own flag.
        like.setImageResource(post.isYouLike() ? R.drawable.post_button_liked : R.drawable.post_button_like);
        lastLikeState = post.isYouLike();
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post's flag flips at once. The server call below runs without being awaited,
                // and its result is never read.
                post.setYouLike(!post.isYouLike());

                // The current count is the text before the first space in hearts. Any token that
                // doesn't parse as an int counts as 0 through stringToInt.
                String[] heartsData = hearts.getText().toString().split(" ");
                int heartsNum = stringToInt(heartsData[0]);

                like.setImageResource(post.isYouLike() ? R.drawable.post_button_liked : R.drawable.post_button_like);
                // lastLikeState picks the branch, not the post flag that was just flipped. true
                // means this tap unlikes and subtracts one; false means it likes and adds one.
                // Example: a shown count of 3 with lastLikeState true gives 2.
                if (lastLikeState) {

                    int newNum = heartsNum - 1;


                    // At 0 or below, the count is hidden but "0" stays as its text for the next
                    // tap to read.
                    if (newNum <= 0) {
                        hearts.setText(activity.getString(R.string.post_likes, "0"));
                        hearts.setVisibility(View.GONE);
                        hearts_icon.setVisibility(View.GONE);
                    } else {
                        hearts.setText(activity.getString(R.string.post_likes, String.valueOf(newNum)));
                        hearts.setVisibility(View.VISIBLE);
                        hearts_icon.setVisibility(View.VISIBLE);
                    }
                    lastLikeState = false;
                    // getNumLikes is the count from bind time and is not updated here. A post
                    // bound with no likes therefore stays hidden after an unlike.
                    if(post.getNumLikes() == 0) {
                        hearts.setVisibility(View.GONE);
                        hearts_icon.setVisibility(View.GONE);
                    }

                    // Analytics and the unlike request run off the UI thread. The access token
                    // comes from the UserData passed to config.
                    AsyncTask task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... username) {

                            AnalyticsHelper.trackEvent(ctx, EventFactory.postButtonPressedEvent(ctx), "unlikeButton");
                            final PostController postController = new PostController(context);
                            postController.postUnlike(post.getUsername(), post.getPostId(),  data.getAccessToken());
                            return null;
                        }
                    };
                    task.execute();
                } else {

                    // Liking always shows the count, so a post at 0 (text "0") shows 1.
                    int newNum = heartsNum + 1;
                    hearts.setText(activity.getString(R.string.post_likes, String.valueOf(newNum)));
                    hearts.setVisibility(View.VISIBLE);

                    hearts_icon.setVisibility(View.VISIBLE);

                    lastLikeState = true;

                    AsyncTask task = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... username) {
                            AnalyticsHelper.trackEvent(ctx, EventFactory.postButtonPressedEvent(ctx), "likeButton");
                            final PostController postController = new PostController(context);
                            postController.postLike(post.getUsername(), post.getPostId(),  data.getAccessToken());
                            return null;
                        }
                    };
                    task.execute();
                }
            }
        });

        // The shown reply count is the abbreviated count parsed back and reduced by one, and it
        // shows only when above 0. Example: 3 replies shows 2, and 1 reply hides it. A count that
        // doesn't parse gives 0, then -1, and is hidden.
        if (replyNumber != null) {
            int replyNum = stringToInt(replyNumber);
            replyNum--;
            if (replyNum > 0) {
                replies.setText(activity.getString(R.string.reply_likes, String.valueOf(replyNum)));
                replies.setVisibility(View.VISIBLE);
                microphone_icon.setVisibility(View.VISIBLE);
            } else {
                replies.setVisibility(View.GONE);
                microphone_icon.setVisibility(View.GONE);
            }
            
        } else {
            replies.setVisibility(View.GONE);
            microphone_icon.setVisibility(View.GONE);
        }

        // Opens the conversation of currentPost as read at click time, which for a repost is the
        // original.
        replies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ctx, FeedActivity.class);
                intent.putExtra("conversation", currentPost.getPostId());
                intent.putExtra("conversationUser", currentPost.getUsername());
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctx.startActivity(intent);
                    }
                });
            }
        });

        play_button.setVisibility(View.VISIBLE);
        playProgress.setVisibility(View.VISIBLE);
        // Playback is started by the adapter using the position captured at this bind. The post
        // reports back through the listeners registered above.
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.playPost(position);
            }
        });

        View.OnClickListener clickReply = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackEvent(ctx, EventFactory.postButtonPressedEvent(ctx), "replyButton");
                // Recording a reply targets the listed post. replyedFrom is added only when that
                // post is itself a reply.
                Intent intent = new Intent(context, RecordActivity.class);
                intent.putExtra("isReply", true);
                intent.putExtra("replyExist", false);
                intent.putExtra("username", post.getUsername());
                intent.putExtra("postId", post.getPostId());
                intent.putExtra("description", post.getDescription());
                if (post.getReplyTo() != null) {
                    intent.putExtra("replyedFrom", post.getReplyTo().getUsername());
                }
                ctx.startActivity(intent);
            }
        };

        // The compact comment button and the extended reply button share one handler;
        // playingStateChange decides which one is visible.
        comment.setOnClickListener(clickReply);
        reply.setOnClickListener(clickReply);

        rePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.trackEvent(ctx, EventFactory.postButtonPressedEvent(ctx), "repostButton");
                // Reposting passes the original's text, id and author. context must be a
                // FragmentActivity, or the cast throws ClassCastException.
                TextFragment f = TextFragment.newInstance(basePost.getDescription(), true, basePost.getPostId(), basePost.getUsername(), messageScreenName.toString());
                f.show(((FragmentActivity)context).getSupportFragmentManager(), "Dialog");
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                CharSequence[] seq;
                // The post's owner gets Delete in slot 0 and anyone else gets Report. Share is
                // slot 1 in both cases, and the item handler depends on this order.
                if (post.getUsername().equals(data.getUsername())) {
                    seq = new CharSequence[]{context.getString(R.string.post_delete), context.getString(R.string.post_share)};
                } else {
                    seq = new CharSequence[]{context.getString(R.string.post_report), context.getString(R.string.post_share)};
                }
                builder.setItems(seq, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Ownership is checked again by username to tell Report from Delete,
                            // since both sit in slot 0.
                            if (!post.getUsername().equals(data.getUsername())) {
                                AnalyticsHelper.trackEvent(ctx, EventFactory.postButtonPressedEvent(ctx), "reportButton");
                                ReportDialogFragment f = ReportDialogFragment.newInstance(post.getUsername(), post.getPostId());
                                f.show(((FragmentActivity)context).getSupportFragmentManager(), "Dialog");
                            } else {
                                MessageHelper mh = MessageHelper.getInstance();
                                // The success message appears before the request is sent, whatever
                                // the outcome. Only the row animation and removal wait for
                                // success.
                                mh.showSuccessMessage(context.getString(R.string.success_delete_message), 1000, messageScreenName.toString());
                                AnalyticsHelper.trackEvent(ctx, EventFactory.postButtonPressedEvent(ctx), "deleteButton");
                                AsyncTask task = new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        PostController postController = new PostController(context);
                                        // Runs on the AsyncTask's background thread. The animation
                                        // is built here but started on the UI thread.
                                        BasicResponse r =  postController.postDelete(post.getUsername(), post.getPostId(), data.getAccessToken());
                                        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out);
                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) { }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) { }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // Removes the item at the position captured at bind
                                                // time, once the slide-out animation ends.
                                                postAdapter.removeItem(position);
                                            }
                                        });
                                        // When the server reports failure, there is no animation
                                        // and the item is not removed.
                                        if (r.getResponse().isSuccess()) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    row.startAnimation(animation);
                                                }
                                            });
                                        }
                                        return null;
                                    }
                                };
                                task.execute();
                            }
                        }
                        if (which == 1) {
                            // The share text is a string resource plus the post's short URL. Email
                            // targets get it parsed as HTML and the other apps get it as plain
                            // text.
                            String text = ctx.getString(R.string.twitter_message_other) + " " + post.getShortUrl();
                            final Intent emailIntent = new Intent();
                            emailIntent.setAction(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                            emailIntent.setType("message/rfc822");
                            PackageManager pm = ctx.getPackageManager();
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // The chooser is built around the email intent. Matching apps found
                            // below are added as extra entries through EXTRA_INITIAL_INTENTS.
                            Intent openInChooser = Intent.createChooser(emailIntent, ctx.getResources().getString(R.string.invite_friends_chooser));
                            // Candidate apps are the activities that handle a plain-text
                            // ACTION_SEND.
                            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                            for (int i = 0; i < resInfo.size(); i++) {
                                ResolveInfo ri = resInfo.get(i);
                                String packageName = ri.activityInfo.packageName;
                                // Package names are matched by substring. An email package pins
                                // the base email intent to itself, with the last match winning.
                                // Each listed messaging app gets its own labeled entry, and any
                                // other app is left out of the extra entries.
                                if (packageName.contains("android.email") || packageName.contains("lge.email")) {
                                    emailIntent.setPackage(packageName);
                                } else if (packageName.contains("twitter") || packageName.contains("facebook") ||
                                        packageName.contains("mms") || packageName.contains("talk") ||
                                        packageName.contains("plus") || packageName.contains("android.gm") ||
                                        packageName.contains("sms") || packageName.contains("whatsapp")) {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    // Packages whose name contains android.gm get HTML-parsed text
                                    // and an email MIME type, like the base intent.
                                    if (packageName.contains("android.gm")) {
                                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
                                        intent.setType("message/rfc822");
                                    } else {
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                    }
                                    intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                                }
                            }
                            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                            ctx.startActivity(openInChooser);
                        }
                    }
                });

                builder.create().show();
                // The report screen view is logged as soon as the menu opens for someone else's
                // post, before any option is chosen.
                if (!post.getUsername().equals(data.getUsername())) {
                    AnalyticsHelper.trackEvent(ctx, EventFactory.reportScreenViewedEvent(ctx));
                }
            }
        });

        // Links are built only for a non-null description. A null description leaves post_message
        // invisible from the reset at the top.
        String postText = basePost.getDescription();
        if (postText != null) {
            // The author's text is escaped, so only the links made below are markup.
            postText = TextUtils.htmlEncode(postText);
            // A mention or hashtag is letters, digits, underscore or hyphen after the marker, so
            // "@bob.x" links only "bob". A '#' right after '&' belongs to an escaped character.
            Pattern patternAt = Pattern.compile("@([\\p{L}\\p{Digit}_-]+)");
            Pattern patternHash = Pattern.compile("(?<!&)#([\\p{L}\\p{Digit}_-]+)");

            Matcher matcher = patternAt.matcher(postText);
            StringBuffer stringBuffer = new StringBuffer();
            // appendReplacement copies the text before each match, and the link is appended
            // directly after it, so the link is never parsed for group references.
            while (matcher.find()) {
                String replacement = "<a href=hey://user.app?" + matcher.group(1) + ">@" + matcher.group(1) + "</a>";
                matcher.appendReplacement(stringBuffer, "");
                stringBuffer.append(replacement);
            }
            matcher.appendTail(stringBuffer);
            postText = stringBuffer.toString();

            // Hashtags are matched in the text that already holds the mention links. Those links
            // contain no '#', so each pass touches only its own marker.
            matcher = patternHash.matcher(postText);
            stringBuffer = new StringBuffer();
            while (matcher.find()) {
                String replacement = "<a href=hey://tag.app?" + matcher.group(1) + ">#" + matcher.group(1) + "</a>";
                matcher.appendReplacement(stringBuffer, "");
                stringBuffer.append(replacement);
            }
            matcher.appendTail(stringBuffer);
            postText = stringBuffer.toString();
            // Html.fromHtml turns the escaped text back into plain characters and the anchors into
            // URLSpans, which are drawn without underline.
            Spannable word = noUnderLine(postText);

            post_message.setMovementMethod(new CalviRaLinkMovementMethod());
            post_message.setLinkTextColor(activity.getResources().getColor(R.color.text_name_post));
            post_message.setText(word);
            // Visibility follows the linked string's length. An empty description leaves the
            // message invisible but still taking its space.
            if (postText.length() > 0) {
                post_message.setVisibility(View.VISIBLE);
            } else {
                post_message.setVisibility(View.INVISIBLE);
            }
        }


        // Attachment display, position and play state are refreshed last, once currentPost,
        // waveForm and activity are all set. The last two calls post their work to the UI thread.
        processAttach();
        playingTimeChange();
        playingStateChange();
    }

    /**
     * Parses a plain decimal int. Anything that doesn't parse is logged and gives 0.
     */
    public int stringToInt(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.e("PostHolder", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Parses the HTML and lays an underline span, with underlining turned off, over the exact
     * range of each link. Links keep their link color without the line. The cast relies on
     * fromHtml returning a Spannable.
     */
    public Spannable noUnderLine(String html) {
        Spannable word = (Spannable) Html.fromHtml(html);
        for (URLSpan u : word.getSpans(0, word.length(), URLSpan.class)) {
            word.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            }, word.getSpanStart(u), word.getSpanEnd(u), 0);

        }
        return word;
    }

    /**
     * Shows the attachment's artist, title and source icon unless UserData's isHideAttachPlay is
     * true. Only the types soundcloud and podcast, compared ignoring case, get an icon. Any other
     * type shows artist and title with both icons left hidden by the reset in config.
     */
    private void processAttach() {
        if (currentPost.getAttach() != null) {
            UserData userData = new UserData(activity);
            if(!userData.isHideAttachPlay()) {
                music_note.setVisibility(View.VISIBLE);
                scArtist.setVisibility(View.VISIBLE);
                scTitle.setVisibility(View.VISIBLE);
                music_note.setImageResource(R.drawable.attachment_icon_attach);
                scArtist.setText(currentPost.getAttach().getArtist());
                scTitle.setText(currentPost.getAttach().getTitle());


                if (currentPost.getAttach().getType().equalsIgnoreCase("soundcloud")) {
                    sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud);
                    sound_icon.setVisibility(View.VISIBLE);
                    podcast_icon.setVisibility(View.GONE);
                } else if (currentPost.getAttach().getType().equalsIgnoreCase("podcast")) {
                    podcast_icon.setImageResource(R.drawable.attachment_icon_podcast);
                    podcast_icon.setVisibility(View.VISIBLE);
                    sound_icon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the reply banner, with the replied-to user's name placed into a string resource and
     * rendered through noUnderLine.
     */
    private void processReply(Post post) {
        if (post.getReplyTo() != null) {
            row_reply.setVisibility(View.VISIBLE);
            replyText.setMovementMethod(CalviRaLinkMovementMethod.getInstance(activity));
            replyText.setLinkTextColor(activity.getResources().getColor(R.color.text_time_post));

            Spannable word = noUnderLine(activity.getString(R.string.post_reply_text, post.getReplyTo().getUsername()));
            replyText.setText(word);
        }
    }

    /**
     * For a repost, hides the comment button and reply count, and shows a banner naming the
     * reposter, who is the listed post's user. It then makes the original the currentPost, keeping
     * the listed post's usedPostId. For a normal post, the comment button returns and the reply
     * count shows when there are replies, though config may hide it again with its own count rule.
     */
    private void processRePost(Post post) {

        if (post.getRepostOf() != null) {
            comment.setVisibility(View.GONE);
            replies.setVisibility(View.GONE);
            microphone_icon.setVisibility(View.GONE);
            row_repost.setVisibility(View.VISIBLE);
            rePostText.setMovementMethod(CalviRaLinkMovementMethod.getInstance(activity));
            rePostText.setLinkTextColor(activity.getResources().getColor(R.color.text_time_post));

            Spannable word = noUnderLine(activity.getString(R.string.post_repost_text, post.getUsername()));
            rePostText.setText(word);

            String usedPostId = currentPost.getUsedPostId();
            currentPost = post.getRepostOf();
            currentPost.setUsedPostId(usedPostId);
            isRepost = true;
        } else {
            comment.setVisibility(View.VISIBLE);
            isRepost = false;
            if (post.getNumReplies() > 0) {
                replies.setVisibility(View.VISIBLE);
                microphone_icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called by the post as its position changes and once from config. It writes the post's
     * current playing time to whichever bar is in use.
     */
    @Override
    public void playingTimeChange() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waveForm != null) {
                        waveBar.setProgress(currentPost.getCurrentPlayingTime());
                    } else {
                        seekBar.setMainProgress(currentPost.getCurrentPlayingTime());
                    }
                }
            });
        }
    }

    /**
     * The attachment's position goes to the plain seek bar's secondary progress, even while the
     * waveform bar is showing.
     */
    @Override
    public void playingTimeSCChange() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekBar.setSecondaryProgress(currentPost.getCurrentAttachPlayingTime());
                }
            });
        }
    }

    /**
     * Redraws the play controls for the first true state in this order: downloading, playing,
     * attachment loading, attachment playing, idle. The two attachment states switch a waveform
     * row to the plain seek bar and use the active icons. Playing and both attachment states swap
     * the comment button for the reply buttons, except on a repost; idle and downloading swap them
     * back.
     */
    @Override
    public void playingStateChange() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentPost.isDownloading()) {
                        // A new download restarts waveform progress, so onUpdatePlayingProgress
                        // can raise it again from 0.
                        progress = 0;
                        playProgress.setVisibility(View.VISIBLE);
                        play_button.setVisibility(View.INVISIBLE);
                        sound_icon.setVisibility(View.GONE);
                        podcast_icon.setVisibility(View.GONE);
                        if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("soundcloud")) {

                            sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud);
                            sound_icon.setVisibility(View.VISIBLE);
                            podcast_icon.setVisibility(View.GONE);
                        } else if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("podcast")) {

                            podcast_icon.setImageResource(R.drawable.attachment_icon_podcast);
                            sound_icon.setVisibility(View.GONE);
                            podcast_icon.setVisibility(View.VISIBLE);
                        }

                        music_note.setImageResource(R.drawable.attachment_icon_attach);

                        if (!isRepost) {
                            comment.setVisibility(View.VISIBLE);
                        }
                        reply.setVisibility(View.GONE);
                        replyExtended.setVisibility(View.GONE);
                    } else if (currentPost.isPlaying()) {
                        if (waveForm != null) {
                            waveBar.setMax(waveForm.length());
                        } else {
                            // Without a waveform, the bar's range is the post's duration; with
                            // one, it is the waveform string's length.
                            seekBar.setMax(currentPost.getDuration());
                        }
                        playProgress.setVisibility(View.INVISIBLE);
                        play_button.setVisibility(View.VISIBLE);
                        play_button.setImageResource(R.drawable.post_button_pause);

                        if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("soundcloud")) {

                            sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud);
                            sound_icon.setVisibility(View.VISIBLE);
                            podcast_icon.setVisibility(View.GONE);
                        } else if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("podcast")) {

                            podcast_icon.setImageResource(R.drawable.attachment_icon_podcast);
                            sound_icon.setVisibility(View.GONE);
                            podcast_icon.setVisibility(View.VISIBLE);
                        }
                        music_note.setImageResource(R.drawable.attachment_icon_attach);

                        comment.setVisibility(View.GONE);
                        if (!isRepost) {
                            reply.setVisibility(View.VISIBLE);
                            replyExtended.setVisibility(View.VISIBLE);
                        } else {
                            reply.setVisibility(View.GONE);
                            replyExtended.setVisibility(View.GONE);
                        }
                    } else if (currentPost.isScLoading()) {
                        playProgress.setVisibility(View.VISIBLE);
                        play_button.setVisibility(View.INVISIBLE);

                        if(waveForm != null) {
                            waveBar.setVisibility(View.GONE);
                            seekBar.setVisibility(View.VISIBLE);
                        }

                        // Both bars are filled to their max, so the main audio shows as finished
                        // while the attachment loads.
                        waveBar.setProgress(waveBar.getMax());
                        seekBar.setMainProgress(seekBar.getMax());

                        if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("soundcloud")) {

                            sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud_active);
                            sound_icon.setVisibility(View.VISIBLE);
                            podcast_icon.setVisibility(View.GONE);
                        } else if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("podcast")) {

                            podcast_icon.setImageResource(R.drawable.attachment_icon_podcast_active);
                            sound_icon.setVisibility(View.GONE);
                            podcast_icon.setVisibility(View.VISIBLE);
                        }

                        music_note.setImageResource(R.drawable.attachment_icon_attach_active);

                        comment.setVisibility(View.GONE);
                        if (!isRepost) {
                            reply.setVisibility(View.VISIBLE);
                            replyExtended.setVisibility(View.VISIBLE);
                        } else {
                            reply.setVisibility(View.GONE);
                            replyExtended.setVisibility(View.GONE);
                        }
                    } else if (currentPost.isScPlaying()) {
                        if(waveForm != null) {
                            waveBar.setVisibility(View.GONE);
                            seekBar.setVisibility(View.VISIBLE);
                        }


                        waveBar.setProgress(0);
                        // The plain bar is rescaled to the attachment's duration and starts at 0.
                        // Its secondary progress from playingTimeSCChange then runs across that
                        // range.
                        seekBar.setMax(currentPost.getAttach().getDuration());
                        seekBar.setMainProgress(0);
                        playProgress.setVisibility(View.INVISIBLE);
                        play_button.setVisibility(View.VISIBLE);
                        play_button.setImageResource(R.drawable.post_button_pause);


                        if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("soundcloud")) {

                            sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud_active);
                            sound_icon.setVisibility(View.VISIBLE);
                            podcast_icon.setVisibility(View.GONE);
                        } else if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("podcast")) {

                            podcast_icon.setImageResource(R.drawable.attachment_icon_podcast_active);
                            sound_icon.setVisibility(View.GONE);
                            podcast_icon.setVisibility(View.VISIBLE);
                        }
                        music_note.setImageResource(R.drawable.attachment_icon_attach_active);

                        comment.setVisibility(View.GONE);
                        if (!isRepost) {
                            reply.setVisibility(View.VISIBLE);
                            replyExtended.setVisibility(View.VISIBLE);
                        } else {
                            reply.setVisibility(View.GONE);
                            replyExtended.setVisibility(View.GONE);
                        }
                    } else {
                        playProgress.setVisibility(View.INVISIBLE);
                        play_button.setVisibility(View.VISIBLE);
                        if(waveForm != null) {
                            waveBar.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                        } else {
                            waveBar.setVisibility(View.GONE);
                            seekBar.setVisibility(View.VISIBLE);
                        }
                        // Idle clears every bar's progress, including the attachment's secondary
                        // progress. The bar that fits the waveform was restored just above.
                        waveBar.setProgress(0);
                        seekBar.setMainProgress(0);
                        seekBar.setSecondaryProgress(0);
                        play_button.setVisibility(View.VISIBLE);
                        play_button.setImageResource(R.drawable.post_button_play);

                        if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("soundcloud")) {

                            sound_icon.setImageResource(R.drawable.attachment_icon_soundcloud);
                            sound_icon.setVisibility(View.VISIBLE);
                            podcast_icon.setVisibility(View.GONE);
                        } else if (currentPost != null && currentPost.getAttach() != null &&
                                currentPost.getAttach().getType().equalsIgnoreCase("podcast")) {

                            podcast_icon.setImageResource(R.drawable.attachment_icon_podcast);
                            sound_icon.setVisibility(View.GONE);
                            podcast_icon.setVisibility(View.VISIBLE);

                        }
                        music_note.setImageResource(R.drawable.attachment_icon_attach);

                        if (!isRepost) {
                            comment.setVisibility(View.VISIBLE);
                        }
                        reply.setVisibility(View.GONE);
                        replyExtended.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Waveform progress only moves forward: a count at or below the saved value is dropped.
     * Example: with progress at 12, a count of 10 is ignored, while 15 is saved and drawn. The
     * value is saved even while activity is null, but the bar is drawn only after config has set
     * activity.
     */
    @Override
    public void onUpdatePlayingProgress(final int count) {
        if (count > progress) {
            progress = count;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waveBar.setProgress(count);
                    }
                });
            }
        }
    }
}
