/*
 * Player callbacks for the end of a media file's playback and a record's computed length.
 */
package com.calvira.android.Interfaces;

import com.calvira.android.REST.RESTfulModels.Record;

public interface CIPlayerListener {
    public void onPlayerFinish(String mediaFile);
    public void onLengthCalculated(Record record, long duration);
}
