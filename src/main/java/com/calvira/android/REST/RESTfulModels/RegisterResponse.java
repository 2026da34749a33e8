/*
 * Unlike the BasicResponse subclasses, this class holds the envelope as a plain field and the data
 * as a nested AuthData.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to register and login: {"response": {...}, "data": {"accessToken", "user"}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse {
    /**
     * Starts as an empty BasicResponse, so getResponse is not null when the answer has no response
     * key; an explicit JSON null there still sets it to null.
     */
    private BasicResponse response = new BasicResponse();
    private AuthData data;

    public RegisterResponse() {

    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }

    public AuthData getData() {
        return data;
    }

    public void setData(AuthData data) {
        this.data = data;
    }

    /**
     * Static so Jackson can build it without an outer instance, using its implicit no-argument
     * constructor.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AuthData {
        private String accessToken;
        private User user;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }
}
