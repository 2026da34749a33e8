/*
 * Response for the notification list pairing a status with a NotificationResponse payload. It
 * extends BasicResponse and also holds a separate BasicResponse object, and getResponse returns
 * that nested one.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestNotificationsResponse extends BasicResponse {
    private BasicResponse response = new BasicResponse();
    private NotificationResponse data;

    public RequestNotificationsResponse() {
    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }

    public NotificationResponse getData() {
        return data;
    }

    public void setData(NotificationResponse data) {
        this.data = data;
    }

}
