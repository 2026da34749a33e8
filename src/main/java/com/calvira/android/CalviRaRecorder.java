/*
 * Drives one recording or playback at a time through a CSoundTouchRecorder and reports progress to
 * a CalviRaRecorderCommunicationInterface from java.util.Timer threads. init must run first,
 * because it creates the recorder that every other call uses. startRecording ticks every 100 ms
 * until RECORD_LENGTH ticks have passed or stopRecording is called, then hands the stopped
 * recording back as the draft. startPlayingRecord polls playback every 10 ms. The draft and the
 * stop flags are shared between the calling thread and the timer tasks.
 */
package com.calvira.android;

import android.content.Context;
import android.util.Log;

import com.calvira.android.Interfaces.CIPlayerListener;
import com.calvira.android.Interfaces.CalviRaRecorderCommunicationInterface;
import com.calvira.android.REST.RESTfulModels.Record;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class CalviRaRecorder {

    /**
     * Number of 100 ms record ticks, so a recording lasts at most 150 × 100 ms = 15 s.
     */
    private final static int RECORD_LENGTH = 150;
    private static CalviRaRecorder instance;
    private WeakReference<Context> context;
    private CSoundTouchRecorder recorder;
    private Record draft;
    private Timer timer;
    private CalviRaRecorderCommunicationInterface communicationInterface;
    /**
     * Ticks left in the current recording; counts down from RECORD_LENGTH and is reset by each
     * startRecording.
     */
    private int currentTime = RECORD_LENGTH;
    /**
     * Atomic because these flags are set on the caller's thread and consumed on the Timer thread.
     * The task resets each flag to false when it acts on it, and each start clears its flag.
     */
    private AtomicBoolean stopRecording = new AtomicBoolean(false);
    private AtomicBoolean stopPlaying = new AtomicBoolean(false);

    private CalviRaRecorder() {

    }

    public synchronized static CalviRaRecorder getInstance() {
        if (instance == null)
            instance = new CalviRaRecorder();
        return instance;
    }

    public void init(Context context, CIPlayerListener playerListener, CalviRaRecorderCommunicationInterface communicationInterface) {
        this.context = new WeakReference<>(context);
        this.recorder = new CSoundTouchRecorder(context, playerListener);
        this.communicationInterface = communicationInterface;
    }


    public void startRecording(CalviRaRecorderCommunicationInterface communicationInterface) {
        this.currentTime = RECORD_LENGTH;
        this.stopRecording.set(false);
        // The current time in milliseconds names the new recording.
        this.recorder.startRecord(String.valueOf(System.currentTimeMillis()));
        // Replaces the interface given to init; both timer tasks report to whichever interface is
        // current.
        this.communicationInterface = communicationInterface;
        this.timer = new Timer();
        // The first tick runs at once, then one every 100 ms.
        this.timer.scheduleAtFixedRate(new RecordProgressTask(), 0, 100);
    }

    public void stopRecording() {
        this.stopRecording.compareAndSet(false, true);
    }

    public void cleanRecordFolder() {

    }

    public void saveDraft(Record record) {

    }


    public void startPlayingRecord(Record record) {

        if (null != record && null != recorder) {
            Log.d("startPlayingRecord", "record is not null");
            this.draft = record;
            this.recorder.startPlay(record, null);

        }
        this.stopPlaying.set(false);
        this.timer = new Timer();
        // Polls every 10 ms the draft set by this call or an earlier one; without one it ends at once.
        this.timer.scheduleAtFixedRate(new PlayProgressTask(), 0,  10);

    }

    public void stopPlayingRecord() {
        this.recorder.stopPlay();
        this.stopPlaying.compareAndSet(false, true);
    }

    private class PlayProgressTask extends TimerTask {
        // The timer this task runs on, which a later start may have replaced in the field.
        private final Timer timer = CalviRaRecorder.this.timer;

        @Override
        public void run() {
            int audioProgress = recorder.getCurrentProgress();

            // Ends on any of these: no draft, progress equal to the draft's duration truncated to
            // int, playback not started, or a stop request. The checks short-circuit in that
            // order.
            if (null == CalviRaRecorder.this.draft
                    || (int) CalviRaRecorder.this.draft.getCurrentDurationNumber() == audioProgress
                    || !recorder.isPlayingStart()
                    || stopPlaying.compareAndSet(true, false) ) {
                audioProgress = 0;
                // Clears a stop request that was left unconsumed because an earlier condition
                // short-circuited the check.
                stopPlaying.compareAndSet(true, false);
                timer.cancel();
            }
            // Called on every tick, with 0 on the tick that ends the polling.
            communicationInterface.onUpdatePlayingProgress(audioProgress);
        }
    }


    private class RecordProgressTask extends TimerTask {

        @Override
        public void run() {

            // Ends when the countdown is used up or a stop was requested, and compareAndSet clears
            // the request. It cancels whatever Timer the field holds at that moment.
            if (currentTime <= 0 || stopRecording.compareAndSet(true, false) ) {
                timer.cancel();
                draft = recorder.stopRecorder();
                communicationInterface.onFinishRecording(draft, true);
                return;
            }
            currentTime--;
            // Integer percentage of ticks done. After the first tick currentTime is 149, so
            // progress is 1*100/150 = 0 and second is 1; after 75 ticks progress is 50. The value
            // passed as second is the count of elapsed ticks.
            int progress = ((RECORD_LENGTH - currentTime) * 100) / RECORD_LENGTH;
            int second = (RECORD_LENGTH - currentTime);
            communicationInterface.onUpdateRecordProgress(progress, second);
        }
    }

}
