/*
 * Response to a sound upload pairing a status with a SoundResponse payload. The payload carries
 * the new sound's id, and unknown JSON keys are skipped.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadSoundResponse {

    BasicResponse response = new BasicResponse();
    SoundResponse data;

    public UploadSoundResponse() {

    }

    public BasicResponse getResponse() {
        return response;
    }

    public void setResponse(BasicResponse response) {
        this.response = response;
    }

    public SoundResponse getData() {
        return data;
    }

    public void setData(SoundResponse data) {
        this.data = data;
    }
}
