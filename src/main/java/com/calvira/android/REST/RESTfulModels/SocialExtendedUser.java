/*
 * Adds three strings to the User fields that Jackson already maps; fb and tw are plain strings,
 * and any of the three is null when the server leaves its key out.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user found by a social network id; socialNetworkId echoes the id that was sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialExtendedUser extends User {
    private String socialNetworkId;
    private String fb;
    private String tw;

    public SocialExtendedUser() {

    }

    public String getSocialNetworkId() {
        return socialNetworkId;
    }

    public void setSocialNetworkId(String socialNetworkId) {
        this.socialNetworkId = socialNetworkId;
    }

    public String getFb() {
        return fb;
    }

    public void setFb(String fb) {
        this.fb = fb;
    }

    public String getTw() {
        return tw;
    }

    public void setTw(String tw) {
        this.tw = tw;
    }
}
