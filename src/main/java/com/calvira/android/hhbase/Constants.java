package com.calvira.android.hhbase;

public class Constants {
	/**
	 * Client id sent to SoundCloud with each track search and stream.
	 */
	public static String SCCLIENTID = "calvira-android";
}
