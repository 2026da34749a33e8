/*
 * A Jackson bean for one user profile: name, email, country, posts language, two image links,
 * three counts and the follow flag. Unknown keys in the JSON are skipped. A field whose key is
 * missing keeps its Java default: null for strings, 0 for counts and false for youFollow. Because
 * of that, a missing count cannot be told apart from a real zero.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user as the server sends it, with the caller's follow state in youFollow.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    private String country;
    private String postsLanguage;
    private String imageUrl;
    private String imageBackUrl;
    /**
     * These counts arrive ready-made from the server and are only stored here. Nothing in this
     * class keeps them in step with youFollow.
     */
    private int numPosts;
    private int numFollowers;
    private int numFollowing;
    private boolean youFollow;

    /**
     * Jackson builds the object through this no-argument constructor and then fills it through the
     * setters.
     */
    public User() {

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostsLanguage() {
        return postsLanguage;
    }

    public void setPostsLanguage(String postsLanguage) {
        this.postsLanguage = postsLanguage;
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

    public int getNumPosts() {
        return numPosts;
    }

    public void setNumPosts(int numPosts) {
        this.numPosts = numPosts;
    }

    public int getNumFollowers() {
        return numFollowers;
    }

    public void setNumFollowers(int numFollowers) {
        this.numFollowers = numFollowers;
    }

    public int getNumFollowing() {
        return numFollowing;
    }

    public void setNumFollowing(int numFollowing) {
        this.numFollowing = numFollowing;
    }

    /**
     * Jackson maps an is-prefixed boolean getter to the property youFollow, which matches the
     * setter. The field therefore reads and writes under the single key youFollow.
     */
    public boolean isYouFollow() {
        return youFollow;
    }

    public void setYouFollow(boolean youFollow) {
        this.youFollow = youFollow;
    }
}
