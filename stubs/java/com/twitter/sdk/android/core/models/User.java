// Stand-in for Twitter's Fabric SDK (twitter-core) User model (sign-in service, no network), read
// by Gson from Twitter's JSON field names.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    public final long id;

    @SerializedName("screen_name")
    public final String screenName;

    @SerializedName("name")
    public final String name;

    @SerializedName("profile_image_url")
    public final String profileImageUrl;

    @SerializedName("profile_background_image_url")
    public final String profileBackgroundImageUrl;

    public User(long id, String screenName, String name, String profileImageUrl, String profileBackgroundImageUrl) {
        this.id = id;
        this.screenName = screenName;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.profileBackgroundImageUrl = profileBackgroundImageUrl;
    }

    public long getId() {
        return id;
    }
}
