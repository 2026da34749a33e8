/*
 * Request body that sends one free-text message together with the fields it inherits from
 * BasicRequest.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackRequest extends BasicRequest {
    private String message;

    public FeedbackRequest() {

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
