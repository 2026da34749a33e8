/*
 * Request body that sends a platform name and a token on top of the fields from BasicRequest; both
 * are plain strings and nothing here checks their values.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PnRequest extends BasicRequest {
    private String platform;
    private String token;

    public PnRequest() {

    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
