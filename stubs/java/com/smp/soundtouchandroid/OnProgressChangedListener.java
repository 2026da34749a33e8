// Stand-in for SoundTouch-Android's OnProgressChangedListener (a native time-stretch library no
// served package replaces).
package com.smp.soundtouchandroid;

public interface OnProgressChangedListener {
    void onProgressChanged(int track, double currentPercentage, long position);

    void onTrackEnd(int track);

    void onExceptionThrown(String string);
}
