/*
 * Response for a tag search pairing a TagSearchBundle payload with a nested status. It also
 * inherits BasicResponse, and getResponse returns the nested object.
 */
package com.calvira.android.REST.RESTfulModels;

public class TagSearchResponse extends BasicResponse {
    private TagSearchBundle data;
    private BasicResponse response = new BasicResponse();

    public TagSearchResponse() {

    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }

    public TagSearchBundle getData() {
        return data;
    }

    public void setData(TagSearchBundle data) {
        this.data = data;
    }
}
