package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The post the server created (sendPost, sendReply, postRepost), with its shortUrl.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostBundle extends Post {
    public PostBundle() {

    }
}
