/*
 * Jackson-bound wrapper around one FacebookFriendsData object. Unknown JSON keys are skipped, and
 * data starts non-null until replaced.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookFriendPicture {
	FacebookFriendsData data = new FacebookFriendsData();

	public FacebookFriendsData getData() {
		return data;
	}

	public void setData(FacebookFriendsData data) {
		this.data = data;
	}
	
	
}
