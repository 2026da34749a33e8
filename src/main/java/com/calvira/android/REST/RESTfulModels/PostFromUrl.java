/*
 * Has no fields, so with ignoreUnknown Jackson reads any object into it and keeps nothing.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostFromUrl {
    public PostFromUrl() {

    }
}
