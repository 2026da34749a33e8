/*
 * Jackson reads the server's post fields through the plain getters and setters, while every
 * accessor of the transient player fields carries @JsonIgnore, so that state is neither read from
 * nor written to JSON. The four flag setters store their value and then go through stateChanged to
 * call playingStateChange. The two time setters call playingTimeChange or playingTimeSCChange
 * instead. With no listener set, every setter only stores its value.
 */
package com.calvira.android.REST.RESTfulModels;

import com.calvira.android.Interfaces.CalviRaPlayCommunicationInterface;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The fields every post has, also a post's replyTo and repostOf. Besides the server's fields it
 * holds the player state of the post on screen, which is neither sent nor stored (transient, and
 * ignored by Jackson); each change of that state calls the PostListener, so the row that shows the
 * post refreshes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasePost {

    /**
     * Told when the player state of the post changes.
     */
    public interface PostListener {
        /**
         * Called by setCurrentPlayingTime after the new time is stored, so getCurrentPlayingTime
         * already returns it when the listener runs.
         */
        void playingTimeChange();

        /**
         * Called by setPlaying, setDownloading, setScLoading and setScPlaying after the flag is
         * stored; no argument says which flag changed, so the listener reads them back.
         */
        void playingStateChange();

        /**
         * Called by setCurrentAttachPlayingTime, so the attachment's progress can be redrawn apart
         * from the post's own sound.
         */
        void playingTimeSCChange();
    }

    private String postId;
    private String username;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private String imageBackUrl;
    private boolean verified;
    private String description;
    /**
     * URL of the sound, under ".../sounds/"; its last segment names the cached file.
     */
    private String soundUrl;
    /**
     * One digit per bar of the wave drawing.
     */
    private String waveForm;
    /**
     * Unix time in seconds.
     */
    private long timeStamp;
    private int itemOrderId;
    /**
     * In milliseconds.
     */
    private int duration;
    private Track attach;

    private transient String usedPostId;
    private transient boolean playing;
    private transient boolean downloading;
    private transient boolean scLoading;
    private transient boolean scPlaying;
    private transient int currentPlayingTime;
    private transient int currentAttachPlayingTime;
    /**
     * One listener at a time: setting another replaces it, and null stops the callbacks because
     * each notify checks for null first.
     */
    private transient PostListener onChangePostListener;
    /**
     * Only stored and handed back; nothing in this class calls it.
     */
    private transient CalviRaPlayCommunicationInterface onPlay;

    /**
     * Jackson needs this no-argument constructor to build the post before it calls the setters.
     */
    public BasePost() {

    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageBackUrl() {
        return imageBackUrl;
    }

    public void setImageBackUrl(String imageBackUrl) {
        this.imageBackUrl = imageBackUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getWaveForm() {
        return waveForm;
    }

    public void setWaveForm(String waveForm) {
        this.waveForm = waveForm;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getItemOrderId() {
        return itemOrderId;
    }

    public void setItemOrderId(int itemOrderId) {
        this.itemOrderId = itemOrderId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Track getAttach() {
        return attach;
    }

    public void setAttach(Track attach) {
        this.attach = attach;
    }

    @JsonIgnore
    public String getUsedPostId() {
        return usedPostId;
    }

    @JsonIgnore
    public void setUsedPostId(String usedPostId) {
        this.usedPostId = usedPostId;
    }

    @JsonIgnore
    public boolean isPlaying() {
        return playing;
    }

    @JsonIgnore
    public void setPlaying(boolean playing) {
        this.playing = playing;
        // stateChanged runs even when the value is unchanged, so setting the same flag twice calls
        // the listener twice.
        stateChanged();
    }

    @JsonIgnore
    public boolean isDownloading() {
        return downloading;
    }

    @JsonIgnore
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        stateChanged();
    }

    @JsonIgnore
    public boolean isScLoading() {
        return scLoading;
    }

    @JsonIgnore
    public void setScLoading(boolean scLoading) {
        this.scLoading = scLoading;
        stateChanged();
    }

    @JsonIgnore
    public boolean isScPlaying() {
        return scPlaying;
    }

    @JsonIgnore
    public void setScPlaying(boolean scPlaying) {
        this.scPlaying = scPlaying;
        stateChanged();
    }

    @JsonIgnore
    public int getCurrentPlayingTime() {
        return currentPlayingTime;
    }

    @JsonIgnore
    public void setCurrentPlayingTime(int currentPlayingTime) {
        // The listener is told on every call, including a repeated time, and on the thread that
        // calls this setter.
        this.currentPlayingTime = currentPlayingTime;
        if (onChangePostListener != null) {
            onChangePostListener.playingTimeChange();
        }
    }

    @JsonIgnore
    public int getCurrentAttachPlayingTime() {
        return currentAttachPlayingTime;
    }

    @JsonIgnore
    public void setCurrentAttachPlayingTime(int currentAttachPlayingTime) {
        this.currentAttachPlayingTime = currentAttachPlayingTime;
        // Goes to playingTimeSCChange rather than playingTimeChange, so the two progress displays
        // update separately.
        if (onChangePostListener != null) {
            onChangePostListener.playingTimeSCChange();
        }
    }

    @JsonIgnore
    public void setOnChangePostListener(PostListener onChangePostListener) {
        this.onChangePostListener = onChangePostListener;
    }

    @JsonIgnore
    public CalviRaPlayCommunicationInterface getOnPlay() {
        return onPlay;
    }

    @JsonIgnore
    public void setOnPlay(CalviRaPlayCommunicationInterface onPlay) {
        this.onPlay = onPlay;
    }

    /**
     * Shared by the four flag setters so they notify in the same way; with no listener it does
     * nothing.
     */
    private void stateChanged() {
        if (onChangePostListener != null) {
            onChangePostListener.playingStateChange();
        }
    }
}
