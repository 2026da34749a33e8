package com.calvira.android.hhsound.Studio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plays the studio's raw 16-bit mono PCM files at 44.1 kHz with AudioTrack and measures their
 * length. File names are relative to the app's files folder. Listeners are called on the main
 * thread.
 */
public class SoundTouchRecorder {
    public static final int SAMPLE_RATE = 44100;
    /**
     * Two bytes a sample, one channel.
     */
    public static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    /**
     * Ids handed out by calculateLength, distinct even for two calls in the same millisecond.
     */
    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    protected final Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IPlayerListener listener;
    /**
     * The thread feeding the AudioTrack, null while nothing plays. A thread that is no longer the
     * player stops.
     */
    protected volatile Thread player;
    /**
     * Frames played so far by the current or last player.
     */
    protected volatile int playedFrames;

    public SoundTouchRecorder(Context context, IPlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns an id at once. onLengthCalculated(milliseconds, id) follows on the main thread.
     */
    public long calculateLength(String fileName) {
        return measure(fileName, null);
    }

    /**
     * Reads the length of fileName in the background, then calls lengthCalculated on the main
     * thread with the returned id and the given tag.
     */
    protected long measure(final String fileName, final Object tag) {
        final long id = lastId.incrementAndGet();
        new Thread() {
            @Override
            public void run() {
                final long bytes = new File(context.getFilesDir(), fileName).length();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lengthCalculated(bytes, id, tag);
                    }
                });
            }
        }.start();
        return id;
    }

    protected void lengthCalculated(long bytes, long id, Object tag) {
        listener.onLengthCalculated(bytes * 1000 / BYTES_PER_SECOND, id);
    }

    /**
     * Stops what plays and plays fileName. onPlayerFinish(fileName) follows only when it has
     * played to its end.
     */
    public void startPlay(final String fileName) {
        stopPlay();
        playedFrames = 0;
        player = new Thread() {
            @Override
            public void run() {
                play(new File(context.getFilesDir(), fileName), this);
                if (player == this) {
                    player = null;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playerFinished(fileName);
                        }
                    });
                }
            }
        };
        player.start();
    }

    public void stopPlay() {
        player = null;
    }

    protected void playerFinished(String fileName) {
        listener.onPlayerFinish(fileName);
    }

    private void play(File file, Thread self) {
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        byte[] buffer = new byte[size];
        int written = 0;
        try {
            InputStream in = new FileInputStream(file);
            try {
                track.play();
                int read;
                while (player == self && (read = in.read(buffer)) > 0) {
                    written += track.write(buffer, 0, read) / 2;
                    playedFrames = track.getPlaybackHeadPosition();
                }
            } finally {
                in.close();
            }
            // stop() lets what is still buffered play out; the track is released once that is heard.
            long end = System.currentTimeMillis() + (written - track.getPlaybackHeadPosition()) * 1000L / SAMPLE_RATE;
            track.stop();
            while (player == self && System.currentTimeMillis() < end)
                Thread.sleep(10);
            playedFrames = written;
        } catch (IOException | InterruptedException e) {
            Log.e("SoundTouchRecorder", "cannot play " + file, e);
        }
        track.release();
    }
}
