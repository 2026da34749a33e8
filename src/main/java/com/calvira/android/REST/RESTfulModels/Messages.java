/*
 * Jackson-bound set of display flags and two string values. Any key missing from the JSON keeps
 * the default below: false for the flags and null for the strings. Unknown keys are ignored.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Messages {
	private boolean showInvite  = false;
	private boolean showRecord  = false;
	private boolean showConfirmNewsletter = false;
	/**
	 * These two are strings rather than booleans, so an absent key reads as null and must be told
	 * apart from any value the server sends.
	 */
	private String hideAttachPlay = null;
	private String hideAttachRec = null;
	
	public boolean isShowInvite() {
		return showInvite;
	}
	public void setShowInvite(boolean showInvite) {
		this.showInvite = showInvite;
	}
	public boolean isShowRecord() {
		return showRecord;
	}
	public void setShowRecord(boolean showRecord) {
		this.showRecord = showRecord;
	}
	public String getHideAttachPlay() {
		return hideAttachPlay;
	}
	public void setHideAttachPlay(String hideAttachPlay) {
		this.hideAttachPlay = hideAttachPlay;
	}
	public String getHideAttachRec() {
		return hideAttachRec;
	}
	public void setHideAttachRec(String hideAttachRec) {
		this.hideAttachRec = hideAttachRec;
	}
	public boolean isShowConfirmNewsletter() {
		return showConfirmNewsletter;
	}
	public void setShowConfirmNewsletter(boolean showConfirmNewsletter) {
		this.showConfirmNewsletter = showConfirmNewsletter;
	}
	
	

}
