/*
 * Jackson-bound set of seven boolean settings whose snake_case names come from the matching is/set
 * methods. For example, isPn_new_follower binds the key pn_new_follower. Any key missing from the
 * JSON leaves its flag false, and unknown keys are ignored.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingChanges {
	/**
	 * Renaming a getter or setter changes the JSON key it binds, so these names must keep matching
	 * the server's keys. SettingsRequest uses the same seven names, but as ints.
	 */
	private boolean pn_new_follower;
	private boolean pn_like_my_post;
	private boolean pn_mention_in_post;
	private boolean pn_reply_my_post;
	private boolean pn_repost_my_post;
	private boolean pn_remember;
	private boolean email_newsletter;

	public boolean isPn_new_follower() {
		return pn_new_follower;
	}

	public void setPn_new_follower(boolean pn_new_follower) {
		this.pn_new_follower = pn_new_follower;
	}

	public boolean isPn_like_my_post() {
		return pn_like_my_post;
	}

	public void setPn_like_my_post(boolean pn_like_my_post) {
		this.pn_like_my_post = pn_like_my_post;
	}

	public boolean isPn_mention_in_post() {
		return pn_mention_in_post;
	}

	public void setPn_mention_in_post(boolean pn_mention_in_post) {
		this.pn_mention_in_post = pn_mention_in_post;
	}

	public boolean isPn_reply_my_post() {
		return pn_reply_my_post;
	}

	public void setPn_reply_my_post(boolean pn_reply_my_post) {
		this.pn_reply_my_post = pn_reply_my_post;
	}

	public boolean isPn_repost_my_post() {
		return pn_repost_my_post;
	}

	public void setPn_repost_my_post(boolean pn_repost_my_post) {
		this.pn_repost_my_post = pn_repost_my_post;
	}

	public boolean isPn_remember() {
		return pn_remember;
	}

	public void setPn_remember(boolean pn_remember) {
		this.pn_remember = pn_remember;
	}

	public boolean isEmail_newsletter() {
		return email_newsletter;
	}

	public void setEmail_newsletter(boolean email_newsletter) {
		this.email_newsletter = email_newsletter;
	}	
	
}
