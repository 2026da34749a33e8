/*
 * Keeps the user's profile, counters, social login tokens and UI flags as key-value pairs in one
 * private SharedPreferences file, with each String field below used as a key. Every setter opens
 * an editor, writes one key and calls apply(). apply() updates the in-memory values at once and
 * writes to disk in the background, so a getter called right after a setter already sees the new
 * value. Getters fall back to null, 0, false, an empty string or a default query when a key was
 * never written. Four getters reset their key to false as they read it.
 */
package com.calvira.android.hhbase.UserData;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {

    /**
     * Name of the preferences file. Every instance built from a Context opens this same file, so
     * all instances share the same values.
     */
    private final String userdata = "UserData";


    /**
     * Each key string below is what is actually stored. Changing one strands values saved under
     * the old key, where no getter reads them.
     */
    private final String AccessToken = "AccessToken";

    private final String Username = "Username";

    private final String FirstName = "FirstName"
            , LastName = "LastName", Language = "Language"
            , Email = "Email", Verified = "Verified";

    private final String  LoggedIn = "LoggedIn";

    private final String NumPosts = "NumPosts";
    private final String NumFollowers = "NumFollowers";
    private final String NumFollowing = "NumFollowing";
    private final String RegistrationID = "RegistrationID";
    private final String RegistrationVersion = "RegistrationVersion";

    private final String ImageUrl = "imageUrl";

    private final String FBLoggedIn = "FBLoggedIn";

    /**
     * The token is stored under the key "TWLoggedIn", and isTWLoggedIn counts any value stored
     * under this key as logged in.
     */
    private final String TWToken = "TWLoggedIn";
    private final String TWTokenFix = "ShouldTWShowFixed";

    private final String LastFBState = "LastFBState";
    private final String LastTWState = "LastTWState";

    private final String TWTokenSecret = "TWTokenSecret";

    private final String Country = "Country";

    private final String NumNotifications = "NumNotifications";


    private final String ShowInvite = "ShowInvite";
    private final String ShowRecord = "ShowRecord";


    private final String ShowConfirmNewsletter = "ShowConfirmNewsletter";

    private final String LastPodcastQuery = "LastPodcastQuery";

    private final String HideAttachPlay = "HideAttachPlay";
    private final String HideAttachRec = "HideAttachRec";

    /**
     * Returned by getLastPodcastQuery until a query has been stored, and again after clearData.
     */
    private final String defaultPodcastQuery = "hey";

    /**
     * Stays null when the constructor gets a null Context. In that case every method except
     * isLastFBState throws a NullPointerException on first use.
     */
    private SharedPreferences spf;


    public UserData(Context ctx){
        if(ctx != null)
            spf = ctx.getSharedPreferences(userdata, Context.MODE_PRIVATE);

    }

    public String getImageUrl() {
        return spf.getString(ImageUrl,null);
    }

    public void setImageUrl(String imageUrl) {
        // Pattern used by every setter: apply() commits to memory immediately and queues the disk
        // write, so the call returns without waiting for storage.
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(ImageUrl, imageUrl);
        editor.apply();
    }
    public int getNumPosts() {
        return spf.getInt(NumPosts,0);
    }

    public int getNumFollowers() {
        return spf.getInt(NumFollowers,0);
    }

    public int getNumFollowing() {
        return spf.getInt(NumFollowing,0);
    }

    public int getNumNotifications() {
        return spf.getInt(NumNotifications,0);
    }

    public void setNumNotifications(int numNotifications) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(NumNotifications, numNotifications);
        editor.apply();
    }

    public void setNumPosts(int numPosts) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(NumPosts, numPosts);
        editor.apply();
    }

    public void setNumFollowers(int numFollowers) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(NumFollowers,numFollowers);
        editor.apply();
    }

    public void setNumFollowing(int numFollowing) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(NumFollowing,numFollowing);
        editor.apply();
    }

    public String getUsername() {
        return spf.getString(Username,null);
    }

    public void setRegistrationID(String reg) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(RegistrationID,reg);
        editor.apply();
    }

    public String getRegistrationID() {
        // Unlike the other string getters, this returns an empty string instead of null when no ID
        // was stored.
        return spf.getString(RegistrationID,"");
    }

    public void setRegistrationVersion(int reg) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt(RegistrationVersion,reg);
        editor.apply();
    }

    public boolean getTWTokenFix(){
        return spf.getBoolean(TWTokenFix,false);
    }

    public void setTWTokenFix(boolean fix){
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(TWTokenFix,fix);
        editor.apply();
    }



    public int getRegistrationVersion() {
        return spf.getInt(RegistrationVersion,0);
    }

    public void setUsername(String username) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(Username, username);
        editor.apply();
    }

    public String getAccessToken() {
        return spf.getString(AccessToken,null);
    }


    public void setAccessToken(String accessToken){
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(AccessToken,accessToken);
        editor.apply();
    }


    /**
     * A plain stored flag, kept apart from the access token: setAccessToken does not change it,
     * and it does not change the token.
     */
    public boolean isLoggedIn(){
       return spf.getBoolean(LoggedIn, false);
    }

    public void setLoggedIn(boolean loggedIn){
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(LoggedIn,loggedIn);
        editor.apply();
    }


    public boolean isFBLoggedIn(){
        return spf.getBoolean(FBLoggedIn,false);
    }

    public void setFBLoggedIn(boolean loggedIn){
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(FBLoggedIn,loggedIn);
        editor.apply();
    }


    public boolean isTWLoggedIn(){
        // Derived from the token rather than from a flag of its own. SharedPreferences treats
        // putString with null as a removal, so after setTWToken(null) this returns false.
        return spf.getString(TWToken, null) != null;
    }

    public String getTWToken(){
        return spf.getString(TWToken,null);
    }

    /**
     * Passing null removes the key, which turns isTWLoggedIn false.
     */
    public void setTWToken(String token){
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(TWToken,token);
        editor.apply();
    }


    public String getTWTokenSecret(){
        return spf.getString(TWTokenSecret,null);
    }

    public void setTWTokenSecret(String token){
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(TWTokenSecret,token);
        editor.apply();
    }


    public boolean isLastFBState(){

        // The only getter that guards against a missing preferences object: it returns false
        // instead of throwing.
        return spf != null? spf.getBoolean(LastFBState, false) : false;
    }

    public void setLastFBState(boolean state){
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(LastFBState,state);
        editor.apply();

    }


    public boolean isLastTWState(){
        return spf.getBoolean(LastTWState, false);
    }

    public void setLastTWState(boolean state){
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(LastTWState,state);
        editor.apply();
    }


    /**
     * Removes every key in the file in one edit, including tokens, counters and the read-once
     * flags. Afterwards each getter returns its default, for example "hey" for the podcast query.
     */
    public void clearData() {
        spf.edit()
                .clear().apply();
    }



    public String getFirstName(){
        return spf.getString(FirstName,null);
    }

    public String getLastName(){
        return spf.getString(LastName,null);
    }

    public String getEmail(){
        return spf.getString(Email,null);
    }

    public String getLanguage(){
        return spf.getString(Language,null);
    }

    public void setFirstName(String firstName) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(FirstName,firstName);
        editor.apply();
    }


    public void setLastName(String lastName){
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(LastName,lastName);
        editor.apply();
    }


    public void setEmail(String email){
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(Email,email);
        editor.apply();
    }

    public void setLanguage(String language){
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(Language,language);
        editor.apply();
    }

    public void setCountry(String country){
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(Country,country);
        editor.apply();
    }

    public String getCountry() {
        return spf.getString(Country,null);
    }

    public void setShowInvite(boolean b) {
        spf.edit().putBoolean(ShowInvite,b).apply();
    }

    /**
     * Read-once flag: the stored value is returned and the key is reset to false. After
     * setShowInvite(true), the first call returns true and a second call returns false until the
     * flag is set again.
     */
    public boolean getShowInvite() {
        boolean result = spf.getBoolean(ShowInvite,false);
        spf.edit().putBoolean(ShowInvite,false).apply();
        return result;
    }

    public void setShowRecord(boolean b) {
        spf.edit().putBoolean(ShowRecord,b).apply();
    }

    public boolean getShowRecord() {
        // Same read-and-reset as getShowInvite, so only one caller sees a true.
        boolean result = spf.getBoolean(ShowRecord,false);
        spf.edit().putBoolean(ShowRecord,false).apply();
        return result;
    }

    public String getLastPodcastQuery() {
        return spf.getString(LastPodcastQuery, defaultPodcastQuery);
    }

    public void setLastPodcastQuery(String query) {
        spf.edit().putString(LastPodcastQuery, query).apply();
    }

    public boolean isHideAttachPlay() {
        return spf.getBoolean(HideAttachPlay, false);
    }

    public boolean isHideAttachRec() {
        return spf.getBoolean(HideAttachRec, false);
    }

    public void setHideAttachPlay(boolean hideAttachPlay) {
        spf.edit().putBoolean(HideAttachPlay, hideAttachPlay).apply();
    }

    public void setHideAttachRec(boolean hideAttachRec) {
        spf.edit().putBoolean(HideAttachRec, hideAttachRec).apply();
    }

    public void setShowConfirmNewsletter (boolean b){
        spf.edit().putBoolean(ShowConfirmNewsletter, b).apply();
    }

    public boolean getShowConfirmNewsletter() {
        // Reset on read like the other show flags.
        boolean result = spf.getBoolean(ShowConfirmNewsletter,false);
        spf.edit().putBoolean(ShowConfirmNewsletter,false).apply();
        return result;
    }

    public void setVerified(boolean b) {
        spf.edit().putBoolean(Verified,b).apply();
    }

    /**
     * Also reset on read, so it reports true only to the first caller after setVerified(true) and
     * false from then on.
     */
    public boolean getVerified() {
        boolean result = spf.getBoolean(Verified,false);
        spf.edit().putBoolean(Verified,false).apply();
        return result;
    }
}
