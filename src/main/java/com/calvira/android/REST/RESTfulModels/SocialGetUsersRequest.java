/*
 * Request naming a social network together with a list of ids on it. The list starts empty and is
 * returned as the live field, so callers can append ids directly through getSocialNetworkIds.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialGetUsersRequest extends BasicRequest{

	String socialNetwork;
	ArrayList<String> socialNetworkIds = new ArrayList<String>();

	public String getSocialNetwork() {
		return socialNetwork;
	}

	public void setSocialNetwork(String socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

	public ArrayList<String> getSocialNetworkIds() {
		return socialNetworkIds;
	}

	/**
	 * This replaces the list outright; passing null makes getSocialNetworkIds return null.
	 */
	public void setSocialNetworkIds(ArrayList<String> socialNetworkIds) {
		this.socialNetworkIds = socialNetworkIds;
	}

}
