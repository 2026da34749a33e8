/*
 * Response for the alert-count request, pairing a status with an AlertContainer payload.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetNotificationAlertResponse {

    BasicResponse response = new BasicResponse();
    /**
     * Null until Jackson or a caller sets it; GcmIntentService reads it only after the status
     * reports success.
     */
    AlertContainer data;

    public GetNotificationAlertResponse() {

    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }

    public AlertContainer getData() {
        return data;
    }

    public void setData(AlertContainer data) {
        this.data = data;
    }
}
