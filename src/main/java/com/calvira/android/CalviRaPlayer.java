/*
 * Plays a post's sound and then, optionally, its attached stream, using two MediaPlayer objects
 * held by one shared instance. A request flows from playPost to playCurrent, which wires the
 * players and asks for audio focus. preparePost then fetches the file through SoundCache,
 * soundListener prepares the post player, and the prepared and completion listeners start the
 * post, then the attachment, and finally call the status listener so play-all can advance. The
 * shared state field, changed with compareAndSet, gates each step so that late callbacks from a
 * stopped request do nothing. Timers copy playback progress into the current BasePost, the lock
 * screen gets controls and metadata, and each stop is reported to analytics.
 */
package com.calvira.android;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.calvira.android.Interfaces.CalviRaPlayerControlInterface;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.BasePost;
import com.calvira.android.Receivers.MusicIntentReceiver;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Constants;
import com.calvira.android.hhbase.Helpers.SoundCache;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Singleton media player
 */
public class CalviRaPlayer {
    /**
     * Created lazily by getInstance and set back to null by finishPlayer, so the next getInstance
     * call builds a new object with fresh players.
     */
    private static CalviRaPlayer instance = null;
    /**
     * Assigned by playPost before anything else runs; every later callback (focus, download,
     * prepared, analytics) uses this value.
     */
    private Context context;
    private MediaPlayer postPlayer = new MediaPlayer();
    private MediaPlayer attachPlayer = new MediaPlayer();
    /**
     * Set by the attachment's prepared listener and read by the post's completion listener, so
     * whichever of the two events comes second starts the attachment; cleared on stop and when the
     * attachment starts.
     */
    private AtomicBoolean attachIsPrepared = new AtomicBoolean(false);
    /**
     * Set by the error listener on an I/O error while the post plays, and consumed by the post
     * completion listener with compareAndSet, so the attachment is skipped just once.
     */
    private AtomicBoolean shouldPlayNext = new AtomicBoolean(false);
    /**
     * Toggled by pauseResumeAttach and by transient focus loss; on focus gain it decides between
     * resuming the attachment and starting the post again.
     */
    private boolean attachIsPaused = false;
    private BasePost currentPost = null;
    /**
     * Part of the post's sound URL after "sounds/". It is compared with the downloaded file's path
     * after "samples/", so a file fetched for an earlier request is not played.
     */
    private String waitingUrl;
    private OnStatusChangeListener listener = null;
    /**
     * While true, each path that ends playback calls listener.onFinishPlaying so the caller can
     * start the next post.
     */
    private boolean playAll = false;
    /**
     * A new Timer is made on each post or attachment start; stopAll, finishPlayer and the
     * attachment's completion cancel it.
     */
    private Timer timer;
    private FragmentActivity activity = null;
    /**
     * Starts at SHOULD_STOP. preparePost moves it to SHOULD_LOAD_POST, the download moves it to
     * SHOULD_PLAY_POST, the prepared post moves it to SHOULD_PLAY_ATTACH when there is an
     * attachment, and starting the attachment, completion or stopAll return it to SHOULD_STOP.
     */
    private AtomicReference<State> state = new AtomicReference<>(State.SHOULD_STOP);

    /**
     * Cleared at each post start and set once the half-way report is sent, so each playback
     * reports its play at most once.
     */
    private boolean sentPlay = false;
    private boolean playAllButton = false;
    private String screenName;
    private AudioManager audioManager;

    private ComponentName eventReceiver;
    private RemoteControlClient remoteControlClient;
    /**
     * Written only when an image load completes; setLockScreenControls puts whatever bitmap it
     * holds at that moment into the lock screen artwork.
     */
    private Bitmap profilePicture;

    /**
     * executeControl compares commands with ==, so callers must pass these constant objects
     * themselves; an equal string built elsewhere matches nothing.
     */
    public static final String PLAY_COMMAND = "PLAY_PAUSE";
    public static final String PREVIOUS_COMMAND = "PREVIOUS";
    public static final String NEXT_COMMAND = "NEXT";

    /**
     * Static and shared by every instance; setControlInterface keeps it at a single entry.
     */
    public static ArrayList<CalviRaPlayerControlInterface> controlInterfaces = new ArrayList<>();

    private CalviRaPlayer() {}

    public static CalviRaPlayer getInstance() {
        if (instance == null) {
            instance = new CalviRaPlayer();
        }

        return instance;
    }

