/*
 * Request body with a free-text comment and a type string, plus the fields from BasicRequest;
 * nothing here limits type to fixed values.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Report extends BasicRequest {
    private String comment;
    private String type;

    public Report() {

    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
