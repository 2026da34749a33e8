package com.calvira.android;

public class Constants {
	/**
	 * Non-final, so code can switch the build type at runtime.
	 */
	public static VersionType VERSIONTYPE = VersionType.PRODUCTION;
	public static enum VersionType {
		PRODUCTION,
		DEVELOPMENT
	};

	public static String BASEURL   = "https://ws.service.example/v1";

	/**
	 * Base URLs of SoundCloud's and iTunes' APIs, non-final like BASEURL so a run can point them
	 * elsewhere; controllers read them when built.
	 */
	public static String SOUNDCLOUDURL = "https://api.soundcloud.com/";
	public static String ITUNESURL = "https://itunes.apple.com/";
}
