// Stand-in for the Facebook Android SDK 3 Response (sign-in service, no network): the Graph JSON
// that the local Request answers.
package com.facebook;

public class Response {

    private final String rawResponse;

    Response(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
