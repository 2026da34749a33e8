/*
 * Request body that adds a method field, "delete" by default, to the inherited access token.
 */
package com.calvira.android.REST.RESTfulModels;

public class DeleteRequest extends BasicRequest {
    String method = "delete";

    public DeleteRequest() {

    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
