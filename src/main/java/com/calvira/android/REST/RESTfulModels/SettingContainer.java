/*
 * Jackson wrapper for the settings array. The array is null, not empty, when the key is absent.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingContainer {
	private Setting[] settings;

	public Setting[] getSettings() {
		return settings;
	}

	public void setSettings(Setting[] settings) {
		this.settings = settings;
	}
}
