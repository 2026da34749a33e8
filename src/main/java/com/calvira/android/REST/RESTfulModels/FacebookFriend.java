/*
 * Jackson reads the id and the name as strings and the nested picture object into
 * FacebookFriendPicture; ignoreUnknown skips any further keys of the entry.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A friend from Facebook's friend list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookFriend {
    private String id;
    private String name;
    /**
     * Null when the entry has no picture key, so callers check it before reading the picture.
     */
    private FacebookFriendPicture picture;

    public FacebookFriend() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FacebookFriendPicture getPicture() {
        return picture;
    }

    public void setPicture(FacebookFriendPicture picture) {
        this.picture = picture;
    }
}
