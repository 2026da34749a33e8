/*
 * Holds one track as mapped from JSON by Jackson. The snake_case getter and setter pairs set the
 * JSON property names. Keys with no matching property are skipped instead of failing the mapping.
 * The nested user supplies the name and avatar through two accessors without a get prefix.
 * Serializable lets an instance be stored or passed as a whole object.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Extra keys in the payload are dropped rather than raising an error during deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
	public class TracksResponse implements Serializable {
	
	private String created_at;


	private int playback_count;
	private int id;
    private SCUser user;
	private String stream_url;
	private int duration;
	private String title;
	private String description;
    private String permalink_url;

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getPlayback_count() {
		return playback_count;
	}

	public void setPlayback_count(int playback_count) {
		this.playback_count = playback_count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public SCUser getUser() {
		return user;
	}

	public void setUser(SCUser user) {
		this.user = user;
	}

	public String getStream_url() {
		return stream_url;
	}

	public void setStream_url(String stream_url) {
		this.stream_url = stream_url;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Reads through the nested user, so user must be set first; with user null this throws
	 * NullPointerException.
	 */
	public String username(){
		return user.getUsername();
	}

	/**
	 * Has the same precondition as username(): user must be non-null.
	 */
	public String imgurl(){
		return user.getAvatar_url();
	}

    public String getPermalink_url() {
        return permalink_url;
    }

    public void setPermalink_url(String permalink_url) {
        this.permalink_url = permalink_url;
    }
}
