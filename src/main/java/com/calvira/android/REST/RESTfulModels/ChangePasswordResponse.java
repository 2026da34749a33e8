/*
 * Response wrapper pairing a ChangePasswordDataResponse payload with a BasicResponse status.
 */
package com.calvira.android.REST.RESTfulModels;

public class ChangePasswordResponse {
    private ChangePasswordDataResponse data;
    /**
     * Pre-filled so getResponse returns an object even when the JSON has no response key.
     */
    private BasicResponse response = new BasicResponse();

      public ChangePasswordResponse() {

    }

    public ChangePasswordDataResponse getData() {
        return data;
    }

    public void setData(ChangePasswordDataResponse data) {
        this.data = data;
    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }
}
