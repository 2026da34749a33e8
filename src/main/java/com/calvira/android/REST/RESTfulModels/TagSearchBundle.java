/*
 * A Jackson bean that wraps one array of Post under the key posts. Unknown keys in the JSON are
 * skipped, and posts stays null when the key is absent.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagSearchBundle {
    private Post[] posts;

    public TagSearchBundle() {

    }

    public Post[] getPosts() {
        return posts;
    }

    public void setPosts(Post[] posts) {
        this.posts = posts;
    }
}
