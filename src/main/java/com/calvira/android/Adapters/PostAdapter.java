/*
 * Binds a list of posts to list rows and handles each row's actions: inline sound playback, like,
 * share, reply, repost, and delete or report. getView takes one of two paths. When a host
 * constructor supplied a layout, it fills a PostHolder on that layout; otherwise it builds a
 * ViewHolder on the built-in post_item layout and wires every listener itself. Inline playback
 * shares the static player and isPlaying flag across all instances, while playingReference and
 * playingid mark this adapter's playing row and a 100 ms timer moves that row's seek bar. The
 * PageInterface callbacks forward to protected hooks that return no data in this class.
 */
package com.calvira.android.Adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.calvira.android.CalviRaPlayer;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.FeedActivity;
import com.calvira.android.Fragments.PlayableFragment;
import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageHelper;
import com.calvira.android.Helpers.PageParsed;
import com.calvira.android.Interfaces.AdapterComunicationInterface;
import com.calvira.android.Interfaces.PageInterface;
import com.calvira.android.Services.PlayAllService;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.FollowActivity;
import com.calvira.android.Fragments.TextFragment;
import com.calvira.android.hhbase.Helpers.DateHelper;
import com.calvira.android.MovementMethods.CalviRaLinkMovementMethod;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.BasePost;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.Response;
import com.calvira.android.RecordActivity;
import com.calvira.android.hhbase.Helpers.SoundCache;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PostAdapter extends ArrayAdapter<Post> implements PageInterface {
    /**
     * The list that getCount, getView, getPost and the add/remove methods use. ArrayAdapter keeps
     * its own list from the constructor, and getItem is not overridden, so getItem reads that list
     * while the add methods here change only this one.
     */
    List<Post> posts = new ArrayList<Post>();
    /**
     * Static like isPlaying, so a tap in any PostAdapter stops the clip that flag reports.
     */
    static MediaPlayer player = new MediaPlayer();
    /**
     * Position of the row whose sound is playing, or -1 when none is. The start tap sets it, and a
     * stop tap or the clip's completion clears it; each timer tick compares it with the row's
     * bound position.
     */
    int playingid = -1;

    /**
     * Kept per row in ViewHolder.state. The sound-download callback starts playback only if its
     * row is still PLAYING when the file arrives.
     */
    public enum PlayState {
        PLAYING, PAUSED, STOPPED
    }

    /**
     * ctx inflates rows and posts UI work through runOnUiThread; data supplies the access token
     * for every server call and the username for the ownership check.
     */
    Activity ctx;
    UserData data;
    /**
     * Decides what a play tap does in any row: true means stop, false means start. It turns true
     * just before start(), and turns false on a stop tap, on completion or on a playback failure.
     */
    static boolean isPlaying = false;

    /**
     * Holder of the row last tapped to start. Starting another row marks it STOPPED, so a download
     * it is still waiting on does not begin playing.
     */
    ViewHolder playingReference;

    /**
     * Copies the items into posts. holderLayout stays 0, so getView uses the built-in post_item
     * path.
     */
    public PostAdapter(Activity context, int resource, List<Post> objects) {
        super(context, resource, objects);
        ctx = context;
        data = new UserData(context);
        posts.addAll(objects);
    }

    /**
     * Same as the List form, but takes an array; holderLayout also stays 0 here.
     */
    public PostAdapter(Activity context, int resource, Post[] objects) {
        super(context, resource, objects);
        ctx = context;
        data = new UserData(context);
        posts.addAll(Arrays.asList(objects));
    }

    /**
     * The current list: rows are PostHolders on the given layout, played through PlayAllService,
     * which the host (a PlayableFragment or FeedActivity) binds; pages come from PageHelper through
     * the hooks below.
     */
    Context context;
    /**
     * Bottom paging cursor, overwritten by setPostTask and by each page_onCompleted.
     */
    int itemOrderIdBottom;
    /**
     * Filled by casting setPostTask's listener, which throws ClassCastException if the listener
     * does not implement this interface.
     */
    AdapterComunicationInterface adapterComunicationInterface;
    /**
     * The object that playPost(int) checks to decide which setPlayAllService to call.
     */
    private PlayAllService.PlayAllServiceComunicationInterface host;
    /**
     * Nonzero only through the host constructors; a nonzero value routes getView to the PostHolder
     * path.
     */
    private int holderLayout;
    /**
     * Handed to each PostHolder when it is created. It stays null when the PlayableFragment
     * constructor is used.
     */
    private GlobalState.MessageScreenName messageScreenName;

    /**
     * Delegates the setup, then stores messageScreenName for the PostHolders that getView creates.
     */
    public PostAdapter(Activity context, PlayAllService.PlayAllServiceComunicationInterface host, int resource, List<Post> objects, GlobalState.ScreenName screenName, GlobalState.MessageScreenName messageScreenName) {
        this(context, host, resource, objects);
        this.messageScreenName = messageScreenName;
    }

    /**
     * Wraps the array in a new ArrayList and passes it on to the List form.
     */
    public PostAdapter(Activity context, PlayAllService.PlayAllServiceComunicationInterface host, int resource, Post[] objects, GlobalState.ScreenName screenName, GlobalState.MessageScreenName messageScreenName) {
        this(context, host, resource, new ArrayList<Post>(Arrays.asList(objects)), screenName, messageScreenName);
    }

    /**
     * Casts the fragment to the service host type; messageScreenName is left null.
     */
    public PostAdapter(Activity context, PlayableFragment host, int resource, List<Post> objects) {
        this(context, (PlayAllService.PlayAllServiceComunicationInterface) host, resource, objects);
    }

    /**
     * The chain sets ctx, data and posts first, then context, host and holderLayout, which gets
     * the resource id.
     */
    private PostAdapter(Activity context, PlayAllService.PlayAllServiceComunicationInterface host, int resource, List<Post> objects) {
        this(context, resource, objects);
        this.context = context;
        this.host = host;
        this.holderLayout = resource;
    }

    /**
     * Appends only to posts and redraws the list.
     */
    public void addItems(List<Post> objects) {
        posts.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so inserting items at the top changes the ids of existing rows.
        return i;
    }

    /**
     * Views looked up once per inflated post_item row. Because rows are recycled, state, progress
     * and lastLikeState belong to the view rather than to a post; postid is rewritten on each
     * bind.
     */
    static class ViewHolder {
        public TextView post_username;
        public TextView post_time;
        public TextView post_message;
        public ImageView user_image;
        public ImageView back_image;
        public ProgressBar playProgress;
        public Button play_button;
        public SeekBar seekBar;
        public TextView hearts;
        public ImageButton like;
        public ImageButton comment;
        public ImageButton repost;
        public ImageButton more;
        public Button share;
        public TextView replies;
        public TextView plays;
        public String postid;
        public LinearLayout repostContainer;
        public TextView repostText;
        public LinearLayout replyContainer;
        public TextView replyText;
        /**
         * Like state at the last bind or tap. The like listener branches on it, not on the post's
         * flag.
         */
        public boolean lastLikeState;
        public PlayState state = PlayState.STOPPED;
        /**
         * Written back to the seek bar at the end of each bind.
         */
        public int progress = 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // PostHolder path: the whole bind is left to PostHolder.config.
        if (holderLayout != 0) {
            View row = convertView;
            // A recycled view is reused only if its tag is a PostHolder. A view from the post_item
            // path carries a ViewHolder, and this check makes such a view get inflated again.
            if (row == null || !(row.getTag() instanceof PostHolder)) {
                row = ctx.getLayoutInflater().inflate(holderLayout, viewGroup, false);
                row.setTag(new PostHolder(row, messageScreenName));
            }
            ((PostHolder) row.getTag()).config(posts.get(i), getContext(), ctx, data, this, row, i);
            return row;
        }

        View rowView = convertView;
        // Inflates and caches views only for a new row. On a recycled row the ViewHolder is
        // reused, and every listener below is set again so none still points at the earlier post.
        if (rowView == null) {
            LayoutInflater inflater = ctx.getLayoutInflater();
            rowView = inflater.inflate(R.layout.post_item, null);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.post_username = (TextView) rowView.findViewById(R.id.post_username);
            viewHolder.post_time = (TextView) rowView.findViewById(R.id.post_time);
            viewHolder.user_image = (ImageView) rowView.findViewById(R.id.user_image);
            viewHolder.play_button = (Button) rowView.findViewById(R.id.play_button);
            viewHolder.seekBar = (SeekBar) rowView.findViewById(R.id.seekBar);
            viewHolder.post_message = (TextView) rowView.findViewById(R.id.post_message);
            viewHolder.hearts = (TextView) rowView.findViewById(R.id.hearts);
            viewHolder.replies = (TextView) rowView.findViewById(R.id.replies);
            viewHolder.plays = (TextView) rowView.findViewById(R.id.plays);
            viewHolder.back_image = (ImageView) rowView.findViewById(R.id.blurBack);
            viewHolder.playProgress = (ProgressBar) rowView.findViewById(R.id.play_progress);
            viewHolder.like = (ImageButton) rowView.findViewById(R.id.post_like_button);
            viewHolder.comment = (ImageButton) rowView.findViewById(R.id.post_comment_button);
            viewHolder.repost = (ImageButton) rowView.findViewById(R.id.post_repost_button);
            viewHolder.share = (Button) rowView.findViewById(R.id.post_share_button);
            viewHolder.more = (ImageButton) rowView.findViewById(R.id.post_more_button);
            viewHolder.repostContainer = (LinearLayout) rowView.findViewById(R.id.repost_container);
            viewHolder.repostText = (TextView) rowView.findViewById(R.id.repost_text);
            viewHolder.replyContainer = (LinearLayout) rowView.findViewById(R.id.reply_container);
            viewHolder.replyText = (TextView) rowView.findViewById(R.id.reply_text);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();

        final ImageLoader imageLoader = ImageLoader.getInstance();

        final Post post = posts.get(i);
        // Set before the listeners are wired, because the timer task compares the row's postid
        // with the id it bound at start.
        holder.postid = post.getPostId();
        // if Repost or Reply

        BasePost selectedPost;

        // p is the post that gets displayed. For a repost it is the original post; otherwise it is
        // the post itself. For example, if A reposts B's post, the header names A, while the
        // avatar, name, time and text come from B. The counts still come from the outer post.
        selectedPost = post;
        // Both containers are hidden first, since a recycled row may still show one of them.
        holder.repostContainer.setVisibility(View.GONE);
        holder.replyContainer.setVisibility(View.GONE);
        if (post.getRepostOf() != null) {
            holder.repostContainer.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the comment button's space in the layout while hiding it on reposts.
            holder.comment.setVisibility(View.INVISIBLE);
            holder.repostText.setMovementMethod(CalviRaLinkMovementMethod.getInstance());
            holder.repostText.setText(Html.fromHtml(getContext().getString(R.string.post_repost_text, post.getUsername())));
            selectedPost = post.getRepostOf();
        } else if (post.getReplyTo() != null) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.replyText.setMovementMethod(CalviRaLinkMovementMethod.getInstance());
            holder.replyText.setText(Html.fromHtml(getContext().getString(R.string.post_reply_text, post.getReplyTo().getUsername())));
        } else {
            holder.comment.setVisibility(View.VISIBLE);
            holder.repostContainer.setVisibility(View.GONE);
        }
        final BasePost p = selectedPost;

        // Opens FeedActivity for p's user. It is shared by the avatar and the username.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), FeedActivity.class);
                i.putExtra("user", p.getUsername());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        };

        // The placeholder is set first so a recycled row does not show the previous avatar while
        // the loader fetches the new one.
        holder.user_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.profile));
        imageLoader.displayImage(p.getImageUrl(), holder.user_image);

        imageLoader.displayImage(p.getImageBackUrl(), holder.back_image);
        // The seek bar only shows progress and cannot be dragged or focused.
        holder.seekBar.setEnabled(false);
        holder.seekBar.setFocusable(false);
        holder.seekBar.setFocusableInTouchMode(false);
        holder.user_image.setOnClickListener(listener);
        holder.post_username.setText(p.getUsername());
        holder.post_username.setOnClickListener(listener);
        holder.post_time.setText(DateHelper.getSimpleTimeSinceUnixTimestamp(p.getTimeStamp()));

        final Typeface font = Typeface.createFromAsset(getContext().getAssets(), ("fonts/benton_sans_book.ttf"));

        // A zero like count hides the hearts label but keeps its space; a zero reply count removes
        // the replies label from the layout. The plays label is always GONE, even though its text
        // is set.
        holder.hearts.setVisibility((post.getNumLikes() > 0 ? View.VISIBLE : View.INVISIBLE));
        holder.hearts.setTypeface(font);
        holder.replies.setVisibility((post.getNumReplies() > 0 ? View.VISIBLE : View.GONE));
        holder.replies.setTypeface(font);
        holder.plays.setVisibility(View.GONE);
        holder.plays.setTypeface(font);

        holder.replies.setText("½ " + post.getNumReplies());
        holder.hearts.setText("¼ " + post.getNumLikes());
        holder.plays.setText("¾ " + post.getNumPlays());

        // Seeds the like branch from the server's flag for this post.
        holder.lastLikeState = post.isYouLike();
        holder.like.setImageDrawable(getContext().getResources().getDrawable((post.isYouLike() ? R.drawable.postlikeactive : R.drawable.postlike)));


        // Opens the list of users who liked p, which is the original post in a repost.
        holder.hearts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(ctx, FollowActivity.class);
                i.putExtra("post", p.getPostId());
                i.putExtra("username", p.getUsername());
                i.putExtra("method", FollowActivity.IntFromFollowType(FollowActivity.FollowType.LIKES));
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctx.startActivity(i);
                    }
                });
            }
        });


        // Opens the conversation of the outer post.
        holder.replies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(ctx, FeedActivity.class);
                i.putExtra("conversation", post.getPostId());
                i.putExtra("conversationUser", post.getUsername());
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ctx.startActivity(i);
                    }
                });
            }
        });

        // Updates the post and label on the spot, then sends the request in the background; the
        // request's result is not read. Example: a post liked with count 1 is tapped.
        // lastLikeState is true, so the count drops to 0, the label hides and unlike is sent. A
        // second tap takes the count back to 1, shows the label and sends like.
        View.OnClickListener likeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post's like flag and count change together, so the label (and a later bind)
                // shows the post's real count.
                post.setYouLike(!post.isYouLike());
                // The icon follows the flag just toggled, and the branch below follows
                // lastLikeState.
                holder.like.setImageDrawable(getContext().getResources().getDrawable((post.isYouLike() ? R.drawable.postlikeactive : R.drawable.postlike)));
                if (holder.lastLikeState) {
                    post.setNumLikes(post.getNumLikes() - 1);
                    holder.hearts.setText("¼ " + post.getNumLikes());
                    holder.lastLikeState = false;
                    // The label is hidden when the count falls to 0. Liking from 0 makes it
                    // visible.
                    if (post.getNumLikes() == 0) {
                        holder.hearts.setVisibility(View.INVISIBLE);
                    }
                    AsyncTask task = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            PostController controller = new PostController();
                            // The request names p's user and id, so for a repost it targets the
                            // original post, while the count shown is the outer post's.
                            controller.postUnlike(p.getUsername(), p.getPostId(), data.getAccessToken());
                            return null;
                        }
                    };
                    task.execute();
                } else {
                    post.setNumLikes(post.getNumLikes() + 1);
                    holder.hearts.setText("¼ " + post.getNumLikes());
                    holder.lastLikeState = true;
                    if (post.getNumLikes() == 1) {
                        holder.hearts.setVisibility(View.VISIBLE);
                    }
                    AsyncTask task = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            PostController controller = new PostController();
                            controller.postLike(p.getUsername(), p.getPostId(), data.getAccessToken());
                            return null;
                        }
                    };
                    task.execute();
                }

            }
        };
        holder.like.setOnClickListener(likeListener);

        holder.play_button.setVisibility(View.VISIBLE);
        holder.playProgress.setVisibility(ProgressBar.INVISIBLE);

        // Shows a tap on any row whether a sound is playing, through the static isPlaying flag.
        holder.play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop path: it stops the shared player even when the tap comes from a row other
                // than the one playing, then resets this row's button and seek bar.
                if (isPlaying) {
                    if (player != null) {
                        player.stop();
                        if (playingReference != null) {
                            playingReference.state = PlayState.STOPPED;
                        }
                    }
                    if (playingReference != null) {
                        playingReference.state = PlayState.STOPPED;
                    }
                    holder.state = PlayState.STOPPED;
                    holder.seekBar.setProgress(0);
                    holder.play_button.setVisibility(Button.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        setBackgroundV16Plus(holder.play_button, R.drawable.postplay);
                    else
                        setBackgroundV16Minus(holder.play_button, R.drawable.postplay);
                    isPlaying = false;
                    playingid = -1;

                } else {
                    // Start path: the button gives way to a spinner until the sound file callback
                    // runs.
                    SoundCache cache = SoundCache.getInstance(getContext());
                    holder.play_button.setVisibility(Button.INVISIBLE);
                    holder.playProgress.setVisibility(ProgressBar.VISIBLE);
                    // A row still waiting for its sound is stopped, so only this row starts.
                    if (playingReference != null) {
                        playingReference.state = PlayState.STOPPED;
                    }
                    playingReference = holder;
                    holder.state = PlayState.PLAYING;
                    // The captured position i is what the timer compares with playingid.
                    playingid = i;

                    // The cache hands over a local file for the URL; the callback finishes the
                    // start.
                    cache.getSound(getContext(), p.getSoundUrl(), new SoundCache.DownloadSoundListener() {
                        @Override
                        public void onSoundDownloaded(final File sample) {
                            // If another row started, or this one was stopped while the file was
                            // loading, the else branch only restores the button.
                            if (holder.state == PlayState.PLAYING) {
                                // A new player is created for each clip, and the field is replaced
                                // so that the stop path acts on the latest one. The previous one
                                // is released. At the clip's end the next tap starts again.
                                player.release();
                                player = new MediaPlayer();
                                // Completion clears both flags. On its next tick the timer sees
                                // the player stopped, resets the button and cancels itself.
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        isPlaying = false;
                                        playingid = -1;
                                    }
                                });
                                try {
                                    player.setDataSource(sample.getAbsolutePath());
                                    // prepare is the blocking form, so the file is ready before
                                    // start().
                                    player.prepare();
                                    isPlaying = true;
                                    player.start();
                                    // The max is the duration in milliseconds, so
                                    // getCurrentPosition can be set as the progress directly.
                                    holder.seekBar.setMax(player.getDuration());
                                    holder.play_button.setVisibility(Button.VISIBLE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        setBackgroundV16Plus(holder.play_button, R.drawable.poststop);
                                    else
                                        setBackgroundV16Minus(holder.play_button, R.drawable.poststop);
                                    holder.playProgress.setVisibility(ProgressBar.INVISIBLE);
                                    // java.util.Timer runs its tasks on its own background thread.
                                    // The background helpers therefore post to the UI thread.
                                    final Timer t = new Timer();

                                    // Each tick keeps the seek bar going only while this row still
                                    // owns playback; otherwise it shows the play icon, zeroes the
                                    // bar and cancels itself.
                                    class MyTimerTask extends TimerTask {
                                        String boundId;

                                        /**
                                         * Binds the post id at start, so a recycled view that now
                                         * shows another post can be detected.
                                         */
                                        public void bindId(String id) {
                                            boundId = id;
                                        }

                                        public void run() {
                                            holder.play_button.setVisibility(Button.VISIBLE);
                                            holder.playProgress.setVisibility(ProgressBar.INVISIBLE);
                                            // Example: the row at position 3 starts post X, then
                                            // scrolls away and its view is rebound to post Y.
                                            // holder.postid becomes Y, which no longer matches X,
                                            // so the task stops. A start in another row changes
                                            // playingid, and that stops it too.
                                            if (i == playingid && holder.postid.equals(boundId) && player.getCurrentPosition() < player.getDuration() && player.isPlaying()) {
                                                holder.seekBar.setProgress(player.getCurrentPosition());
                                                if (isPlaying) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                        setBackgroundV16Plus(holder.play_button, R.drawable.poststop);
                                                    else
                                                        setBackgroundV16Minus(holder.play_button, R.drawable.poststop);
                                                } else {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                        setBackgroundV16Plus(holder.play_button, R.drawable.postplay);
                                                    else
                                                        setBackgroundV16Minus(holder.play_button, R.drawable.postplay);
                                                    this.cancel();
                                                    holder.seekBar.setProgress(0);
                                                    t.cancel();
                                                }
                                            } else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                                    setBackgroundV16Plus(holder.play_button, R.drawable.postplay);
                                                else
                                                    setBackgroundV16Minus(holder.play_button, R.drawable.postplay);
                                                this.cancel();
                                                holder.seekBar.setProgress(0);
                                            }
                                        }
                                    }
                                    MyTimerTask tt = new MyTimerTask();
                                    tt.bindId(holder.postid);

                                    // First tick right away, then every 100 ms.
                                    t.scheduleAtFixedRate(tt, 0, 100);
                                } catch (IOException | IllegalStateException e) {
                                    // Logs to Crittercism, then clears the playing state and
                                    // brings the button back, so the next tap takes the start path.
                                    Crittercism.logHandledException(e);
                                    if (playingReference != null) {
                                        playingReference.state = PlayState.STOPPED;
                                    }
                                    holder.state = PlayState.STOPPED;
                                    holder.seekBar.setProgress(0);
                                    isPlaying = false;
                                    holder.play_button.setVisibility(Button.VISIBLE);
                                    holder.playProgress.setVisibility(ProgressBar.INVISIBLE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        setBackgroundV16Plus(holder.play_button, R.drawable.postplay);
                                    else
                                        setBackgroundV16Minus(holder.play_button, R.drawable.postplay);
                                }
                            } else {
                                // The download was stale, so only the button is brought back and
                                // the spinner is hidden.
                                holder.play_button.setVisibility(Button.VISIBLE);
                                holder.playProgress.setVisibility(ProgressBar.INVISIBLE);
                            }
                        }
                    });

                }
            }
        });

        // Example: user ann with description hi gives "@ann: hi " followed by the short URL. The
        // name and text come from p, and the URL comes from the outer post.
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "@" + p.getUsername() + ": " + p.getDescription() + " " + post.getShortUrl());
            sendIntent.setType("text/plain");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(sendIntent);
            }
        };

        holder.share.setOnClickListener(shareListener);

        // Kept so the delete path can animate this row's view.
        final View rowref = rowView;
        // Shows a one-item dialog: delete when the outer post's username matches the signed-in
        // user, report otherwise. For others' posts, a report-screen analytics event is tracked as
        // soon as the dialog opens.
        View.OnClickListener moreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                CharSequence[] seq;
                if (post.getUsername().equals(data.getUsername()))
                    seq = new CharSequence[]{getContext().getString(R.string.post_delete)};
                else
                    seq = new CharSequence[]{getContext().getString(R.string.post_report)};

                builder.setItems(seq, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rechecks ownership instead of reading which, since the dialog always has
                        // a single item.
                        if (post.getUsername().equals(data.getUsername())) {
                            // The toast appears before the server has answered.
                            Toast.makeText(getContext(), getContext().getString(R.string.post_deleted), Toast.LENGTH_LONG).show();
                            AsyncTask deleteTask = new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    PostController controller = new PostController();
                                    // Runs on the AsyncTask's background thread. The slide-out
                                    // animation starts only if the response reports success, and
                                    // when it ends the row's position i is removed from posts.
                                    Response r = controller.postDelete(post.getUsername(), post.getPostId(), data.getAccessToken());
                                    final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // i is the position captured at bind time, so it
                                            // removes whatever post is at that position when the
                                            // animation ends.
                                            posts.remove(i);
                                            notifyDataSetChanged();
                                        }
                                    });
                                    if (r.getResponse().isSuccess()) {
                                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rowref.startAnimation(animation);
                                            }
                                        });

                                    }
                                    return null;

                                }
                            };
                            deleteTask.execute();
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.post_reported), Toast.LENGTH_LONG).show();
                            AsyncTask task = new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    PostController controller = new PostController();
                                    controller.postReport(post.getUsername(), post.getPostId(), data.getAccessToken());
                                    return null;
                                }
                            };
                            task.execute();
                        }
                    }
                });
                builder.create().show();
                if (!post.getUsername().equals(data.getUsername())) {
                    AnalyticsHelper.trackEvent(ctx,EventFactory.reportScreenViewedEvent(ctx));
                }

            }
        };

        // Opens RecordActivity with the outer post's user, id and description; replyedFrom is
        // added only when the post is itself a reply.
        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), RecordActivity.class);
                i.putExtra("replyTo",post.getUsername());
                i.putExtra("replyPost",post.getPostId());
                i.putExtra("description",post.getDescription());
                if(post.getReplyTo() != null)
                    i.putExtra("replyedFrom",post.getReplyTo().getUsername());
                getContext().startActivity(i);
            }
        });

        holder.repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog fragment with p's text, id and user; getContext() must be a
                // FragmentActivity for the cast to succeed.
                TextFragment f = TextFragment.newInstance(p.getDescription(),true,p.getPostId(),p.getUsername());
                f.show(((FragmentActivity)getContext()).getSupportFragmentManager(),"Dialog");
            }
        });

        holder.more.setOnClickListener(moreListener);

        // Restores the holder's stored progress on each bind.
        holder.seekBar.setProgress(holder.progress);

        holder.post_message.setText(p.getDescription());

        return rowView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundV16Plus(final View view, final int res) {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), res);
                view.setBackground(new BitmapDrawable(ctx.getResources(), bitmap));
            }
        });
    }

    /**
     * The pre-API-16 form, using setBackgroundDrawable and the BitmapDrawable constructor that
     * takes no Resources.
     */
    private void setBackgroundV16Minus(final View view, final int res) {
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), res);
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        });
    }

    /**
     * Sets the next page of this list: the listener told in pageCompleted and the cursor
     * downloadPage sends. PageHelper drives the hooks below.
     */
    public void setPostTask(String pageId, Object listener, Context context, int itemOrderIdTop, int itemOrderIdBottom,
                            boolean isFirstTime, boolean canLoadMoreTop, boolean canLoadMoreBottom) {
        // Stores only the listener, the context and the bottom cursor; this method keeps none of
        // the other arguments.
        this.adapterComunicationInterface = (AdapterComunicationInterface) listener;
        this.context = context;
        this.itemOrderIdBottom = itemOrderIdBottom;
    }

    /**
     * The form the feeds use: the tag, user, post and conversation they load are kept by the
     * subclass.
     */
    public void setPostTask(String pageId, Object listener, Context context, int itemOrderIdTop, int itemOrderIdBottom,
                            boolean isFirstTime, boolean canLoadMoreTop, boolean canLoadMoreBottom,
                            String tag, String user, String post, String conversation, String conversationUser) {
        // Passes on the first eight arguments; this class keeps none of the five strings.
        setPostTask(pageId, listener, context, itemOrderIdTop, itemOrderIdBottom, isFirstTime, canLoadMoreTop, canLoadMoreBottom);
    }

    protected Object getCurrentCacheData(String pageId, String cachedData, String cacheKey) {
        // Returning null means no cached data is offered.
        return null;
    }

    protected PageDownloaded downloadPage(String pageId, int itemOrderId, boolean newer) {
        // A download with both parts null.
        return new PageDownloaded(null, null);
    }

    protected PageParsed parsePage(String pageId, Object response) {
        // Its first argument is true exactly when the response is null; the rest are fixed.
        return new PageParsed(response == null, false, 0, 0, 0);
    }

    /**
     * Empty hook, called after page_onCompleted has stored the bottom cursor.
     */
    protected void pageCompleted(String pageId, Object response, boolean isSuccess, boolean reloadAll, boolean newer,
                                 boolean canLoadMoreTop, boolean canLoadMoreBottom, boolean isPageDamaged, String errorMessage,
                                 boolean wasDownloaded, long timeMillis, int itemOrderIdTop, int itemOrderIdBottom, boolean useCache) {
    }

    @Override
    public void page_onCompleted(String pageId, Object response, boolean isSuccess, boolean reloadAll, boolean newer,
                                 boolean canLoadMoreTop, boolean canLoadMoreBottom, boolean isPageDamaged, String errorMessage,
                                 boolean wasDownloaded, long timeMillis, int itemOrderIdTop, int itemOrderIdBottom, boolean useCache) {
        // Stored before the hook runs, so an override that reads itemOrderIdBottom sees the new
        // value.
        this.itemOrderIdBottom = itemOrderIdBottom;
        pageCompleted(pageId, response, isSuccess, reloadAll, newer, canLoadMoreTop, canLoadMoreBottom, isPageDamaged, errorMessage,
                wasDownloaded, timeMillis, itemOrderIdTop, itemOrderIdBottom, useCache);
    }

    @Override
    public PageParsed page_onParse(String pageId, Object response) {
        return parsePage(pageId, response);
    }

    @Override
    public PageDownloaded page_requestDownload(String pageId, int itemOrderId, boolean newer) {
        return downloadPage(pageId, itemOrderId, newer);
    }

    @Override
    public Object page_getCacheData(String pageId, String cachedData, String cacheKey) {
        return getCurrentCacheData(pageId, cachedData, cacheKey);
    }

    public void clearCachePage(Context context, String cacheKey) {
        // Delegates to PageHelper for the given key.
        PageHelper.ClearCachePage(context, cacheKey);
    }

    /**
     * Empties both lists: ArrayAdapter's own (the one a subclass may keep as its data) and posts.
     */
    @Override
    public void clear() {
        // Empties posts first, then ArrayAdapter's list, whose clear also notifies the view.
        posts.clear();
        super.clear();
    }

    public void addItemsHeader(Post[] objects) {
        // Inserting at 0 moves existing posts down by the array length; for example, adding two
        // posts moves position 0 to 2.
        posts.addAll(0, Arrays.asList(objects));
        notifyDataSetChanged();
    }

    public void addItemsFooter(Post[] objects) {
        posts.addAll(Arrays.asList(objects));
        notifyDataSetChanged();
    }

    /**
     * Null past the end of the list.
     */
    public Post getPost(int position) {
        // Negative positions also return null.
        return position >= 0 && position < posts.size() ? posts.get(position) : null;
    }

    public void removeItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        posts.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Plays the post at this position and those after it, through the host's PlayAllService.
     */
    public void playPost(int position) {
        // If the host is neither a PlayableFragment nor a FeedActivity, nothing happens.
        if (host instanceof PlayableFragment) {
            ((PlayableFragment) host).setPlayAllService(position, false);
        } else if (host instanceof FeedActivity) {
            ((FeedActivity) host).setPlayAllService(position, false);
        }
    }

    public void playPost(BasePost post, Context context) {
        // Delegates to the player singleton's playPost.
        CalviRaPlayer.getInstance().playPost(post, context);
    }

    public void stopAll() {
        // Delegates to the player singleton's stopAll, with both flags set to true.
        CalviRaPlayer.getInstance().stopAll(true, true);
    }
}
