package com.calvira.android.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.PostAdapter;
import com.calvira.android.FeedActivity;
import com.calvira.android.CalviRaPlayer;
import com.calvira.android.Interfaces.CalviRaPlayerControlInterface;
import com.calvira.android.REST.RESTfulModels.BasePost;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.hhbase.GlobalState;

/**
 * Bound service that plays the adapter's posts in sequence through the CalviRaPlayer instance. It
 * holds a partial wake lock for the length of a play-all run.
 */
@SuppressWarnings("ALL")
public class PlayAllService extends Service implements
        CalviRaPlayer.OnStatusChangeListener
        , CalviRaPlayerControlInterface {

    private final IBinder binder_ = new LocalBinder();
    private CalviRaPlayer player;
    private PostAdapter adapter;

    /**
     * Post positions index the adapter. currentListPosition is the list view row, offset from
     * currentPostPosition by the rows above the posts (listOffset, set in config).
     */
    private int currentPostPosition, lastPostPosition;
    private int currentListPosition, listOffset;
    private int firstPostPosition;

    private PullToRefreshListView list;
    private PlayAllServiceComunicationInterface listener = null;

    private PowerManager.WakeLock wakeLock = null;
    FragmentActivity ctx = null;

    @Override
    public void playPausePost() {
        Post post = adapter.getPost(currentPostPosition);
        if (player.isPlayingPost() && post != null) {
            this.player.notifyEventPostStop(post, CalviRaPlayer.StopReason.STOP_REASON_USER_INTERACTION.toString());
            this.player.stopAll(false, false);
        } else if (!player.isPlayingAttach() && !player.isAttachPaused()) {
            playPost();
        } else {
            if (player.isPlayingAttach() && post != null) {
                this.player.notifyEventAttachStop(post, CalviRaPlayer.StopReason.STOP_REASON_USER_INTERACTION.toString());
            }
            // else post is not playing
            // if attach is playing stop it
            // for player don't mind the attach isPause state
            // because play post is a song playing different of play attach
            player.pauseResumeAttach();
        }
    }

    @Override
    public void playPreviousPost() {
        // Does nothing at the first post. Otherwise it reports the stop with reason PREVIOUS, then
        // moves back one post.
        if (currentPostPosition > firstPostPosition) {
            Post post = adapter.getPost(currentPostPosition);
            if (player.isPlayingPost() && post != null) {
                player.notifyEventPostStop(post, CalviRaPlayer.StopReason.STOP_REASON_PREVIOUS.toString());
            } else {
                if (player.isPlayingAttach() && post != null) {
                    player.notifyEventAttachStop(post, CalviRaPlayer.StopReason.STOP_REASON_PREVIOUS.toString());
                }

            }
            currentPostPosition--;
            playPost();
        }
    }

    @Override
    public void playNextPost() {
        // Does nothing at the last post. Otherwise it reports the stop with reason NEXT, then
        // advances one post.
        if (currentPostPosition < lastPostPosition) {
            Post post = adapter.getPost(currentPostPosition);
            if (player.isPlayingPost() && post != null) {
                player.notifyEventPostStop(post, CalviRaPlayer.StopReason.STOP_REASON_NEXT.toString());
            } else {
                if (player.isPlayingAttach() && post != null) {
                    player.notifyEventAttachStop(post, CalviRaPlayer.StopReason.STOP_REASON_NEXT.toString());
                }
                // else post is not playing
                // if attach is playing stop it
                // for player don't mind the attach isPause state
                // because play post is a song playing different of play attach
            }
            currentPostPosition++;
            playPost();
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // PUBLIC
    // ///////////////////////////////////////////////////////////////////////

    public void setListener(PlayAllServiceComunicationInterface l) {
        this.listener = l;
    }

    // ///////////////////////////////////////////////////////////////////////
    // OVERRIDE
    // ///////////////////////////////////////////////////////////////////////


    @Override
    public void onFinishPlaying() {
        // Runs when a track ends. During play-all it advances; after the last post it stops the
        // player, notifies the listener and drops the wake lock. Outside play-all, cleanup runs
        // only while the wake lock is held.
        if (player.isPlayingAll()) {
            if (currentPostPosition < lastPostPosition) {
                currentPostPosition++;
                playPost();
            } else {
                player.stopAll(true, true);
                stopPlayAll();
                try {
                    // The isHeld check matters because releasing a lock that is not held throws.
                    // Nulling it lets the next config acquire a fresh lock.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (wakeLock != null && wakeLock.isHeld()) {
                try {
                    stopPlayAll();
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // OVERRIDE
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public IBinder onBind(Intent intent) {
        return binder_;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding finishes the player. Returning false means onRebind is not called for later
        // binds.
        player.finishPlayer();
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////
    // OVERRIDE
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();

        player = CalviRaPlayer.getInstance();
    }

    // ///////////////////////////////////////////////////////////////////////
    // OVERRIDE AND IMPLEMENTS
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, the system recreates the service after killing it and calls this with
        // a null intent.
        return START_STICKY;
    }

    // ///////////////////////////////////////////////////////////////////////
    // PUBLIC
    // ///////////////////////////////////////////////////////////////////////

    public void config(PostAdapter postAdapter, PullToRefreshListView ltv,
                       int startPosition, FragmentActivity context, PlayAllServiceComunicationInterface listener, GlobalState.ScreenName screen, boolean fromListButton) {
        this.adapter = postAdapter;
        int nPosts = adapter.getCount();
        this.list = ltv;

        this.firstPostPosition = 0;
        // A start of zero or below clamps to 0. For example, start 5 gives list row 8 in
        // FeedActivity and row 7 elsewhere. With no posts, lastPostPosition is -1 and nothing
        // plays.
        this.currentPostPosition = (startPosition <= firstPostPosition) ? firstPostPosition : startPosition;

        this.listOffset = (context instanceof FeedActivity) ? 3 : 2;
        this.lastPostPosition = nPosts - 1;
        this.player.setListener(this);
        this.player.setPlayAllButton(fromListButton);
        this.player.setScreenName(screen.toString());
        this.player.setActivity(context);
        this.ctx = context;
        
        this.listener = listener;

        if (nPosts > 0) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            // The lock is acquired only once per run. Calling config again while the lock exists
            // reuses it.
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PLAY_ALL_WAKE_LOCK");
                wakeLock.acquire();
            }
            this.playPost();
        }
    }

    /**
     * Re-reads the post count so posts added since config become reachable. It then turns play-all
     * back on and plays the next post.
     */
    public void restartPlayAllService() {
        int nPosts = adapter.getCount();
        this.lastPostPosition = nPosts - 1;
        player.setPlayAll(true);
        currentPostPosition++;

        this.playPost();

    }

    public boolean isPlaying() {
        return player.isPlayingAll();
    }

    // ///////////////////////////////////////////////////////////////////////
    // PRIVATE
    // !!!!!!!!!!!!!!!!!!!!!!!!!
    // if you add a new service then you have to check how to handle the interface
    // mainly cause the activity reference
    // cause you can give an activity to the player.setActivity
    // but if you change the interface reference you will change the reference everywere :(
    // ///////////////////////////////////////////////////////////////////////

    private void playPost() {
        // !!!!!!!!!!!!!!!!!!!!!!!!!!
        // SERIOUSE PROBLEM
        // cause if someone open an Activity and the player is playing
        // the post need control navigation if the Activity has been changed
        // we will have a controller control interface
        CalviRaPlayer.setControlInterface(this);

        Post post = adapter.getPost(currentPostPosition);
        currentListPosition = currentPostPosition + listOffset;

        if (post != null) {

            BasePost postToPlay = post;
            // a repost plays the original post under the repost's id
            if (post.getRepostOf() != null) {
                String usedPostId = post.getUsedPostId();
                postToPlay = post.getRepostOf();
                // This writes onto the object returned by getRepostOf.
                postToPlay.setUsedPostId(usedPostId);
            }
            // The playing-all flag is read before playPost, so the list scrolls only when this
            // call starts playback, not on each advance.
            boolean playAll = player.isPlayingAll();
            boolean played = player.playPost(postToPlay, getApplicationContext());

            boolean justStartedReproduction = !playAll && played;

            if (justStartedReproduction) {
                list.getRefreshableView().smoothScrollToPosition(
                        currentListPosition);
            }
        }

    }

    private void stopPlayAll() {
        // The listener is null until config or setListener supplies one.
        if (listener != null) {
            listener.playAllCompleted();
        }
    }

    /**
     * Lets clients in the same process call the service instance directly.
     */
    public class LocalBinder extends Binder {
        public PlayAllService getService() {
            return PlayAllService.this;
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // INTERFACE
    // ///////////////////////////////////////////////////////////////////////

    public interface PlayAllServiceComunicationInterface {
        void downloadMorePosts();

        void playAllCompleted();
    }

}
