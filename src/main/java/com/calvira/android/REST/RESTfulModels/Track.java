/*
 * A Jackson bean for one sound item. Each field maps to the JSON key named by its getter, and
 * unknown keys are skipped. RecordActivity reads it back from the attach screen's result to fill a
 * record's attachment fields.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A post's attachment (type "soundcloud" or "podcast") or a podcast episode.
 * Serializable because an episode goes into a Bundle. duration is in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Track implements Serializable {
    private String type;
    /**
     * The id is kept as text. RecordActivity copies it straight into the record, while a
     * TracksResponse id has to go through String.valueOf first.
     */
    private String id;
    private String title;
    private String artist;
    private String description;
    /**
     * RecordActivity copies streamUrl, imageUrl and refUrl into the record's attachment stream,
     * image and permalink fields.
     */
    private String streamUrl;
    private String imageUrl;
    private String refUrl;
    /**
     * durationStr is the text that RecordActivity copies into a record's attachment duration for
     * podcast items. The int duration stays 0 when the JSON leaves it out, because Jackson only
     * calls setters for keys that are present.
     */
    private String durationStr;
    private int duration;

    /**
     * Jackson needs this no-argument constructor to build the bean before it calls the setters.
     */
    public Track() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
