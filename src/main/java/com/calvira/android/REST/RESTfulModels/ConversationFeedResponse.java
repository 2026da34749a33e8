/*
 * Envelope whose data is an array of posts; the inherited response part holds success, error and
 * messages.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationFeedResponse extends BasicResponse {
    private Post[] data;

    public ConversationFeedResponse() {

    }

    public Post[] getData() {
        return data;
    }

    public void setData(Post[] data) {
        this.data = data;
    }
}
