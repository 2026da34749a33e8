// Stand-in for SoundTouch-Android's SoundStreamFileWriter (a native time-stretch encoder no served
// package replaces): it writes the input's AAC sound to the output as ADTS AAC (tempo and pitch
// are not applied) and tells onFinishedWriting on the main looper, so a listener set after
// start() still hears it.
package com.smp.soundtouchandroid;

import java.io.File;
import java.io.IOException;

public class SoundStreamFileWriter extends SoundStreamRunnable {

    public interface FileWritingListener extends OnProgressChangedListener {
        void onFinishedWriting(boolean failure);
    }

    private final File out;
    private volatile FileWritingListener listener;

    public SoundStreamFileWriter(int id, String fileNameIn, String fileNameOut, float tempo, float pitchSemi) throws IOException {
        super(id, fileNameIn, tempo);
        out = new File(fileNameOut);
    }

    public void setFileWritingListener(FileWritingListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String error = null;
        try {
            awaitStart();
            AacFiles.writeAdts(file, out);
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        } catch (InterruptedException e) {
            error = "Interrupted";
        }
        final String failure = error;
        post(new Runnable() {
            @Override
            public void run() {
                FileWritingListener l = listener;
                if (l == null) {
                    return;
                }
                if (failure != null) {
                    l.onExceptionThrown(failure);
                } else {
                    l.onProgressChanged(id, 100, out.length());
                }
                l.onFinishedWriting(failure != null);
            }
        });
    }
}
