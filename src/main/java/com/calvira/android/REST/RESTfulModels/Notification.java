/*
 * Jackson reads one notification into a type string, a timestamp, an order id, the user who acted
 * and, for post events, a short PostResponse.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One notification: type is like, follower, mention, replied or reposted; timeStamp in
 * seconds; post is null for a follower.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {
    /**
     * A plain string rather than an enum, so an unknown type is kept as it is instead of failing
     * the read.
     */
    private String type;
    private long timeStamp;
    /**
     * A separate value from timeStamp; this class does not sort by either of them.
     */
    private int itemOrderId;
    private User user;
    /**
     * Callers check this for null before use, since the JSON may leave the key out.
     */
    private PostResponse post;

    public Notification() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getItemOrderId() {
        return itemOrderId;
    }

    public void setItemOrderId(int itemOrderId) {
        this.itemOrderId = itemOrderId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PostResponse getPost() {
        return post;
    }

    public void setPost(PostResponse post) {
        this.post = post;
    }
}
