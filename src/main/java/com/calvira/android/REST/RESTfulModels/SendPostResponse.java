/*
 * Response to a send-post request pairing a PostBundle payload with a status that starts as an
 * empty BasicResponse.
 */
package com.calvira.android.REST.RESTfulModels;

public class SendPostResponse {
    private PostBundle data;
    private BasicResponse response = new BasicResponse();

    public SendPostResponse() {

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
