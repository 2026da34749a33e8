/*
 * Payload of a sound upload that holds only the identifier the server assigns.
 */
package com.calvira.android.REST.RESTfulModels;

public class SoundResponse {

    /**
     * Sound ID
     */
    private String soundId;

    public SoundResponse() {

    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }
}
