// Stand-in for SoundTouch-Android's SoundStreamAudioPlayer (a native time-stretch player no served
// package replaces): it plays nothing aloud, but takes the file's duration, divided by the tempo,
// in real time, telling its progress and the track's end on the main looper. Pitch is ignored.
package com.smp.soundtouchandroid;

import java.io.IOException;

public class SoundStreamAudioPlayer extends SoundStreamRunnable {

    private static final long TICK_MS = 50;

    private final long durationUs;
    private volatile OnProgressChangedListener listener;
    private volatile boolean stopped;

    public SoundStreamAudioPlayer(int id, String fileName, float tempo, float pitchSemi) throws IOException {
        super(id, fileName, tempo);
        durationUs = AacFiles.durationUs(file);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** The file's duration in microseconds. */
    public long getDuration() {
        return durationUs;
    }

    public void stop() {
        stopped = true;
        start();
    }

    @Override
    public void run() {
        try {
            awaitStart();
            long playUs = (long) (durationUs / tempo);
            long playedUs = 0;
            while (!stopped && playedUs < playUs) {
                Thread.sleep(TICK_MS);
                playedUs = Math.min(playUs, playedUs + TICK_MS * 1000);
                final double percent = 100.0 * playedUs / playUs;
                final long position = (long) (playedUs * tempo);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onProgressChanged(id, percent, position);
                        }
                    }
                });
            }
        } catch (InterruptedException e) {
            stopped = true;
        }
        if (!stopped) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !stopped) {
                        listener.onTrackEnd(id);
                    }
                }
            });
        }
    }
}
