// Stand-in for SoundTouch-Android's SoundStreamRunnable (a native time-stretch library no served
// package replaces): what the player and the file writer share. run() waits for start(), and the
// listener is told on the main looper.
package com.smp.soundtouchandroid;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class SoundStreamRunnable implements Runnable {

    protected final int id;
    protected final File file;
    protected final float tempo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    SoundStreamRunnable(int id, String fileName, float tempo) throws FileNotFoundException {
        this.id = id;
        this.file = new File(fileName);
        this.tempo = tempo > 0 ? tempo : 1;
        if (!file.isFile()) {
            throw new FileNotFoundException(fileName);
        }
    }

    public synchronized void start() {
        started = true;
        notifyAll();
    }

    protected synchronized void awaitStart() throws InterruptedException {
        while (!started) {
            wait();
        }
    }

    protected void post(Runnable r) {
        handler.post(r);
    }
}
