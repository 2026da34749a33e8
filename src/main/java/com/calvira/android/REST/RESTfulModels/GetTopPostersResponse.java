/*
 * Envelope whose data is an array of users, the same shape as FollowUserResponse but kept as its
 * own type.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTopPostersResponse extends BasicResponse {
    private User[] data;

    public GetTopPostersResponse() {

    }

    public User[] getData() {
        return data;
    }

    public void setData(User[] data) {
        this.data = data;
    }
}
