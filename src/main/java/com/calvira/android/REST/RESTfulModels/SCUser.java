package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The user of a SoundCloud track. Serializable because its track goes into a Bundle.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SCUser implements Serializable {
    private String username;
    private String avatar_url;

    public SCUser() {

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
