/*
 * Two no-argument callbacks: one reports a sound becoming ready, the other its failure.
 */
package com.calvira.android.Interfaces;

public interface UploadSoundListener {
	
	public void onSoundReady();
	
	public void onSoundFailed();

}
