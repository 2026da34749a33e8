/*
 * Response model that pairs the BasicResponse fields with an array of SocialExtendedUser. The
 * array is null when the JSON omits data.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialGetUsersResponse extends BasicResponse {
	private SocialExtendedUser[] data;

	public SocialExtendedUser[] getData() {
		return data;
	}

	public void setData(SocialExtendedUser[] data) {
		this.data = data;
	}
}
