/*
 * Player controls that toggle play or pause and skip to the previous or next post.
 */
package com.calvira.android.Interfaces;

public interface CalviRaPlayerControlInterface {
    public void playPausePost();
    public void playPreviousPost();
    public void playNextPost();
}
