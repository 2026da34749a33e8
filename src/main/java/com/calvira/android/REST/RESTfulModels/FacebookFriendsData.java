/*
 * Holds only the url of a picture; ignoreUnknown lets Jackson skip the other keys of that object.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The data of a friend's picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookFriendsData {
    private String url;

    public FacebookFriendsData() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