    /**
     * Replaces any interface already registered, so only the latest one receives lock-screen
     * commands.
     */
    public static void setControlInterface(CalviRaPlayerControlInterface controlInterface) {
        controlInterfaces.clear();
        controlInterfaces.add(controlInterface);
    }

    /**
     * Sends the command to each registered interface; a command matching none of the three
     * constants does nothing.
     */
    public static void executeControl(String command) {
        for (CalviRaPlayerControlInterface controlInterface : controlInterfaces) {
            if (command == PLAY_COMMAND) {
                controlInterface.playPausePost();
            } else if (command == PREVIOUS_COMMAND) {
                controlInterface.playPreviousPost();
            } else if (command == NEXT_COMMAND) {
                controlInterface.playNextPost();
            }
        }
    }

    /**
     * Turning play-all off notifies the listener at once, as if playback had finished; turning it
     * on notifies nothing.
     */
    public void setPlayAll(boolean playAll) {
        this.playAll = playAll;

        if (!playAll && listener != null) {
            listener.onFinishPlaying();
        }
    }

    public boolean isPlayingAll() {
        return playAll;
    }

    public void setPlayAllButton(boolean playAllButton) {
        this.playAllButton = playAllButton;
    }

    public boolean isPlayAllButtonPressed() {
        return playAllButton;
    }

    public void setListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public int getPostDuration() {
        return postPlayer.getDuration();
    }

    public int getPostCurrentPosition() {
        return postPlayer.getCurrentPosition();
    }

    /**
     * True if either player reports playing. A RuntimeException from isPlaying, such as
     * IllegalStateException from a player in a bad state, is logged and the result stays false.
     */
    public boolean isPlayingSomething() {
        boolean toReturn = false;

        try {
            if (postPlayer != null && attachPlayer != null) {
                toReturn = (isPlayingPost() || isPlayingAttach()) ? true : false;
            }
        } catch (RuntimeException exception) {
            Log.e("CalviRaPlayer", "message: " + exception.getMessage());
        }

        return toReturn;
    }

    /**
     * Checks for null because finishPlayer releases the players and sets the fields to null.
     */
    public boolean isPlayingPost() {
        return postPlayer != null ? postPlayer.isPlaying() : false;
    }

    public boolean isPlayingAttach() {
        return attachPlayer != null ? attachPlayer.isPlaying() : false;
    }

    /**
     * Returns true when a new playback starts and false when the tap stops the current one. For
     * example, tapping the post that is already playing stops it and returns false; tapping a
     * different post stops the first and starts the second, returning true.
     */
    public boolean playPost(BasePost post, Context context) {
        boolean toReturn;

        this.context = context;
        // Counts as busy when a player reports playing or a request is still loading or preparing,
        // meaning any state except SHOULD_STOP.
        if (isPlayingSomething() || state.get() == State.SHOULD_PLAY_POST || state.get() == State.SHOULD_PLAY_ATTACH
                || state.get() == State.SHOULD_LOAD_POST) {
            // A null used id becomes "-1" so the comparison below can call equalsIgnoreCase on it.
            if (currentPost.getUsedPostId() == null) {
                currentPost.setUsedPostId("-1");
            }

            // Check if user clicked the same post
            if (currentPost.getUsedPostId().equalsIgnoreCase(post.getUsedPostId()) || isPlayAllButtonPressed()) {
                toReturn = false;

                // The same post clicked, stop all
                if (isPlayingPost()) {
                    notifyEventPostStop(currentPost, StopReason.STOP_REASON_USER_INTERACTION.toString());
                } else if (isPlayingAttach()) {
                    notifyEventAttachStop(currentPost, StopReason.STOP_REASON_USER_INTERACTION.toString());
                }
                // Focus is released but play-all is left alone here; setPlayAll(false) then clears
                // it and notifies the listener.
                stopAll(true, false);
                setPlayAll(false);
            } else {
                // Find out what was playing, post or attachment, and stop
                if (isPlayingPost()) {
                    notifyEventPostStop(currentPost, StopReason.STOP_REASON_PLAY_ANOTHER.toString());
                } else if (isPlayingAttach()) {
                    notifyEventAttachStop(currentPost, StopReason.STOP_REASON_PLAY_ANOTHER.toString());
                }
                // Stopping first puts state back to SHOULD_STOP, which preparePost needs for its
                // compareAndSet to succeed.
                stopAll(true, false);
                toReturn = true;
                playCurrent(post);
                setPlayAll(true);
            }
        } else {
            // Just play the post
            toReturn = true;
            playCurrent(post);
            setPlayAll(true);
        }

        return toReturn;
    }

