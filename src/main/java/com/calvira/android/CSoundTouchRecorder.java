package com.calvira.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.calvira.android.Interfaces.CIPlayerListener;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.hhsound.Studio.SoundTouchRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records a new Record from the microphone as 16-bit mono PCM at 44.1 kHz, and plays and measures
 * the stage files in a record's folder.
 */
public class CSoundTouchRecorder extends SoundTouchRecorder {
    private final CIPlayerListener listener;
    private volatile Thread recorder;
    private Record draft;

    public CSoundTouchRecorder(Context context, CIPlayerListener listener) {
        super(context, null);
        this.listener = listener;
    }

    /**
     * Records into the ORIGINAL file of a new record in folderName until stopRecorder.
     */
    public void startRecord(String folderName) {
        draft = new Record(folderName, 0);
        final File file = new File(draft.getPathByEffect(Record.Effect.ORIGINAL, context));
        file.getParentFile().mkdirs();
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        final byte[] buffer = new byte[size];
        microphone.startRecording();
        recorder = new Thread() {
            @Override
            public void run() {
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        while (recorder == this) {
                            int read = microphone.read(buffer, 0, buffer.length);
                            if (read > 0)
                                out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e("CSoundTouchRecorder", "cannot record " + file, e);
                }
                microphone.stop();
                microphone.release();
            }
        };
        recorder.start();
    }

    /**
     * Ends the recording and returns it, its length in seconds.
     */
    public Record stopRecorder() {
        Thread running = recorder;
        recorder = null;
        try {
            running.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        double seconds = (double) new File(draft.getPathByEffect(Record.Effect.ORIGINAL, context)).length() / BYTES_PER_SECOND;
        draft.setCurrentDuration(seconds);
        draft.setOriginalDuration(seconds);
        return draft;
    }

    /**
     * Plays fileName in the record's folder, or the record's latest stage when fileName is null.
     */
    public void startPlay(Record record, String fileName) {
        startPlay(fileOf(record, fileName));
    }

    /**
     * Whole seconds played.
     */
    public int getCurrentProgress() {
        return playedFrames / SAMPLE_RATE;
    }

    public boolean isPlayingStart() {
        return player != null;
    }

    /**
     * Returns an id at once. The record's current duration is then set to the length of its latest
     * stage and onLengthCalculated(record, id) follows on the main thread.
     */
    public long calculateLength(Record record) {
        return measure(fileOf(record, null), record);
    }

    public int secondsToBytes(float seconds) {
        return (int) (seconds * SAMPLE_RATE) * 2;
    }

    @Override
    protected void lengthCalculated(long bytes, long id, Object record) {
        ((Record) record).setCurrentDuration((double) bytes / BYTES_PER_SECOND);
        listener.onLengthCalculated((Record) record, id);
    }

    @Override
    protected void playerFinished(String fileName) {
        listener.onPlayerFinish(fileName);
    }

    private static String fileOf(Record record, String fileName) {
        return Record.getCommonFolder() + "/" + record.getFolderName() + "/" + (fileName != null ? fileName : record.getCurrentPath());
    }
}
