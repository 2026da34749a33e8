/*
 * Lets the user play back a recorded voice clip with adjustable pitch and speed and an optional
 * sound effect played after it, then encodes, joins and uploads the result and posts it with a
 * comment. Releasing a slider or picking an effect rebuilds the voice player through reloadPlayer,
 * and the shared PlayState field tells which of the two players must be stopped. Sending opens a
 * comment dialog while compileSound re-encodes the voice, re-encodes any chosen effect, joins them
 * with AppendAudio and uploads the merged file, keeping the returned sound id in remoteSoundId.
 * When the dialog reports its result, onFinishedDialog posts or replies with that id and can share
 * the link to Facebook and Twitter. All work files are named from the incoming filename extra, so
 * that extra must be present and contain a dot.
 */
package com.calvira.android;

import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.crittercism.app.Crittercism;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.Fragments.TextFragment;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.SendPost;
import com.calvira.android.REST.RESTfulModels.SendPostResponse;
import com.calvira.android.REST.RESTfulModels.Upload;
import com.calvira.android.REST.RESTfulModels.UploadSoundResponse;
import com.calvira.android.hhbase.UserData.UserData;
import com.smp.soundtouchandroid.OnProgressChangedListener;
import com.smp.soundtouchandroid.SoundStreamAudioPlayer;
import com.smp.soundtouchandroid.SoundStreamFileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class RecordStudioActivity extends CalviRaBaseFragmentActivity
        implements TextFragment.CommentDialogListener {
    /**
     * Pitch passed to both the voice player and the voice encoder; 0 is the neutral value the
     * pitch slider gives at its centre.
     */
    private float pitchVar = 0;
    /**
     * Playback and encoding speed factor; 1 leaves the voice at its recorded length, and the shown
     * duration is divided by it.
     */
    private float speedVar = 1;
    /**
     * Path of the recorded voice; every other work file name below is derived from it in onCreate.
     */
    private String audioFileName;
    /**
     * Voice re-encoded with the current speed and pitch; AppendAudio reads it as the first track.
     */
    private String audioFileNameOut;
    /**
     * Final joined file that is uploaded; AppendAudio writes it whether or not an effect is
     * selected.
     */
    private String mergedAudioFileNameOut;
    /**
     * Player for the voice, rebuilt by every reloadPlayer call so it picks up the latest speed and
     * pitch.
     */
    private SoundStreamAudioPlayer player;
    /**
     * Player for the chosen effect, or null when no effect is selected; its duration is added to
     * the shown time.
     */
    private MediaPlayer player2;
    private SeekBar pitch;
    private ImageButton playButton;
    private TextView duration;
    private SeekBar speed;
    private final String TAG = "STUDIO";
    /**
     * Local copy of the chosen effect asset, written by createFileFromInputStream and read by
     * player2 and the effect encoder.
     */
    private String selectedAudio = null;
    /**
     * View id of the selected effect button, or 0 when none is selected; tapping the same id again
     * clears the choice.
     */
    private int selectedId = 0;
    /**
     * Text the comment dialog opens with; empty for a new post, a mention of the replied user for
     * a reply.
     */
    private String replyText = "";
    private boolean isTwitter = false;
    private boolean isFacebook = false;
    private TextFragment fragment;
    /**
     * Tells compileSound and AppendAudio whether an effect track has to be encoded and appended
     * after the voice.
     */
    private boolean hasSoundEffect = false;
    /**
     * Effect re-encoded at speed 1 and pitch 0; used as the second track only when hasSoundEffect
     * is set.
     */
    private String audioAppendFileNameOut;
    /**
     * Shared by the play button, the players' callbacks, reloadPlayer and onDestroy to decide
     * which player to stop.
     */
    private PlayState state = PlayState.NONE;
    /**
     * Sound id returned by the upload; empty until the upload succeeds, and sent with the post in
     * onFinishedDialog.
     */
    private String remoteSoundId = "";

    /**
     * Records a screen-view analytics event on each resume, for replies and new posts alike.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //track event
        if (getIntent().hasExtra("replyPost")) {
            AnalyticsHelper.trackEvent(this,
                    EventFactory.postEffectScreenViewedEvent(this));
        } else {
            AnalyticsHelper.trackEvent(this,
                    EventFactory.postEffectScreenViewedEvent(this));
        }
    }

    /**
     * Called through TextFragment.CommentDialogListener once the comment dialog is done; a
     * cancelled dialog leaves the activity open and posts nothing.
     */
    @Override
    public void onFinishedDialog(final int resultCode, final Bundle result) {
        if (resultCode != RESULT_CANCELED) {
            // The post and the optional shares are network calls, so they run in a background task
            // rather than on the main thread.
            AsyncTask sendPost = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    PostController controller = new PostController();
                    UserData data = new UserData(RecordStudioActivity.this);
                    SendPost send = new SendPost();
                    send.setAccessToken(data.getAccessToken());
                    send.setDescription(result.getString("comment"));
                    // The share choices are read from the dialog's result bundle and stored in
                    // fields before the post is sent.
                    isFacebook = result.getBoolean("facebook");
                    isTwitter = result.getBoolean("twitter");
                    String postid = null;
                    String userid = null;
                    // Both reply extras come from the launching intent; without replyPost the
                    // sound goes out as a new post rather than a reply.
                    if (getIntent().hasExtra("replyPost")) {
                        postid = getIntent().getStringExtra("replyPost");
                        userid = getIntent().getStringExtra("replyTo");
                    }
                    // remoteSoundId is filled in by the upload in compileSound, so the post
                    // carries whatever id that upload returned.
                    send.setSoundId(remoteSoundId);
                    SendPostResponse response = null;
                    if (postid != null) {
                        response = controller.sendReply(send, userid, postid);
                    } else {
                        response = controller.sendPost(send);
                    }
                    // Sharing happens only after the server accepted the post, since the shared
                    // link is the short URL from its response.
                    if (response.getResponse().isSuccess()) {
                        if (isFacebook) {
                            publishStory(response.getData().getShortUrl(), data.getUsername(),
                                    result.getString("comment"));
                        }
                        if (isTwitter) {
                            shareTwitter(response.getData().getShortUrl(), data.getUsername(),
                                    result.getString("comment"));
                        }
                    }
                    return null;
                }
            };
            sendPost.execute();
            //goto last activity
            setResult(RESULT_OK);
            // The activity finishes with RESULT_OK right away, while the post task keeps running
            // in the background.
            finish();

        }
    }

    /**
     * Publishes a link to the sound on the signed-in user's Facebook feed, using the active
     * Facebook session.
     */
    private void publishStory(String url, String user, String text) {
        Session session = Session.getActiveSession();

        Bundle postParams = new Bundle();
        UserData userData = new UserData(this);
        postParams.putString("link", url);
        postParams.putString("name", "Calvira");
        postParams.putString("caption", getString(R.string.publish_fb_caption));
        // The description is built from the comment before the message prefix is added below, so
        // it holds the plain comment.
        postParams.putString("description", text + " - " + getString(R.string.sound_by, user));
        // When the sound belongs to another user, the message names that user first, as in "user:
        // comment".
        if (!userData.getUsername().equals(user)) {
            text = user + ": " + text;
        }
        text = getString(R.string.app_name) + "< " + text;
        postParams.putString("message", text);
        // A Graph API request to "me/feed" with POST posts to the current user's own feed.
        Request request = Request.newGraphPathRequest(session, "me/feed", null);

        request.setParameters(postParams);
        request.setHttpMethod(HttpMethod.POST);
        // executeAndWait blocks until the request finishes, which is why this is called only from
        // the background task.
        request.executeAndWait();
    }

    /**
     * Tweets the comment with a link to the sound, keeping the whole status within 140 characters.
     */
    private void shareTwitter(String url, String user, String text) {
        UserData userData = new UserData(this);
        String twitText = text;
        // Drops the "@" from mentions while keeping the name, so "@bob nice" becomes "bob nice".
        twitText = twitText.replaceAll("@(\\w+)", "$1");
        if (!userData.getUsername().equals(user)) {
            twitText = user + ": " + twitText;
        }
        twitText = getString(R.string.app_name) + "< " + twitText;
        // The link is appended with one space, so text plus URL plus 1 must fit in 140.
        if (twitText.length() + url.length() + 1 > 140) {
            // With a 20-character URL, maxLength is 139 - 20 - 2 = 117; the cut text plus ".." is
            // 119 characters, and adding " " and the URL gives exactly 140.
            int maxLength = 139 - url.length() - 2;
            twitText = twitText.substring(0, (maxLength));
            twitText += "..";
        }
        twitText += " " + url;

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(getString(R.string.tw_consumerkey));
        cb.setOAuthConsumerSecret(getString(R.string.tw_consumersecret));
        // The user's stored Twitter token and secret sign the request, together with the app's
        // consumer key and secret from resources.
        AccessToken accessToken = new AccessToken(userData.getTWToken(), userData.getTWTokenSecret());
        Twitter twitter = new TwitterFactory(cb.build()).getInstance(accessToken);
        try {
            twitter.updateStatus(twitText);
        } catch (TwitterException e) {
            // A failed tweet is only logged to Crittercism, so the post itself still counts as
            // done.
            Crittercism.logHandledException(e);
        }
    }

    /**
     * Builds the reply text, derives the work file names, wires the sliders and play button, and
     * finally creates the first voice player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a reply, the dialog text starts with a mention of the replied user, followed by the
        // original description with some mentions removed.
        if (getIntent().hasExtra("replyTo")) {
            //get mentions from text
            String replyedFrom = getIntent().getStringExtra("replyedFrom");
            String text = getIntent().getStringExtra("description");
            // Removes "@replyedFrom " wherever it appears in the description.
            if (replyedFrom != null && text.contains(replyedFrom)) {
                String alt = "@" + replyedFrom + " ";
                if (alt.startsWith(alt)) {
                    text = text.replace(alt, "");
                }
            }
            //remove own mention
            String result_text = "";
            // Of the leading words, the first mention containing replyTo is dropped; once any word
            // that is not a mention is seen, the rest is kept unchanged.
            boolean wasReplaced = false;
            String[] words = text.split(" ");
            // With replyTo "ana" and text "@ana @bo hi", "@ana" is dropped, "@bo" and "hi" are
            // kept, and the result becomes "@ana @bo hi" after the mention is put back in front.
            for (String word : words) {
                    if (!word.startsWith("@") && !wasReplaced) {
                        wasReplaced = true;
                    } else if (word.contains(getIntent().getStringExtra("replyTo")) && !wasReplaced) {
                        wasReplaced = true;
                        word = "";
                    }
                    // Dropped words are empty here, so they add neither text nor a space.
                    result_text += word.length() > 0 ? (word + " ") : "";
            }
            text = result_text.trim();
            // The replied user's mention is always placed first, whether or not it was found in
            // the text.
            text = "@" + getIntent().getStringExtra("replyTo") + " " + text;
            replyText = text;
        }
        audioFileName = getIntent().getExtras().getString("filename", null);
        // For "/x/rec.m4a" this gives "/x/rec_out.m4a", "/x/rec_out_merged.m4a",
        // "/x/rec_out_append.m4a" and "/x/rec_selected.m4a"; everything from the last dot is
        // replaced.
        audioFileNameOut = audioFileName.substring(0, audioFileName.lastIndexOf("."))
                + "_out.m4a";
        mergedAudioFileNameOut = audioFileName.substring(0, audioFileName.lastIndexOf("."))
                + "_out_merged.m4a";
        audioAppendFileNameOut = audioFileName.substring(0, audioFileName.lastIndexOf("."))
                + "_out_append.m4a";
        selectedAudio = audioFileName.substring(0, audioFileName.lastIndexOf("."))
                + "_selected.m4a";
        // Any voice or merged output left by an earlier session is replaced by an empty file
        // before encoding starts.
        try {
            File f = new File(audioFileNameOut);
            if (f.exists()) {
                f.delete();
                f.createNewFile();
            }
            File g = new File(mergedAudioFileNameOut);
            if (g.exists()) {
                g.delete();
                g.delete();
                g.createNewFile();
            }
        } catch (IOException e) {
        }
        setContentView(R.layout.activity_record);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (audioFileName == null) {
            String eMessage = "No audio file passed to Studio Activity";
            Log.e(TAG, eMessage);
            Toast.makeText(this, TAG + ": " + eMessage, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
        duration = (TextView) findViewById(R.id.duration);
        pitch = (SeekBar) findViewById(R.id.studio_pitch_bar);
        speed = (SeekBar) findViewById(R.id.studio_speed_bar);
        // Slider changes only update pitchVar; the player is rebuilt once, when the finger is
        // lifted.
        pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 is the centre. Above it, progress 100 gives 50 / 8.3333 ≈ 6; below
                // it, progress 0 gives -50 / 12.5 = -4, so the range is lopsided.
                int val = (progress - 50);
                if (val == 0) {
                    pitchVar = 0;
                } else if (val > 0) {
                    pitchVar = (val / (float) 8.3333);
                } else {
                    pitchVar = (val / (float) 12.5);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rebuilding the player is what applies the new pitch, and it also stops any
                // playback in progress.
                reloadPlayer();
            }
        });
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Above the centre the speed is 1 + val / 50, so progress 75 gives 1.5 and 100
                // gives 2.0. Below it, progress 0 gives 150 / 200 = 0.75 and 25 gives 150 / 175 ≈
                // 0.86. At 50 it is exactly 1.
                int val = (progress - 50);
                if (val == 0) {
                    speedVar = 1;
                } else if (val > 0) {
                    speedVar = 1 + val / (float) 50.0;
                } else {
                    speedVar = 150 / (Math.abs(val) + (float) 150.0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the new speed by rebuilding the player, which also refreshes the
                // duration text shown.
                reloadPlayer();
            }
        });
        playButton = (ImageButton) findViewById(R.id.studio_play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles playback: from NONE it plays, while the voice or the effect
                // after it is playing it stops, and during an effect preview it stops the preview
                // and plays.
                boolean shouldPlay = false;
                switch (state) {
                    case NONE:
                        shouldPlay = true;
                        break;
                    case PLAYER1:
                    case PLAYING_FROM_1:
                        // reloadPlayer stops the current player and leaves state at NONE, so this
                        // press acts as stop.
                        reloadPlayer();
                        break;
                    case PLAYER2: //first stop playing the player2, then play 1
                        reloadPlayer();
                        shouldPlay = true;
                        break;
                }
                if (shouldPlay) {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.recordeditpoststopbutton));
                    // player is null only when building it in reloadPlayer threw, in which case
                    // nothing plays but the button still shows stop.
                    if (player != null) {
                        player.setOnProgressChangedListener(new OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(int track, double percentagePlayed, long decodedPosition) {
                                //don't worry about this
                            }

                            // When the voice ends, the selected effect plays right after it; with
                            // no effect, the screen is reset at once.
                            @Override
                            public void onTrackEnd(int track) {
                                //play sound 2
                                if (player2 != null) {
                                    // PLAYING_FROM_1 tells a later stop that the voice has ended
                                    // and only player2 is left to stop.
                                    state = PlayState.PLAYING_FROM_1;
                                    player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            //reset all on UI thread
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The reset touches views, so it is posted to the UI
                                                    // thread rather than run in the media callback.
                                                    reloadPlayer();
                                                }
                                            });
                                        }
                                    });
                                    player2.start();
                                    player2.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            return false;
                                        }
                                    });
                                } else {
                                    reloadPlayer();
                                }
                            }

                            @Override
                            public void onExceptionThrown(final String s) {

                            }
                        });
                        // State is set before playback starts so that a press during playback
                        // finds PLAYER1 and stops it.
                        state = PlayState.PLAYER1;
                        // The SoundStreamAudioPlayer is a Runnable; it is run on a new thread, and
                        // start is called on it after that thread is launched.
                        new Thread(player).start();
                        player.start();
                    }
                }
            }
        });
        reloadPlayer();
    }

    /**
     * Stops whatever the state says is playing, returns to NONE with the play icon, and builds a
     * new voice player with the current speed and pitch.
     */
    public void reloadPlayer() {
        //check if we should stop a player
        switch (state) {
            case NONE: //nothing, no stopping
                break;
            case PLAYER1: //only stop 1
                if (player != null) {
                    player.stop();
                }
                break;
            case PLAYING_FROM_1:  //1 has already ended, stop 2
            case PLAYER2: //stop only 2
                if (player2 != null) {
                    player2.stop();
                    if (selectedAudio != null) {
                        // MediaPlayer.create returns a prepared player, so making a new one here
                        // lets the effect start again later without a separate prepare call.
                        player2 = MediaPlayer.create(this, Uri.fromFile(new File(selectedAudio)));
                    } else {
                        player2 = null;
                    }
                }
                break;
        }
        state = PlayState.NONE;
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.recordeditpostplaybutton));
        try {
            // A new player is built on every call because speed and pitch are fixed when it is
            // constructed.
            player = new SoundStreamAudioPlayer(0, audioFileName, speedVar, pitchVar);
            // The voice duration is divided by 1,000,000 and by the speed, and the effect's
            // millisecond duration by 1000. For 3,000,000 at speed 1.5 with a 2500 ms effect this
            // shows "2s+2.5s".
            duration.setText("" + new DecimalFormat("#.#").format((player.getDuration() / speedVar) / 1000000.0) + "s" + (player2 != null ? ("+" + new DecimalFormat("#.#").format((player2.getDuration()) / (double) 1000) + "s") : ""));
        } catch (IOException e) {
            Crittercism.logHandledException(e);
        }
    }

    /**
     * Puts the sliders back at their centre, clears the effect choice and rebuilds the player to
     * match.
     */
    public void restoreDefaults() {
        //reset default
        pitch.setProgress(50);
        // setProgress goes through onProgressChanged, which sets speedVar to 1 and pitchVar to 0
        // at progress 50; it does not call onStopTrackingTouch, hence the explicit reloadPlayer
        // below.
        speed.setProgress(50);
        // A new ViewStub is just a view to pass along; with reset true, selectEffect clears the
        // choice whatever view it gets.
        ViewStub s = new ViewStub(this);
        selectEffect(s, true);
        reloadPlayer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.studio_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_send:
                // fragment is assigned before compileSound because the encode and upload callbacks
                // call onSoundReady, onSoundFailed or dismiss on it.
                fragment = TextFragment.newInstance(replyText, false, null, null);
                fragment.show(getSupportFragmentManager(), "dialog");
                // Encoding and upload run while the user types the comment; the dialog is told
                // when the sound is ready or has failed.
                compileSound();
                break;
            case R.id.action_defaults:
                restoreDefaults();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Click handler for the effect buttons; a normal tap selects or deselects the tapped effect.
     */
    public void selectEffect(View v) {
        selectEffect(v, false);
    }

    /**
     * Stops playback, shows every effect button as idle, then either clears the choice or copies
     * the tapped effect into selectedAudio and plays it as a preview.
     */
    public synchronized void selectEffect(View v, boolean reset) {
        // Any playing voice or preview is stopped first, so at most one player is left running.
        reloadPlayer();
        // These three arrays are matched by index. The effect button at ids[i] shows drawables[i]
        // when idle and activeDrawables[i] when selected, so the order must stay the same in all three.
        int[] ids = {R.id.effect_bell, R.id.effect_applause,
                R.id.effect_drums, R.id.effect_car, R.id.effect_cricket,
                R.id.effect_donkey, R.id.effect_elephant, R.id.effect_guitar,
                R.id.effect_laugh, R.id.effect_rooster};
        int[] drawables = {R.drawable.recordeditpostsoundspicturebell,
                R.drawable.recordeditpostsoundspictureapplause,
                R.drawable.recordeditpostsoundspicturedrums,
                R.drawable.recordeditpostsoundspicturecarbreak,
                R.drawable.recordeditpostsoundspicturecricket,
                R.drawable.recordeditpostsoundspicturedonkey,
                R.drawable.recordeditpostsoundspictureelephant,
                R.drawable.recordeditpostsoundspictureguitar,
                R.drawable.recordeditpostsoundspicturelaugh,
                R.drawable.recordeditpostsoundspicturerooster,
        };
        int[] activeDrawables = {R.drawable.recordeditpostsoundspicturebellactive,
                R.drawable.recordeditpostsoundspictureapplauseactive,
                R.drawable.recordeditpostsoundspicturedrumsactive,
                R.drawable.recordeditpostsoundspicturecarbreakactive,
                R.drawable.recordeditpostsoundspicturecricketactive,
                R.drawable.recordeditpostsoundspicturedonkeyactive,
                R.drawable.recordeditpostsoundspictureelephantactive,
                R.drawable.recordeditpostsoundspictureguitaractive,
                R.drawable.recordeditpostsoundspicturelaughactive,
                R.drawable.recordeditpostsoundspictureroosteractive
        };
        // All buttons are reset to their idle image; only the newly chosen one gets its active
        // image at the end.
        for (int i = 0; i < ids.length; i++) {
            ImageButton ib = (ImageButton) findViewById(ids[i]);
            ib.setImageDrawable(getResources().getDrawable(drawables[i]));
        }
        int id = 0;
        hasSoundEffect = false;
        // Tapping the selected effect again, or a reset, leaves no effect: player2 becomes null so
        // the shown duration drops the "+" part.
        if (selectedId == v.getId() || reset) {
            selectedId = 0;
            player2 = null;
            reloadPlayer();
            return;
        }
        // Each button maps to one asset file name and the active image at the same index in
        // activeDrawables.
        String selectedSound = null;
        switch (v.getId()) {
            case R.id.effect_bell:
                id = activeDrawables[0];
                selectedSound = "3dings.m4a";
                break;
            case R.id.effect_applause:
                id = activeDrawables[1];
                selectedSound = "aplausopublico.m4a";
                break;
            case R.id.effect_drums:
                id = activeDrawables[2];
                selectedSound = "bateria.m4a";
                break;
            case R.id.effect_car:
                id = activeDrawables[3];
                selectedSound = "chantada.m4a";
                break;
            case R.id.effect_cricket:
                id = activeDrawables[4];
                selectedSound = "crickets.m4a";
                break;
            case R.id.effect_donkey:
                id = activeDrawables[5];
                selectedSound = "donkey.m4a";
                break;
            case R.id.effect_elephant:
                id = activeDrawables[6];
                selectedSound = "elefante.m4a";
                break;
            case R.id.effect_guitar:
                id = activeDrawables[7];
                selectedSound = "guitarra.m4a";
                break;
            case R.id.effect_laugh:
                id = activeDrawables[8];
                selectedSound = "risaironica.m4a";
                break;
            case R.id.effect_rooster:
                id = activeDrawables[9];
                selectedSound = "rooster.m4a";
                break;
        }

        hasSoundEffect = true;
        selectedId = v.getId();
        AssetManager manager = getAssets();
        InputStream stream = null;
        try {
            // The effect is read from the app's assets under "raw/"; if opening fails, stream
            // stays null and no file is copied.
            stream = manager.open("raw/" + selectedSound);
        } catch (IOException e) {
        }
        // The asset is copied to a real file because both MediaPlayer and the effect encoder read
        // it by path.
        createFileFromInputStream(stream);
        try {
            // MediaPlayer.create returns null when it cannot open the file, which makes the next
            // call throw NullPointerException and lead to the retry below.
            player2 = MediaPlayer.create(this, Uri.fromFile(new File(selectedAudio)));
            player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = PlayState.NONE;
                }
            });
            player2.start();
            state = PlayState.PLAYER2;
        } catch (NullPointerException e) {
            // A second attempt repeats the same create and start; if it also fails, player2 is
            // created once more but not started, and state stays NONE.
            try {
                player2 = MediaPlayer.create(this, Uri.fromFile(new File(selectedAudio)));
                player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        state = PlayState.NONE;
                    }
                });
                player2.start();
                state = PlayState.PLAYER2;
            } catch (NullPointerException e2) {
                player2 = MediaPlayer.create(this, Uri.fromFile(new File(selectedAudio)));
                state = PlayState.NONE;
            }
        }


        ImageButton ib = (ImageButton) v;
        ib.setImageDrawable(getResources().getDrawable(id));

    }

    /**
     * Stops whichever player the state says is active and drops its reference before the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        //check if we should stop a player
        switch (state) {
            case NONE: //nothing, no stopping
                break;
            case PLAYER1: //only stop 1
                if (player != null) {
                    player.stop();
                    player = null;
                }
                break;
            case PLAYING_FROM_1:  //1 has already ended, stop 2
            case PLAYER2: //stop only 2
                if (player2 != null) {
                    player2.stop();
                    player2 = null;
                }
                break;
        }
        state = PlayState.NONE;
        super.onDestroy();
    }

    /**
     * Copies the given stream into the selectedAudio file and returns that file, or null when the
     * stream is null or the copy throws IOException.
     */
    private synchronized File createFileFromInputStream(InputStream inputStream) {

        try {
            File f = new File(selectedAudio);
            if (f.exists()) {
                f.delete();
                f.createNewFile();
            }
            // FileOutputStream empties any existing file, so an earlier effect is fully replaced.
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;
            // With a null stream the file has already been opened, so it is left empty.
            if (inputStream == null)
                return null;
            // read returns -1 at end of stream, which ends the loop; each pass copies up to 1024
            // bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();

            return f;
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * The pipeline runs in order: voice re-encoded with speed and pitch to audioFileNameOut; then,
     * if an effect is selected, the effect re-encoded at speed 1 and pitch 0 to
     * audioAppendFileNameOut; then both joined into mergedAudioFileNameOut and uploaded. A step
     * that fails ends it through soundFailed. It always returns null.
     */
    public SoundStreamFileWriter compileSound() {
        try {
            // Track index 0 is the voice, encoded with the current speedVar and pitchVar into
            // audioFileNameOut.
            SoundStreamFileWriter writer = new SoundStreamFileWriter(0, audioFileName, audioFileNameOut, speedVar, pitchVar);
            (new Thread(writer)).start();
            writer.start();
            writer.setFileWritingListener(new SoundStreamFileWriter.FileWritingListener() {
                @Override
                public void onProgressChanged(int track, double percentageEncoded, long encodedTimeUs) {

                }

                @Override
                public void onTrackEnd(int s) {
                }

                @Override
                public void onExceptionThrown(final String message) {
                }

                @Override
                public void onFinishedWriting(boolean failure) {
                    // Every later step starts from this callback, so the effect is encoded only
                    // after the voice has finished writing.
                    if (failure) {
                        soundFailed();
                        return;
                    }
                    try {
                        if (hasSoundEffect) {

                            // Track index 1 is the effect, encoded with speed 1 and pitch 0 so it
                            // keeps its original sound.
                            SoundStreamFileWriter writer = new SoundStreamFileWriter(1, selectedAudio, audioAppendFileNameOut, 1, 0);
                            (new Thread(writer)).start();
                            writer.start();
                            writer.setFileWritingListener(new SoundStreamFileWriter.FileWritingListener() {
                                @Override
                                public void onProgressChanged(int track, double percentageEncoded, long encodedTimeUs) {

                                }

                                @Override
                                public void onTrackEnd(int s) {
                                }

                                @Override
                                public void onExceptionThrown(final String message) {
                                }

                                @Override
                                public void onFinishedWriting(boolean failure) {
                                    if (failure) {
                                        soundFailed();
                                        return;
                                    }
                                    try {
                                        // Joins the voice and effect files into
                                        // mergedAudioFileNameOut; a failure ends the pipeline with
                                        // the same message as an encoding failure.
                                        AppendAudio();
                                    } catch (IOException e) {
                                        Log.e("mergingissue", e.getMessage());
                                        soundFailed();
                                        return;
                                    }
                                    File g = new File(mergedAudioFileNameOut);
                                    Log.e("Sound Encoder", "Sound encoded at " + (g.getTotalSpace() / (1024 * 1024)) + "b");
                                    sendSound();
                                }


                            });
                        } else {
                            // Without an effect the voice alone is still written through
                            // AppendAudio, so the upload always reads mergedAudioFileNameOut.
                            AppendAudio();
                            File g = new File(mergedAudioFileNameOut);
                            Log.e("Sound Encoder", "Sound encoded at " + (g.getTotalSpace() / (1024 * 1024)) + "b");
                            sendSound();
                        }
                    } catch (IOException e) {
                        Log.e("mergingissue", e.getMessage());
                        soundFailed();
                    }
                }

                // Uploads the merged file as a temporary sound in a background task and hands the
                // result to the dialog.
                private void sendSound() {
                    AsyncTask upload = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            PostController controller = new PostController();
                            Upload upload = new Upload();
                            upload.setFile(mergedAudioFileNameOut);
                            UserData data = new UserData(getApplicationContext());
                            // The upload uses the stored access token and blocks until the server
                            // answers.
                            final UploadSoundResponse response = controller.uploadTempSound(upload, data.getAccessToken());
                            // Storing the id and calling the dialog and Toast happen on the UI
                            // thread, since they touch views and fields the dialog path reads.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (response.getResponse().isSuccess()) {
                                        remoteSoundId = response.getData().getSoundId();
                                        fragment.onSoundReady();
                                    } else {
                                        Toast.makeText(RecordStudioActivity.this, getString(R.string.sound_upload_fail), Toast.LENGTH_LONG).show();
                                        fragment.onSoundFailed();
                                    }
                                }
                            });
                            return null;
                        }
                    };
                    upload.execute();
                }
            });
        } catch (IOException e) {
            // The dialog shown just before is added first, so that it can be closed.
            getSupportFragmentManager().executePendingTransactions();
            soundFailed();
        }
        return null;
    }

    /**
     * The sound cannot be sent: the user is told and the dialog waiting for it closes, also when
     * it is not on the screen yet.
     */
    private void soundFailed() {
        Toast.makeText(this, getString(R.string.sound_upload_fail), Toast.LENGTH_LONG).show();
        fragment.dismissAllowingStateLoss();
    }

    /**
     * Concatenates the encoded voice and, when an effect is selected, the encoded effect into one
     * AAC track and writes it as an MP4 file at mergedAudioFileNameOut.
     */
    public void AppendAudio() throws IOException {
        List<Track> audioTracks = new LinkedList<Track>();
        // The voice is always the first track, so the effect plays after it in the joined file.
        audioTracks.add(new AACTrackImpl(new FileDataSourceImpl(audioFileNameOut)));
        if (hasSoundEffect) {
            audioTracks.add(new AACTrackImpl(new FileDataSourceImpl(audioAppendFileNameOut)));
        }

        Movie result = new Movie();

        if (audioTracks.size() > 0) {
            // AppendTrack plays its tracks one after another, so the result is as long as both
            // parts together.
            result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }

        // DefaultMp4Builder wraps the movie into an MP4 container that is then written out in
        // full.
        Container out = new DefaultMp4Builder().build(result);

        // "rw" does not truncate, so what is left of a longer earlier file is cut off after it.
        FileChannel fc = new RandomAccessFile(mergedAudioFileNameOut, "rw").getChannel();
        out.writeContainer(fc);
        fc.truncate(fc.position());
        fc.close();
    }

    /**
     * Which player is sounding: PLAYER1 is the voice, PLAYER2 an effect preview, PLAYING_FROM_1
     * the effect playing after the voice ended, NONE nothing.
     */
    private enum PlayState {
        PLAYER1,
        PLAYER2,
        PLAYING_FROM_1,
        NONE
    }
}
