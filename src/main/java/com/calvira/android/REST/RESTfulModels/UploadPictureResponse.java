/*
 * Sound-upload counterpart for pictures; it adds nothing to BasicResponse except ignoring unknown
 * keys.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadPictureResponse extends BasicResponse {
}
