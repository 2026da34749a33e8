/*
 * The list sits under data with no response envelope, so unlike the server's answers this class
 * does not extend BasicResponse.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Facebook's friend list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookFriendsResponse {
    private FacebookFriend[] data;

    public FacebookFriendsResponse() {

    }

    public FacebookFriend[] getData() {
        return data;
    }

    public void setData(FacebookFriend[] data) {
        this.data = data;
    }
}
