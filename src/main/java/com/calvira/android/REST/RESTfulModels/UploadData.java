/*
 * A Jackson request body that adds four profile fields to those of BasicRequest. Only the fields a
 * caller has set are written to the JSON.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Profile changes; fields left null are not sent and stay unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UploadData extends BasicRequest {
    /**
     * NON_NULL leaves out only null fields. An empty string is still sent, so it would overwrite
     * the stored value rather than keep it.
     */
    private String firstName;
    private String lastName;
    private String email;
    /**
     * This field and email use the same key names as in User, so a value read from a User can be
     * sent back under the same key.
     */
    private String postsLanguage;

    public UploadData() {

    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostsLanguage() {
        return postsLanguage;
    }

    public void setPostsLanguage(String postsLanguage) {
        this.postsLanguage = postsLanguage;
    }
}
