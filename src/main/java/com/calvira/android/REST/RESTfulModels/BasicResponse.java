package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's envelope: {"response": {"success", "error", "messages"}, "data": ...}. The same
 * class is the outer object (its subclasses add data) and the inner one. getResponse() is never
 * null: the inner object is made on first use, not in an initializer, which would recurse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicResponse {
    private boolean success;
    private String error;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Messages messages;
    @JsonProperty("response")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private BasicResponse response;

    public BasicResponse() {

    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Messages getMessages() {
        return messages;
    }

    public void setMessages(Messages messages) {
        this.messages = messages;
    }

    @JsonIgnore
    public BasicResponse getResponse() {
        if (response == null) {
            response = new BasicResponse();
        }
        return response;
    }

    @JsonProperty("response")
    public void setResponse(BasicResponse response) {
        this.response = response;
    }
}
