/*
 * Base request body carrying only an access token; Jackson skips unknown keys when reading it, and
 * DeleteRequest extends it.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicRequest {
    String accessToken;

    public BasicRequest() {

    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
