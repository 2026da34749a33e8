/*
 * Response to a repost request pairing a status with a PostBundle payload.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RepostResponse {
    BasicResponse response = new BasicResponse();
    /**
     * Null unless the JSON or a caller supplies it, so callers should check the status first.
     */
    PostBundle data;

    public RepostResponse() {

    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }

    public PostBundle getData() {
        return data;
    }

    public void setData(PostBundle data) {
        this.data = data;
    }
}
