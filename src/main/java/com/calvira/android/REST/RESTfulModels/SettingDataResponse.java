/*
 * Response model that pairs the BasicResponse fields with a SettingChangesContainer payload. The
 * payload is null if the JSON omits it.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingDataResponse extends BasicResponse {
	private SettingChangesContainer data;

	public SettingChangesContainer getData() {
		return data;
	}

	public void setData(SettingChangesContainer data) {
		this.data = data;
	}
}
