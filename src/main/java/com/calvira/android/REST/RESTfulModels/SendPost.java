/*
 * Request body for a new post: the description, a soundId, and an attachment described by the
 * attach fields, all plain strings that Jackson writes through the getters together with the
 * fields from BasicRequest.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendPost extends BasicRequest {
    private String description;
    /**
     * An id, not the sound itself: no sound data travels in this body.
     */
    private String soundId;
    /**
     * The attach fields hold no nested object; the attachment is spread over these eight flat
     * strings, so the caller sets each one.
     */
    private String attachType;
    private String attachId;
    private String attachTitle;
    private String attachArtist;
    private String attachStreamUrl;
    private String attachImageUrl;
    /**
     * A string, unlike the int duration in BasePost, so the caller turns the value into text
     * before setting it.
     */
    private String attachDuration;
    private String attachRefUrl;

    public SendPost() {

    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public String getAttachType() {
        return attachType;
    }

    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachTitle() {
        return attachTitle;
    }

    public void setAttachTitle(String attachTitle) {
        this.attachTitle = attachTitle;
    }

    public String getAttachArtist() {
        return attachArtist;
    }

    public void setAttachArtist(String attachArtist) {
        this.attachArtist = attachArtist;
    }

    public String getAttachStreamUrl() {
        return attachStreamUrl;
    }

    public void setAttachStreamUrl(String attachStreamUrl) {
        this.attachStreamUrl = attachStreamUrl;
    }

    public String getAttachImageUrl() {
        return attachImageUrl;
    }

    public void setAttachImageUrl(String attachImageUrl) {
        this.attachImageUrl = attachImageUrl;
    }

    public String getAttachDuration() {
        return attachDuration;
    }

    public void setAttachDuration(String attachDuration) {
        this.attachDuration = attachDuration;
    }

    public String getAttachRefUrl() {
        return attachRefUrl;
    }

    public void setAttachRefUrl(String attachRefUrl) {
        this.attachRefUrl = attachRefUrl;
    }
}
