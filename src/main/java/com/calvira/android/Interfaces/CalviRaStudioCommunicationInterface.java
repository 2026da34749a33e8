/*
 * Studio callbacks for playback start and finish and for the completion of trimming or of adding
 * an ending or beginning sound.
 */
package com.calvira.android.Interfaces;

import com.calvira.android.REST.RESTfulModels.Record;

public interface CalviRaStudioCommunicationInterface {
    public void onStartPlaying();
    public void onFinishPlaying();
    public void onFinishTrimming(Record record);
    public void onFinishAddingEndingSound(Record record);
    public void onFinishAddingBeginningSound(Record record);
}
