/*
 * Only postId, username and description are read; ignoreUnknown drops every other key of the post,
 * so this object carries no sound URL, waveform or duration.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The short form of a post inside a notification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostResponse {
    private String postId;
    private String username;
    private String description;

    public PostResponse() {

    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