    /**
     * Uses remoteControlClient, which setLockScreenControls creates when playback starts, and
     * updates the lock screen to match the new pause state.
     */
    public void pauseResumeAttach() {
        if (attachPlayer != null) {
            if (attachIsPaused) {
                attachPlayer.start();
                attachIsPaused = false;
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                attachPlayer.pause();
                attachIsPaused = true;
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
        }
    }

    public boolean isAttachPaused() {
        return attachIsPaused;
    }

    /**
     * abandonAudioFocus releases focus, and stopPlayAll also ends play-all mode; focus loss passes
     * true for the second flag, user stops pass false.
     */
    public void stopAll(boolean abandonAudioFocus, boolean stopPlayAll) {
        // Set first so that download, prepared and attachment callbacks arriving later fail their
        // state checks and start nothing.
        state.set(State.SHOULD_STOP);
        attachIsPrepared.set(false);
        // Stop and reset return each player to idle, so setDataSource can be called on it again
        // for the next post.
        resetPlayer(postPlayer);
        resetPlayer(attachPlayer);

        if (currentPost != null) {
            currentPost.setDownloading(false);
            currentPost.setPlaying(false);
            currentPost.setScPlaying(false);
        }

        if (timer != null) {
            timer.cancel();
        }

        if (abandonAudioFocus && audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        // Clears play-all directly, without calling the listener as setPlayAll(false) would, and
        // shows stopped on the lock screen.
        if (stopPlayAll && isPlayingAll()) {
            playAll = false;

            if (remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
        }
    }

    /**
     * Releases both players and drops the shared instance, so a later getInstance starts from a
     * new object.
     */
    public void finishPlayer() {
        if (timer != null) {
            timer.cancel();
        }

        if (postPlayer != null) {
            postPlayer.stop();
            postPlayer.release();
            postPlayer = null;
        }

        if (attachPlayer != null) {
            attachPlayer.stop();
            attachPlayer.release();
            attachPlayer = null;
        }

        instance = null;
    }

    /**
     * Attaches the given prepared and completion listeners and a fresh error listener on every
     * play, and takes a partial wake lock so playback continues with the screen off.
     */
    private void setPlayer(MediaPlayer player, MediaPlayer.OnPreparedListener onPreparedListener,
                                                              MediaPlayer.OnCompletionListener onCompletionListener) {
        // A null player is replaced, and the listener reference decides which field gets the new
        // MediaPlayer: the post listener picks postPlayer, any other picks attachPlayer.
        if (player == null) player = onPreparedListener == postPlayerOnPreparedListener ? (postPlayer = new MediaPlayer()) : (attachPlayer = new MediaPlayer());

        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(onPreparedListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int w, int e) {
                String what = "";
                String extra = "";

                switch (w) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        what = "MEDIA_ERROR_SERVER_DIED";
                    break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        what = "MEDIA_ERROR_UNKNOWN";
                    break;
                }

                switch (e) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        extra = "MEDIA_ERROR_IO";

                        // During post playback the completion listener handles the move on through
                        // shouldPlayNext; otherwise, in play-all mode, the post is marked stopped
                        // and the listener advances right away.
                        if (isPlayingPost()) {
                            Log.d("CalviRaPlayer", "MEDIA_ERROR_IO is playing something");
                            shouldPlayNext.set(true);
                        } else if (playAll && listener != null) {
                            Log.d("CalviRaPlayer", "MEDIA_ERROR_IO play next");
                            currentPost.setScLoading(false);
                            currentPost.setPlaying(false);
                            state.set(State.SHOULD_STOP);

                            listener.onFinishPlaying();
                        }
                    break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        extra = "MEDIA_ERROR_MALFORMED";
                    break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        extra = "MEDIA_ERROR_TIMED_OUT";
                    break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        extra = "MEDIA_ERROR_UNSUPPORTED";
                        break;
                }

                Log.d("CalviRaPlayer", "what: " + what + " extra: " + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener. An I/O error while the post plays returns false, so the
                // completion listener consumes shouldPlayNext and playback moves on.
                return !shouldPlayNext.get();
            }
        });
    }

