/*
 * Response model that adds a HeysHighlights payload to the BasicResponse fields. Unknown keys are
 * ignored, and data stays null when the JSON omits it.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HeysResponse extends BasicResponse {
	private HeysHighlights data;

	public HeysHighlights getData() {
		return data;
	}

	public void setData(HeysHighlights data) {
		this.data = data;
	}
	
	
}
