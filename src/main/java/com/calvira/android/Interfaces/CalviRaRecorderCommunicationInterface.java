/*
 * Recorder callbacks for the start and finish of recording a Record, plus playback progress and
 * recording countdown in milliseconds and interval.
 */
package com.calvira.android.Interfaces;

import com.calvira.android.REST.RESTfulModels.Record;

public interface CalviRaRecorderCommunicationInterface {
    public void onStartRecording(Record record);
    public void onFinishRecording(Record record, boolean stopRecordingInAppResume);
    public void onUpdatePlayingProgress(int progress);
    public void onUpdateRecordProgress(int milisInFuture, int countDownInterval);
}
