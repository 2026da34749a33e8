/*
 * Response model that pairs the BasicResponse fields with a PostFromUrl payload. The payload is
 * null when the JSON omits it, and unknown keys are ignored.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostFromUrlResponse extends BasicResponse {
	PostFromUrl data;

	public PostFromUrl getData() {
		return data;
	}

	public void setData(PostFromUrl data) {
		this.data = data;
	} 
}
