/*
 * Response to a like request holding only a BasicResponse status; unknown JSON keys are ignored.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LikeResponse {
    BasicResponse response = new BasicResponse();

    public LikeResponse() {

    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }
}
