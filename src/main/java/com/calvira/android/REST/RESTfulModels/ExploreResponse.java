/*
 * Envelope whose data is an array of tags with their post counts; data stays null when the key is
 * absent.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExploreResponse extends BasicResponse {
    private Tag[] data;

    public ExploreResponse() {

    }

    public Tag[] getData() {
        return data;
    }

    public void setData(Tag[] data) {
        this.data = data;
    }
}
