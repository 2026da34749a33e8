/*
 * Callbacks for when playback of a file ends and when an item's length in milliseconds is known.
 */
package com.calvira.android.hhsound.Studio;

public interface IPlayerListener {

    void onPlayerFinish(String filename);

    void onLengthCalculated(long lengthMillis, long id);

}
