/*
 * Outgoing request carrying the same seven setting names as SettingChanges, but as ints rather
 * than booleans. Any field not set stays 0 and, under Jackson's default serialization, is still
 * written through its getter. ignoreUnknown only affects reading JSON back into this type.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingsRequest extends BasicRequest {
	/**
	 * Because these are ints, converting from SettingChanges means the caller picks the numeric
	 * encoding for each true or false value.
	 */
	private int pn_new_follower;
	private int pn_like_my_post;
	private int pn_mention_in_post;
	private int pn_reply_my_post;
	private int pn_repost_my_post;
	private int pn_remember;
	private int email_newsletter;

	public int getPn_new_follower() {
		return pn_new_follower;
	}

	public void setPn_new_follower(int pn_new_follower) {
		this.pn_new_follower = pn_new_follower;
	}

	public int getPn_like_my_post() {
		return pn_like_my_post;
	}

	public void setPn_like_my_post(int pn_like_my_post) {
		this.pn_like_my_post = pn_like_my_post;
	}

	public int getPn_mention_in_post() {
		return pn_mention_in_post;
	}

	public void setPn_mention_in_post(int pn_mention_in_post) {
		this.pn_mention_in_post = pn_mention_in_post;
	}

	public int getPn_reply_my_post() {
		return pn_reply_my_post;
	}

	public void setPn_reply_my_post(int pn_reply_my_post) {
		this.pn_reply_my_post = pn_reply_my_post;
	}

	public int getPn_repost_my_post() {
		return pn_repost_my_post;
	}

	public void setPn_repost_my_post(int pn_repost_my_post) {
		this.pn_repost_my_post = pn_repost_my_post;
	}

	public int getPn_remember() {
		return pn_remember;
	}

	public void setPn_remember(int pn_remember) {
		this.pn_remember = pn_remember;
	}

	public int getEmail_newsletter() {
		return email_newsletter;
	}

	public void setEmail_newsletter(int email_newsletter) {
		this.email_newsletter = email_newsletter;
	}

	
}
