/*
 * Response to a logout request holding only a BasicResponse status, pre-filled with an empty one.
 */
package com.calvira.android.REST.RESTfulModels;

public class LogoutResponse {
    private BasicResponse response = new BasicResponse();

    public LogoutResponse() {
    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }

}
