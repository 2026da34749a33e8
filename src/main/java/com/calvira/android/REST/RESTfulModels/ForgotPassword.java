/*
 * Request body holding only an email; it does not extend BasicRequest, so none of that class's
 * fields go with it.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPassword {
    private String email;

    public ForgotPassword() {

    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
