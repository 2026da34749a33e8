/*
 * Response model that pairs the BasicResponse fields with a SettingContainer payload. The payload
 * is null if the JSON omits it.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingResponse extends BasicResponse{
	private SettingContainer data;

	public SettingContainer getData() {
		return data;
	}

	public void setData(SettingContainer data) {
		this.data = data;
	}
}
