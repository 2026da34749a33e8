/*
 * Holds even a single post as an array, so the post is at index 0 when the array is not empty.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SinglePostResponse extends BasicResponse {
    private Post[] data;

    public SinglePostResponse() {

    }

    public Post[] getData() {
        return data;
    }

    public void setData(Post[] data) {
        this.data = data;
    }
}
