/*
 * Lists podcast episodes in podcast_row rows and streams one at a time. A row tap stops whatever
 * is playing through cancelPlayer and then, unless that row's track was the one playing,
 * createPlayer makes a new MediaPlayer and a Player task that prepares and starts it off the UI
 * thread. The UI thread, the task and the completion callback all share mediaPlayer, player,
 * currentTrack and the playing row's text views; cancelPlayer and the task's start step lock on
 * the adapter. The row of currentTrack shows a play status in place of its artist, and its attach
 * button passes the track to the listener.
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
import android.widget.TextView;

import com.calvira.android.Interfaces.AttachPlayerInterface;
import com.calvira.android.Interfaces.AttachSoundListener;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.Track;

import java.io.IOException;
import java.util.ArrayList;

public class PodcastListAdapter extends ArrayAdapter<Track> implements AttachPlayerInterface{

    AttachSoundListener listener;

    public PodcastListAdapter(Activity ctx, ArrayList<Track> tracks) {
        super(ctx, 0, tracks);
        activity = ctx;
    }

    /**
     * Created with the adapter, so the first row tap takes the branch that cancels it before any
     * track starts.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * currentPlay and currentPlayStatus are the artist and status views of the row now playing;
     * playText is the status view whose text shows loading or playing.
     */
    TextView currentPlay = null;
    TextView currentPlayStatus;
    TextView playText;
    /**
     * Compared by reference with each bound track to decide which row shows its status view.
     */
    Track currentTrack;

    Activity activity;

    @Override
    public void cancel() {
        // The cancel from AttachPlayerInterface stops playback through the same path a row tap
        // uses.
        cancelPlayer();
    }

    public void setListener(AttachSoundListener listener) {
        this.listener = listener;
    }

    private Player player = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Track track = getItem(position);



        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.podcast_row, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.pc_title);
        title.setText(track.getTitle());

        final TextView artist = (TextView) convertView.findViewById(R.id.pc_username);
        artist.setText(track.getArtist());

        TextView duration = (TextView) convertView.findViewById(R.id.pc_length);

        String dur = "";
        if (track.getDurationStr() != null) {
            dur = track.getDurationStr();
        }

        // Pads the duration to mm:ss. An empty string gives "00:00", "45" gives "00:45", "5" gives
        // "00:5" and "3:05" gives "03:05"; lengths of 3 or of 5 and more are kept as they are.
        if (dur.length() == 0) {
            dur = "00:00";
        } else if (dur.length() < 3) {
            dur = "00:" + dur;
        } else if (dur.length() == 4) {
            dur = "0" + dur;
        }

        duration.setText(dur);

        TextView descTV = (TextView) convertView.findViewById(R.id.pc_description);
        descTV.setText(track.getDescription());

        final TextView status = (TextView) convertView.findViewById(R.id.pc_play_status);

        if (currentTrack != track) {
            artist.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
        } else {
            artist.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String url = track.getStreamUrl();
                Log.d("PODCAST", "playing SC " + url);
                // Assigned before cancelPlayer, so that when a row was already playing, the reset
                // to the loading text lands on the tapped row's status view.
                playText = status;

                // With a player present, tapping the playing track only stops it, and tapping
                // another row stops it and starts the new one. With mediaPlayer null, after a
                // stop, completion or failed load, a tap always starts the tapped track, even the
                // same one again.
                if (mediaPlayer != null) {
                    cancelPlayer();

                    if (currentTrack != track) {
                        createPlayer(track, url, artist, status);
                    }

                } else {
                    cancelPlayer();
                    createPlayer(track, url, artist, status);
                }
            }
        });


        ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.sd_attach_button);

        // Forwards the track to the listener, apart from the row's play handling.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPodcastClicked(track);
                }
            }
        });

        return convertView;
    }


    /**
     * The player is stopped, released and nulled so no later call touches a released player.
     * The Player task is cancelled in the same synchronized step, so it starts no released player.
     */
    private synchronized void cancelPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        mediaPlayer = null;

        if (player != null) {
            player.cancel(true);
        }

        // From the UI thread this runs at once. It gives the previous row its artist back and sets
        // the loading text on playText.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentPlay != null) {
                    currentPlayStatus.setVisibility(View.GONE);
                    currentPlay.setVisibility(View.VISIBLE);
                    playText.setText(R.string.sc_play_load);
                }
            }
        });
    }

    private void createPlayer(Track track, String url, final TextView playsTV, final TextView playStatus) {

        currentTrack = track;

        mediaPlayer = new MediaPlayer();
        // Player copies mediaPlayer when it is constructed, so the new player must be assigned
        // first, or the task would prepare the one just released.
        player = new Player();
        // execute runs prepare off the UI thread while the row switches to its status view below.
        player.execute(url);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playsTV != null) {
                    currentPlay = playsTV;
                    currentPlayStatus = playStatus;
                    playsTV.setVisibility(View.GONE);
                    playStatus.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    class Player extends AsyncTask<String, Void, Boolean> {

        // The player createPlayer made for this task; a later tap replaces the field, not this.
        private final MediaPlayer preparing = mediaPlayer;

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                preparing.setDataSource(params[0]);

                // Completion acts on the mediaPlayer field, then clears currentTrack and
                // currentPlay on the UI thread, so the next tap on any row starts a new stream.
                preparing.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer = null;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentPlay != null) {
                                    currentPlayStatus.setVisibility(View.GONE);
                                    currentPlay.setVisibility(View.VISIBLE);
                                }

                                currentTrack = null;
                                currentPlay = null;
                            }
                        });

                    }
                });


                // A cancel that arrives later does not interrupt prepare().
                if (isCancelled()) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this
                    // false result triggers no cleanup.
                    return false;
                } else {

                    preparing.prepare();

                    // cancelPlayer on the UI thread releases this player and cancels this task in
                    // one synchronized step, so the task is checked again under the same lock.
                    synchronized (PodcastListAdapter.this) {
                        if (!isCancelled()) {
                            preparing.start();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playText.setText(R.string.sc_play_status);
                                }
                            });
                        }
                    }

                    // True even when cancellation stopped start(), since a cancelled task's
                    // onPostExecute is not called and the value only matters when the task ran to
                    // the end.
                    return true;
                }
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                e.printStackTrace();

            } catch (SecurityException e) {
                Log.d("SecurityException", e.getMessage());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.d("IllegalStateException", "IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("IOException", e.getMessage());
                e.printStackTrace();
            }

            // onPostExecute reads false as a stream that failed to load.
            return false;
        }

        // A stream that failed to load is released and its row shows the artist again, as after a stop.
        @Override
        protected void onPostExecute(Boolean started) {
            if (!started) {
                cancelPlayer();
                // Clearing currentTrack makes the next bind show the artist on that row again.
                currentTrack = null;
            }
        }

    }


}
