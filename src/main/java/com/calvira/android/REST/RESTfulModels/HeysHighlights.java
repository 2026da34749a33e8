/*
 * Holds an array of posts under the key posts, not data, and has no response envelope of its own.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HeysHighlights {
    private Post[] posts;

    public HeysHighlights() {

    }

    public Post[] getPosts() {
        return posts;
    }

    public void setPosts(Post[] posts) {
        this.posts = posts;
    }
}
