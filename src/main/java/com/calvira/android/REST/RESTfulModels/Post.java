/*
 * Jackson model of a post that extends BasePost with optional linked posts, a short URL, counters
 * and display flags. Unknown JSON keys are skipped.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Post extends BasePost {

    /**
     * Typed as the base class, so a linked post carries only BasePost's members and not this
     * class's counters or flags.
     */
    private BasePost replyTo;

    private BasePost repostOf;

    /**
     * The counters and flags below are primitives, so keys missing from the JSON leave them at 0
     * or false rather than null.
     */
    private String shortUrl;
    private int numLikes;
    private int numPlays;
    private int numReplies;
    private boolean youLike;
    private boolean showPlays;
    private boolean showLikes;

    public Post() {

    }

    public BasePost getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(BasePost replyTo) {
        this.replyTo = replyTo;
    }

    public BasePost getRepostOf() {
        return repostOf;
    }

    public void setRepostOf(BasePost repostOf) {
        this.repostOf = repostOf;
    }

    /**
     * Jackson maps the JSON key youLike through this is-prefixed getter and the setYouLike setter.
     */
    public boolean isYouLike() {
        return youLike;
    }

    public void setYouLike(boolean youLike) {
        this.youLike = youLike;
    }

    public boolean isShowPlays() {
        return showPlays;
    }

    public void setShowPlays(boolean showPlays) {
        this.showPlays = showPlays;
    }

    public boolean isShowLikes() {
        return showLikes;
    }

    public void setShowLikes(boolean showLikes) {
        this.showLikes = showLikes;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public int getNumLikes() {
        return numLikes;
    }

    public void setNumLikes(int numLikes) {
        this.numLikes = numLikes;
    }

    public int getNumPlays() {
        return numPlays;
    }

    public void setNumPlays(int numPlays) {
        this.numPlays = numPlays;
    }

    public int getNumReplies() {
        return numReplies;
    }

    public void setNumReplies(int numReplies) {
        this.numReplies = numReplies;
    }
}
