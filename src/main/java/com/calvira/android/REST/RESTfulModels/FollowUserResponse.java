/*
 * Envelope whose data is an array of users; the inherited response part reports success or the
 * error text.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUserResponse extends BasicResponse {
    private User[] data;

    public FollowUserResponse() {

    }

    public User[] getData() {
        return data;
    }

    public void setData(User[] data) {
        this.data = data;
    }
}