    /**
     * Null-tolerant because the players can be set to null by finishPlayer.
     */
    private void resetPlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * Stores the post, wires the players, and prepares the post only if focus is granted at once;
     * when it is not, nothing is loaded here.
     */
    private void playCurrent(BasePost post) {
        currentPost = post;
        setPlayer(postPlayer, postPlayerOnPreparedListener, postPlayerOnCompletionListener);

        if (currentPost.getAttach() != null) {
            setPlayer(attachPlayer, attachPlayerOnPreparedListener, attachPlayerOnCompletionListener);
        }

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            preparePost();
        }
    }

    /**
     * Runs only from SHOULD_STOP, so a second call while a download is pending does nothing.
     */
    private void preparePost() {
        if (state.compareAndSet(State.SHOULD_STOP, State.SHOULD_LOAD_POST)) {
            // Example: ".../sounds/a1.m4a" splits so that url[1] is "a1.m4a". The URL must contain
            // "sounds/", or url[1] does not exist.
            String[] url = currentPost.getSoundUrl().split("sounds/");
            waitingUrl = url[1];
            currentPost.setDownloading(true);
            soundCache = SoundCache.getInstance(context);
            soundCache.getSound(context, currentPost.getSoundUrl(), soundListener);
        }
    }

    /**
     * Starts the prepared post, takes its duration from the player, and polls progress every 10 ms
     * through MyTimerTask.
     */
    private void playPost() {
        if (postPlayer != null) {
            sentPlay = false;

            postPlayer.start();
            currentPost.setDownloading(false);
            currentPost.setDuration(getPostDuration());
            currentPost.setPlaying(true);
            timer = new Timer();
            timer.scheduleAtFixedRate(new MyTimerTask(), 0, 10);

            // Init lock screen controls
            setLockScreenControls(RemoteControlClient.PLAYSTATE_PLAYING, currentPost.getUsername(), currentPost.getDescription());
        }
    }

    /**
     * Registers MusicIntentReceiver for media buttons, creates a new RemoteControlClient, and
     * fills its metadata with the given album and title strings.
     */
    private void setLockScreenControls(int playbackState, String album, String title) {
        eventReceiver = new ComponentName(context, MusicIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(eventReceiver);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(eventReceiver);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        audioManager.registerRemoteControlClient(remoteControlClient);
        remoteControlClient.setPlaybackState(playbackState);

        // These flags make the lock screen show previous, next and play/pause; presses are
        // broadcast to the receiver named by eventReceiver.
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                                                     RemoteControlClient.FLAG_KEY_MEDIA_NEXT     | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The load is asynchronous and its result only updates profilePicture, so it does not
        // change the metadata applied below.
        imageLoader.loadImage(currentPost.getImageBackUrl(), imageLoadingListener);

        remoteControlClient.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "Hey Hey")
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, profilePicture)
                .apply();
    }

    /**
     * Does nothing when the post has no attachment or the user setting hides attachment playback.
     * A type matching "soundcloud" in any case gets the client id added as a query parameter.
     */
    private void prepareAttach() {
        if (currentPost.getAttach() != null) {
            UserData userData = new UserData(context);

            if (!userData.isHideAttachPlay()) {
                String url;

                if (currentPost.getAttach().getType().equalsIgnoreCase("soundcloud")) {
                    url = currentPost.getAttach().getStreamUrl() + "?client_id=" + Constants.SCCLIENTID;
                } else {
                    url = currentPost.getAttach().getStreamUrl();
                }

                try {
                    attachPlayer.setDataSource(url);
                    // Preparing finishes in attachPlayerOnPreparedListener; if setDataSource
                    // throws IOException, the stack trace is printed and the attachment is never
                    // prepared.
                    attachPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches the post's flags from post playback to attachment playback; the duration comes from
     * the attachment's own data, not from the player.
     */
    private void playAttach() {
        attachPlayer.start();

        currentPost.setDuration(currentPost.getAttach().getDuration());
        currentPost.setCurrentAttachPlayingTime(0);
        currentPost.setPlaying(false);
        currentPost.setScLoading(false);
        currentPost.setScPlaying(true);

        timer = new Timer();
        timer.scheduleAtFixedRate(new MySCTimerTask(), 0, 10);

        // Init lock screen controls
        setLockScreenControls(RemoteControlClient.PLAYSTATE_PLAYING, currentPost.getAttach().getArtist(), currentPost.getAttach().getDescription());
    }

    /**
     * Completion is the played time over the duration. For example, 30000 ms played of 60000 ms
     * gives 0.5. Both completion and duration are left out when the duration is 0, so no division
     * by zero takes place.
     */
    public void notifyEventPostStop(final BasePost post, String stopReason) {
        Map<String, Object> map = new HashMap<>();

        if (post != null) {
            if (post.getDuration() != 0) {
                Float completion = (float) post.getCurrentPlayingTime() / post.getDuration();
                Integer duration = post.getDuration();

                map.put(context.getString(R.string.HHPropertyPlayCompletionLevel), completion);
                map.put(context.getString(R.string.HHPropertyPostDuration), duration);
            }
        }

        map.put(context.getString(R.string.HHPropertyScreen), getScreenName());
        map.put(context.getString(R.string.HHPropertyPlayInterruptionReason), stopReason);

        JSONObject dictionary = new JSONObject(map);
        AnalyticsHelper.trackEvent(context, EventFactory.didPlayPostEvent(activity), dictionary, "didPlayPost");
    }

    /**
     * Expects post to have an attachment. Its type is lower-cased and trimmed, then the first
     * letter is raised, so " audio " becomes "Audio".
     */
    public void notifyEventAttachStop(final BasePost post, String stopReason) {
        Map<String, Object> map = new HashMap<>();

        if (post.getAttach().getDuration() != 0) {
            Float completion = (float)  post.getCurrentAttachPlayingTime() / post.getAttach().getDuration();
            Integer duration = post.getAttach().getDuration();

            map.put(context.getString(R.string.HHPropertyPlayCompletionLevel), completion);
            map.put(context.getString(R.string.HHPropertyPostDuration), duration);
        }

        String attachType = post.getAttach().getType().toLowerCase();
        char[] stringArray = attachType.trim().toCharArray();
        stringArray[0] = Character.toUpperCase(stringArray[0]);
        attachType = new String(stringArray);

        map.put(context.getString(R.string.HHPropertyPostSoundAttachType), attachType);
        map.put(context.getString(R.string.HHPropertyScreen), getScreenName());
        map.put(context.getString(R.string.HHPropertyPlayInterruptionReason), stopReason);

        JSONObject dictionary = new JSONObject(map);
        AnalyticsHelper.trackEvent(context, EventFactory.didPlayPostAttachEvent(activity), dictionary, "didPlayAttach");
    }

    /**
     * Focus gain resumes a paused attachment or else starts the post. Full loss stops everything
     * and ends play-all. Transient loss stops a playing post, while a playing attachment is only
     * paused.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case (AudioManager.AUDIOFOCUS_GAIN):
                    if (attachIsPaused) {
                        attachPlayer.start();
                        attachIsPaused = false;
                    } else {
                        playPost();
                    }
                break;
                case (AudioManager.AUDIOFOCUS_LOSS):
                    stopAll(true, true);
                break;
                case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                    if (postPlayer != null && postPlayer.isPlaying()) {
                        stopAll(false, true);
                    } else if (attachPlayer.isPlaying()){
                        attachPlayer.pause();
                        attachIsPaused = true;
                    }
                break;
            }
        }
    };

    /**
     * Stored by preparePost each time it runs.
     */
    private SoundCache soundCache;
    private SoundCache.DownloadSoundListener soundListener = new SoundCache.DownloadSoundListener() {
        public void onSoundDownloaded(File sample) {
            // Only the first callback after preparePost moves the state on; a callback for a
            // stopped or superseded request fails this check and does nothing.
            if (state.compareAndSet(State.SHOULD_LOAD_POST, State.SHOULD_PLAY_POST)) {
                try {
                    String urlCheck = sample.getAbsolutePath();
                    // Example: ".../samples/a1.m4a" gives "a1.m4a", which matches a waitingUrl
                    // taken from ".../sounds/a1.m4a".
                    String[] url = urlCheck.split("samples/");

                    // The attachment is prepared in parallel with the post, so it can be ready
                    // when the post ends.
                    if (waitingUrl.equals(url[1])) {
                        postPlayer.setDataSource(sample.getAbsolutePath());
                        postPlayer.prepareAsync();
                        Log.d("cba", "preparing post");

                        if (currentPost.getAttach() != null) {
                            Log.d("cba", "preparing attach");
                            prepareAttach();
                        }
                    } else if (state.compareAndSet(State.SHOULD_PLAY_POST, State.SHOULD_STOP)) {
                        preparePost();
                    }
                } catch (IOException e) {
                    // A file the player cannot read stops the load, so the post can be played again.
                    e.printStackTrace();
                    stopAll(true, false);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts playback only while state is SHOULD_PLAY_POST. The analytics tag depends on play-all
     * mode, and with an attachment the state moves to SHOULD_PLAY_ATTACH so the attachment may
     * start later.
     */
    private MediaPlayer.OnPreparedListener postPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            if (state.get() == State.SHOULD_PLAY_POST) {
                if (isPlayingAll()) {
                    AnalyticsHelper.trackEvent(context, EventFactory.startPlayingPostEvent(context), "startPlayingPostAll");
                } else {
                    AnalyticsHelper.trackEvent(context, EventFactory.startPlayingPostEvent(context), "startPlayingPostSingle");
                }

                playPost();
                if (currentPost.getAttach() != null) {
                    state.compareAndSet(State.SHOULD_PLAY_POST, State.SHOULD_PLAY_ATTACH);
                }
            }
        }
    };

    /**
     * Reports the end, then either moves on after an I/O error, plays or waits for the attachment,
     * or finishes and lets play-all advance.
     */
    private MediaPlayer.OnCompletionListener postPlayerOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Log.d("cba", "finish playing post");
            notifyEventPostStop(currentPost, StopReason.STOP_REASON_END_OF_FILE.toString());
            // Resets right away so this player can take the next post's data source.
            resetPlayer(mp);

            // Skip attach play, requested to play next
            if (shouldPlayNext.compareAndSet(true, false)) {
                currentPost.setScLoading(false);
                currentPost.setPlaying(false);
                state.set(State.SHOULD_STOP);

                if (playAll && listener != null) {
                    listener.onFinishPlaying();
                }
            } else {
                // Play attach
                if (currentPost.getAttach() != null && !new UserData(context).isHideAttachPlay()) {
                    currentPost.setScLoading(true);
                    currentPost.setPlaying(false);
                    // When the attachment is not prepared yet, nothing starts here;
                    // attachPlayerOnPreparedListener starts it once preparing finishes.
                    if (state.get() == State.SHOULD_PLAY_ATTACH && attachIsPrepared.get()) {
                        Log.d("cba", "playing attach");
                        attachIsPrepared.set(false);
                        playAttach();
                    }
                } else {
                    currentPost.setPlaying(false);
                    state.set(State.SHOULD_STOP);
                    if (playAll && listener != null) {
                        listener.onFinishPlaying();
                    }
                }
            }
        }
    };

    /**
     * Starts the attachment only if the post has stopped playing and the state is still
     * SHOULD_PLAY_ATTACH; the compareAndSet to SHOULD_STOP keeps a repeated call from starting it
     * twice.
     */
    private MediaPlayer.OnPreparedListener attachPlayerOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Log.d("cba", "attach prepared");
            attachIsPrepared.set(true);

            if (!postPlayer.isPlaying() && state.compareAndSet(State.SHOULD_PLAY_ATTACH, State.SHOULD_STOP)) {
                Log.d("cba", "playing attach");
                playAttach();
            }
        }
    };

    private MediaPlayer.OnCompletionListener attachPlayerOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Log.d("cba", "finish playing attach");
            // Reported with the end-of-file reason before the player is reset.
            notifyEventAttachStop(currentPost, StopReason.STOP_REASON_END_OF_FILE.toString());
            resetPlayer(mp);

            // attachIsPrepared is cleared so the next post waits for its own attachment to
            // prepare; the state goes back to SHOULD_STOP, so the next play request starts anew.
            // The attachment's timer ends here, before play-all makes the next post current.
            currentPost.setPlaying(false);
            attachIsPrepared.set(false);
            state.set(State.SHOULD_STOP);
            if (timer != null) {
                timer.cancel();
            }
            if (playAll && listener != null) {
                listener.onFinishPlaying();
            }
        }
    };

    /**
     * Only a completed load matters: it stores the bitmap for the lock screen, and the other
     * callbacks do nothing.
     */
    ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view , Bitmap loadedImage) {
            profilePicture = loadedImage;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /*
        Timer tasks
     */

    // Post player
    class MyTimerTask extends TimerTask {
        /**
         * Runs every 10 ms. It reports the percentage from the last stored time, then stores the
         * player's position. For example, 15000 of 60000 ms gives 25. It cancels itself once
         * nothing plays or the stored time reaches the duration.
         */
        public synchronized void run() {
            if (isPlayingSomething() && currentPost.getCurrentPlayingTime() < currentPost.getDuration()) {
                Log.w("HHPlayer", "" +  currentPost.getCurrentPlayingTime());
                if (currentPost.getOnPlay() != null) {
                    int progress = 100 * currentPost.getCurrentPlayingTime() / currentPost.getDuration();
                    currentPost.getOnPlay().onUpdatePlayingProgress(progress);
                }

                currentPost.setCurrentPlayingTime(getPostCurrentPosition());
                // With a duration of 60000 ms, the first tick past 30000 ms sends the play report;
                // sentPlay blocks any repeat.
                if (!sentPlay && currentPost.getCurrentPlayingTime() > currentPost.getDuration() / 2) {
                    new PostPostPlay().execute();
                    sentPlay = true;
                }
            } else {
                cancel();
            }
        }
    }

    /**
     * Sends the play report off the main thread, reading currentPost when it runs along with the
     * stored access token.
     */
    private class PostPostPlay extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            UserData userData = new UserData(context);

            PostController postController = new PostController(context);
            postController.postPostPlay(currentPost.getUsername(), currentPost.getPostId(), userData.getAccessToken());

            return null;
        }
    }

    // Attach player
    class MySCTimerTask extends TimerTask {
        /**
         * These fields are recomputed on every run and hold only the latest tick's values.
         */
        int position;
        int duration;
        boolean hasTimeLeft;
        boolean isPlaying;

        /**
         * Copies the attachment player's position into the post every 10 ms, and stops once
         * playback ends or the position reaches the duration from the attachment's data.
         */
        public void run() {
            // Puts a new MediaPlayer in place if the field is null, so getCurrentPosition has an
            // object to call.
            if (attachPlayer == null) attachPlayer = new MediaPlayer();

            position = attachPlayer.getCurrentPosition();
            duration = currentPost.getAttach().getDuration();
            hasTimeLeft = position < duration ? true : false;
            isPlaying = isPlayingSomething();

            if (isPlaying && hasTimeLeft) {
                currentPost.setCurrentAttachPlayingTime(attachPlayer.getCurrentPosition());
            } else {
                currentPost.setScPlaying(false);
                cancel();
            }
        }
    }

    /*
        Analytics events
     */

    public enum StopReason {
        STOP_REASON_UNKNOWN,
        STOP_REASON_USER_INTERACTION,
        STOP_REASON_END_OF_FILE,
        STOP_REASON_NEXT,
        STOP_REASON_PREVIOUS,
        STOP_REASON_PLAY_ANOTHER,
        STOP_REASON_ERROR;

        /**
         * These labels are sent as the interruption reason in analytics; all seven constants are
         * listed, so the default branch is not reached.
         */
        @Override
        public String toString() {
            String reason = "";

            switch (this) {
                case STOP_REASON_UNKNOWN:
                    reason = "Unknown";
                break;
                case STOP_REASON_USER_INTERACTION:
                    reason = "Stop UI";
                break;
                case STOP_REASON_END_OF_FILE:
                    reason = "End";
                break;
                case STOP_REASON_NEXT:
                    reason = "Next";
                break;
                case STOP_REASON_PREVIOUS:
                    reason = "Previous";
                break;
                case STOP_REASON_PLAY_ANOTHER:
                    reason = "Play Another";
                break;
                case STOP_REASON_ERROR:
                    reason = "Error";
                break;
                default:
                    reason = "STOP_REASON_UNKNOWN";
            }

            return reason;
        }
    }

    public enum State {
        SHOULD_LOAD_POST,
        SHOULD_PLAY_POST,
        SHOULD_PLAY_ATTACH,
        /**
         * The initial and idle state; preparePost starts a new load only from here.
         */
        SHOULD_STOP
    }

    public interface OnStatusChangeListener {
        /**
         * Called when a post or attachment ends in play-all mode, after an I/O error in play-all
         * mode, and whenever play-all is turned off.
         */
        void onFinishPlaying();
    }
}
