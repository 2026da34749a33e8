/*
 * Keeps the signed-in user's profile, counters, login flags, social tokens and push registration
 * details in one private SharedPreferences file, with a typed getter and setter for each key.
 * Every instance opens the same named file, so instances made from any Context in the process
 * share the same values. Each setter opens an Editor, puts one value and calls apply, which
 * updates the in-memory copy at once and writes to disk in the background. A getter called right
 * after a setter therefore sees the new value. clearData removes every key, after which each
 * getter returns its default.
 */
package com.calvira.android.UserData;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData
{
    /**
     * Name of the preferences file; renaming it would leave values saved under the old name
     * unread.
     */
    private final String userdata       = "UserData";

    /**
     * Key strings under which values are stored; changing any one makes previously saved values
     * for that field unreachable.
     */
    private final String AccessToken    = "AccessToken";
    private final String Username       = "Username";
    private final String FirstName      = "FirstName";
    private final String LastName       = "LastName";
    private final String Language       = "Language";
    private final String Email          = "Email";
    private final String LoggedIn       = "LoggedIn";
    private final String NumPosts       = "NumPosts";
    private final String NumFollowers   = "NumFollowers";
    private final String NumFollowing   = "NumFollowing";
    private final String RegistrationID = "RegistrationID";
    private final String RegistrationVersion = "RegistrationVersion";
    private final String ImageUrl       = "imageUrl";
    private final String FBLoggedIn     = "FBLoggedIn";
    /**
     * The Twitter token is stored under the key "TWLoggedIn", which isTWLoggedIn and getTWToken
     * both read.
     */
    private final String TWToken        = "TWLoggedIn";
    private final String TWTokenFix     = "ShouldTWShowFixed";
    private final String LastFBState    = "LastFBState";
    private final String LastTWState    = "LastTWState";
    private final String TWTokenSecret  = "TWTokenSecret";
    private final String Country        = "Country";
    private final String NumNotifications = "NumNotifications";

    private SharedPreferences spf;

    public UserData(Context ctx)
    {
        // MODE_PRIVATE keeps the file readable only by this app.
        spf=ctx.getSharedPreferences(userdata, Context.MODE_PRIVATE);
    }

    public String getImageUrl()
    {
        // Returns null when the URL was never set or after clearData.
        return spf.getString(ImageUrl, null);
    }

    public void setImageUrl(String imageUrl)
    {
        // apply returns nothing, so a failed disk write is not reported to the caller; setters
        // never check the outcome.
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(ImageUrl,imageUrl);
        editor.apply();
    }

    public int getNumPosts()
    {
        // All counters default to 0 when absent, so a fresh or cleared store reads as zero posts,
        // followers and following.
        return spf.getInt(NumPosts, 0);
    }

    public int getNumFollowers()
    {
        return spf.getInt(NumFollowers, 0);
    }
    public int getNumFollowing()
    {
        return spf.getInt(NumFollowing, 0);
    }

    public int getNumNotifications(){
        return spf.getInt(NumNotifications, 0);
    }

    public void setNumNotifications(int numNotifications){
        // The value is stored as given, with no range check, so a negative count would persist
        // unchanged.
        SharedPreferences.Editor editor =spf.edit();
        editor.putInt(NumNotifications,numNotifications);
        editor.apply();
    }

    public void setNumPosts(int numPosts)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putInt(NumPosts,numPosts);
        editor.apply();
    }

    public void setNumFollowers(int numFollowers)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putInt(NumFollowers,numFollowers);
        editor.apply();
    }

    public void setNumFollowing(int numFollowing)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putInt(NumFollowing,numFollowing);
        editor.apply();
    }


    public String getUsername()
    {
        return spf.getString(Username, null);
    }

    public void setRegistrationID(String reg){
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(RegistrationID,reg);
        editor.apply();
    }

    public String getRegistrationID(){
        // Unlike the other string getters, this defaults to an empty string rather than null, so
        // callers must test for emptiness.
        return spf.getString(RegistrationID, "");
    }

    public void setRegistrationVersion(int reg){
        SharedPreferences.Editor editor =spf.edit();
        editor.putInt(RegistrationVersion,reg);
        editor.apply();
    }

    public boolean getTWTokenFix()
    {
        // Defaults to false until setTWTokenFix(true) is called.
        return spf.getBoolean(TWTokenFix, false);

    }

    public void setTWTokenFix(boolean fix)
    {
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(TWTokenFix,fix);
        editor.apply();
    }

    public int getRegistrationVersion(){
        // Defaults to 0 when no version has been stored.
        return spf.getInt(RegistrationVersion, 0);
    }

    public void setUsername(String username)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(Username,username);
        editor.apply();
    }

    public String getAccessToken()
    {
        return spf.getString(AccessToken, null);
    }

    public void setAccessToken(String accessToken)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(AccessToken,accessToken);
        editor.apply();
    }

    public boolean isLoggedIn()
    {
        // This flag is stored independently of the access token; nothing here keeps the two
        // consistent.
        return spf.getBoolean(LoggedIn, false);
    }

    public void setLoggedIn(boolean loggedIn)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putBoolean(LoggedIn,loggedIn);
        editor.apply();
    }

    public boolean isFBLoggedIn()
    {
        return spf.getBoolean(FBLoggedIn, false);
    }

    public void setFBLoggedIn(boolean loggedIn)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putBoolean(FBLoggedIn,loggedIn);
        editor.apply();
    }

    // A stored Twitter token counts as being logged in to Twitter
    public boolean isTWLoggedIn()
    {
        // Only presence is checked: any non-null token, even an empty one, counts as logged in.
        // Passing null to setTWToken removes the key, which makes this return false.
        return spf.getString(TWToken, null)!= null;
    }

    public String getTWToken()
    {
        return spf.getString(TWToken, null);
    }

    public void setTWToken(String token)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(TWToken,token);
        editor.apply();
    }

    public String getTWTokenSecret()
    {
        // The secret is stored separately and does not affect isTWLoggedIn.
        return spf.getString(TWTokenSecret, null);
    }

    public void setTWTokenSecret(String token)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(TWTokenSecret,token);
        editor.apply();
    }

    public boolean isLastFBState()
    {
        // Defaults to false when no state was saved.
        return spf.getBoolean(LastFBState, false);
    }

    public void setLastFBState(boolean state)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putBoolean(LastFBState,state);
        editor.apply();
    }

    public boolean isLastTWState()
    {
        return spf.getBoolean(LastTWState, false);
    }

    public void setLastTWState(boolean state)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putBoolean(LastTWState,state);
        editor.apply();
    }


    public void clearData()
    {
        SharedPreferences.Editor editor =spf.edit();
        // Removes every key, including tokens and the registration ID, so afterwards
        // getRegistrationID returns "" and the other string getters return null.
        editor.clear();
        editor.apply();
    }

    public String getFirstName()
    {
        return spf.getString(FirstName, null);
    }

    public String getLastName()
    {
        return spf.getString(LastName, null);
    }

    public String getEmail()
    {
        return spf.getString(Email, null);
    }

    /**
     * Returns null until a language is stored; no fallback language is supplied here.
     */
    public String getLanguage()
    {
        return spf.getString(Language, null);
    }



    public void setFirstName(String firstName)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(FirstName,firstName);
        editor.apply();
    }

    public void setLastName(String lastName)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(LastName,lastName);
        editor.apply();
    }

    public void setEmail(String email)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(Email,email);
        editor.apply();
    }

    public void setLanguage(String language)
    {
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(Language,language);
        editor.apply();
    }

    public void setCountry(String country){
        SharedPreferences.Editor editor =spf.edit();
        editor.putString(Country,country);
        editor.apply();
    }

    public String getCountry(){
        // Returns null when no country has been stored.
        return spf.getString(Country, null);
    }

}
