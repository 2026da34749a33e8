/*
 * Jackson wrapper for the setting_changes key. get/setSetting_changes bind that exact name, and
 * the value stays null when the key is absent.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingChangesContainer {
	private SettingChanges setting_changes;

	public SettingChanges getSetting_changes() {
		return setting_changes;
	}

	public void setSetting_changes(SettingChanges setting_changes) {
		this.setting_changes = setting_changes;
	}
}
