package com.calvira.android.Services;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The push payload, the JSON of the message's "info" extra. The getter and setter names give the
 * keys: push_uid, message, username, post_id and postType (one of the PostType names).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMData {

    public enum PostType {
        FOLLOWER, REPLY, LIKE, MENTION, REPOSTED, MESSAGE
    }

    private String push_uid;
    private String message;
    private String username;
    private String post_id;
    private PostType postType;

    public String getPush_uid() {
        return push_uid;
    }

    public void setPush_uid(String push_uid) {
        this.push_uid = push_uid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public PostType getPostType() {
        return postType;
    }

    public void setPostType(PostType postType) {
        this.postType = postType;
    }
}
