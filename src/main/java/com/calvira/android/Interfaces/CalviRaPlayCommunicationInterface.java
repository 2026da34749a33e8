/*
 * Single callback that reports playback progress as an int.
 */
package com.calvira.android.Interfaces;

public interface CalviRaPlayCommunicationInterface {
    public void onUpdatePlayingProgress(int progress);
}
