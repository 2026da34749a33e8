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
}
