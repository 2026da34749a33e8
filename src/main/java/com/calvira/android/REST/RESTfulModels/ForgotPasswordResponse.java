/*
 * Response carrying only a BasicResponse status; unknown JSON keys are ignored.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPasswordResponse {
    /**
     * Pre-filled so callers get a status object before any setter runs.
     */
    private BasicResponse response = new BasicResponse();

    public ForgotPasswordResponse() {

    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }
}
