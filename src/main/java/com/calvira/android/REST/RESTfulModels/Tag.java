/*
 * Read as the elements of ExploreResponse's data; numPosts is 0 and the tag text null when their
 * keys are missing.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A tag (without '#') and its number of posts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag {
    private String tag;
    private int numPosts;

    public Tag() {

    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getNumPosts() {
        return numPosts;
    }

    public void setNumPosts(int numPosts) {
        this.numPosts = numPosts;
    }
}
