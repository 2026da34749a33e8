/*
 * A Jackson bean that pairs one User with an array of Post, under the keys user and posts. Other
 * keys are skipped, and either field stays null when its key is absent.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataFeed {
    private User user;
    private Post[] posts;

    public UserDataFeed() {

    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Post[] getPosts() {
        return posts;
    }

    public void setPosts(Post[] posts) {
        this.posts = posts;
    }
}
