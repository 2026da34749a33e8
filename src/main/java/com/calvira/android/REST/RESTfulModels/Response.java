package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An answer that carries only the response envelope.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response extends BasicResponse {
    public Response() {

    }
}
