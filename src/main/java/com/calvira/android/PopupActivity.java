/*
 * Runs an invite screen with Facebook and Twitter buttons that hand their clicks to shareHelper.
 * The Twitter path records analytics, marks the button as sent, fetches the user's followers and
 * then sends each follower a direct message naming the user from a background task. The Facebook
 * path records the same analytics and opens a requests dialog; the dialog's result decides the
 * toast, the button image and a success or failure event. Two static flags, cleared in onCreate,
 * keep each channel from being sent twice while the screen is open.
 */
package com.calvira.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.pkmmte.view.CircularImageView;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class PopupActivity extends CalviRaBaseAppCompatActivity {

    CalviRaTextView title;
    CalviRaTextView detail;
    CalviRaTextView skip;
    private CircularImageView fb;
    private CircularImageView tw;
    /**
     * This request code is matched in onActivityResult, and any returning result with code 0 is
     * treated as the Twitter login.
     */
    private final int TWITTER_LOGIN = 0;
    /**
     * The flags are static, so every instance shares them. They become true once a channel has
     * been sent.
     */
    private static boolean twSent = false;
    private static boolean fbSent = false;

    /**
     * getFollowersTW fills this list in its success callback before starting SendDmTask, which
     * iterates it.
     */
    private List<User> followers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        // Clearing the flags here means each new opening of the screen allows one send per channel
        // again.
        twSent = false;
        fbSent = false;

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/benton_sans_book.ttf");
        title = ((CalviRaTextView) findViewById(R.id.title));
        detail = ((CalviRaTextView) findViewById(R.id.detail));
        skip = ((CalviRaTextView) findViewById(R.id.skip));
        // Skip closes the screen without sending anything.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss(view);
            }
        });
        tw = ((CircularImageView)findViewById(R.id.tw_button));
        fb = ((CircularImageView)findViewById(R.id.fb_button));

        title.setTypeface(font);
        detail.setTypeface(font);
        skip.setTypeface(font);
    }

    public void onDismiss(View v){
        this.finish();
    }

    /**
     * This takes a View, the form used by layout onClick attributes, and passes it to the
     * inherited shareHelper.
     */
    public void fbClick(View v){
        shareHelper.performFacebookClick(v);
    }

    public void twClick(View v){
        shareHelper.performTwitterClick(v);
    }

    /**
     * This is a raw AsyncTask. The activity it holds is used for UserData and for analytics calls
     * made from the callbacks.
     */
    private class SendDmTask extends AsyncTask{

        Activity act;
        SendDmTask(Activity act){
            this.act = act;
        }

        @Override
        protected Object doInBackground(Object[] o) {
            // The send call is asynchronous, so the loop only starts one request per follower.
            // Each result arrives later in its own callback, tied to that user.
            for(final User user:followers) {
                UserData userdata = new UserData(act);
                // The active session is read again and a new TwitterApi is built for every
                // follower.
                final TwitterSession session = Twitter.getSessionManager().getActiveSession();
                TwitterApi api = new TwitterApi(session);
                // The message text comes from a string resource filled with the user's username.
                String dm = getString(R.string.twitterDirectMessageShare, userdata.getUsername());
                api.sendDM().send(user.screenName, dm, new com.twitter.sdk.android.core.Callback<Response>() {
                    @Override
                    public void success(Result<Response> result) {
                        // A successful send is still logged at error level, with the HTTP reason
                        // phrase.
                        Log.e("TW", user.screenName + " " + result.response.getReason());
                        Map<String, String> propertiesMap = new HashMap<String, String>();
                        propertiesMap.put(getString(R.string.HHPropertyChannel), "Twitter");
                        propertiesMap.put(getString(R.string.HHPropertyMode), "All");
                        propertiesMap.put(getString(R.string.HHPropertyScreen), "Social Friends");
                        JSONObject properties = new JSONObject(propertiesMap);
                        // One invitation-sent event is tracked per delivered message, with the
                        // screen set to Social Friends.
                        AnalyticsHelper.trackEvent(act, EventFactory.invitationSentEvent(act), properties);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Log.e("TW ERROR", "" + e.getLocalizedMessage());
                    }
                });
            }
            return null;
        }
    }

    private void sendDMs(){

        // twSent is set before the follower fetch, so a fetch or send failure still blocks a retry
        // until onCreate runs again.
        if (!twSent){
            // The last-invited user property is stored at day precision in yyyy-MM-dd form.
            DateFormat df= new SimpleDateFormat("yyyy-MM-dd");

            Map<String, String> map=new HashMap<String, String>();
            map.put(getString(R.string.HHPeoplePropertyLastInvited), df.format(Calendar.getInstance().getTime()));
            JSONObject properties=new JSONObject(map);
            AnalyticsHelper.setUserInformation(this,properties);

            Map<String, String> propertiesMap = new HashMap<String, String>();
            propertiesMap.put(getString(R.string.HHPropertyChannel), "Twitter");
            propertiesMap.put(getString(R.string.HHPropertyMode), "All");
            propertiesMap.put(getString(R.string.HHPropertyScreen), "Invite Popup");
            JSONObject properties2 = new JSONObject(propertiesMap);
            AnalyticsHelper.trackEvent(this, EventFactory.inviteFriendsEvent(this), properties2);

            AnalyticsHelper.trackEvent(this, EventFactory.inviteAllButtonTappedEvent(this), "Invite All");

            twSent = true;
            Toast.makeText(this, getString(R.string.invitation_sent), Toast.LENGTH_SHORT).show();
            // The button switches to its active image right away, before any message is delivered.
            tw.setImageDrawable(getResources().getDrawable(R.drawable.invitefriendscirclebuttontwitteractive));
            getFollowersTW();
        }
    }

    public void getFollowersTW(){
        final Activity act = this;
        TwitterSession session = Twitter.getSessionManager().getActiveSession();

        TwitterApi api = new TwitterApi(session);
        // Followers are requested for the active session's user id, passing 200 and false to the
        // list call.
        api.getFollowers().list(session.getUserId(), 200L, false, new com.twitter.sdk.android.core.Callback<Response>() {
            @Override
            public void success(Result<Response> result) {
                BufferedReader reader = null;
                StringBuilder sb = new StringBuilder();
                try {
                    // The raw response body is read line by line and joined without newlines,
                    // which does not affect JSON parsing.
                    reader = new BufferedReader(new InputStreamReader(result.response.getBody().in()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                } catch (IOException e) {
                    // After a read error, whatever text was collected is still parsed below.
                    Log.e("TW ERROR", "" + e.getLocalizedMessage());
                }
                String users = sb.toString();
                try {
                    Gson gson = new Gson();
                    JSONObject obj = new JSONObject(users);
                    JSONArray jsonarray = obj.getJSONArray("users");
                    // Gson maps the users array to User objects, and a fresh list replaces the
                    // field on every call.
                    followers = new ArrayList<>(Arrays.asList(gson.fromJson(jsonarray.toString(),User[].class)));
                }catch (JSONException e){
                    Log.e("TW ERROR", e.getLocalizedMessage());
                    // Without a parsed follower list there is no one to message.
                    return;
                }
                // The task starts only after followers has been assigned, because it reads that
                // field.
                new SendDmTask(act).execute();
            }

            @Override
            public void failure(TwitterException error) {
                Log.e("TW ERROR", error.getLocalizedMessage());
                // The error is also reported as a handled exception. No messages go out, but
                // twSent stays true.
                Crittercism.logHandledException(error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only TWITTER_LOGIN is handled. RESULT_OK sends the messages, and any other result code
        // shows the connect-error toast.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case TWITTER_LOGIN:
                    sendDMs();
                    break;
            }
        } else {
            switch(requestCode) {
                case TWITTER_LOGIN:
                    Toast.makeText(this, getString(R.string.connect_twitter_error), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void activateFacebook(boolean bool) {
        // The flag is ignored; every call tries to send, subject to fbSent.
        sendFBMessage();
    }

    private void sendFBMessage(){
        // fbSent is set only when the dialog returns a request id, so unlike Twitter, a cancelled
        // or failed dialog can be opened again.
        if (!fbSent){

            DateFormat df= new SimpleDateFormat("yyyy-MM-dd");

            Map<String, String> map=new HashMap<String, String>();
            map.put(getString(R.string.HHPeoplePropertyLastInvited), df.format(Calendar.getInstance().getTime()));
            JSONObject properties=new JSONObject(map);
            AnalyticsHelper.setUserInformation(this,properties);

            Map<String, String> propertiesMap = new HashMap<String, String>();
            propertiesMap.put(getString(R.string.HHPropertyChannel), "Facebook");
            propertiesMap.put(getString(R.string.HHPropertyMode), "All");
            propertiesMap.put(getString(R.string.HHPropertyScreen), "Invite Popup");
            JSONObject properties2 = new JSONObject(propertiesMap);
            AnalyticsHelper.trackEvent(this, EventFactory.inviteFriendsEvent(this), properties2);

            AnalyticsHelper.trackEvent(this, EventFactory.inviteAllButtonTappedEvent(this), "Invite All");

            Bundle params = new Bundle();
            // The message parameter gives the text carried by the Facebook request.
            params.putString("message", "Try CalviRa");

            WebDialog requestsDialog = (
                    new WebDialog.RequestsDialogBuilder(this,
                            Session.getActiveSession(),
                            params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            // A cancellation and any other error show different toasts, but both
                            // track Invite All Failed.
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                    Toast.makeText(PopupActivity.this,
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(PopupActivity.this,
                                            "Network Error",
                                            Toast.LENGTH_SHORT).show();
                                }
                                AnalyticsHelper.trackEvent(PopupActivity.this, EventFactory.invitedAllEvent(PopupActivity.this), "Invite All Failed");
                            } else {
                                // A completed dialog without a request id is treated as a cancel,
                                // with the same toast and failure event.
                                String requestId = values.getString("request");
                                if (requestId != null) {
                                    Toast.makeText(PopupActivity.this,
                                            "Request sent",
                                            Toast.LENGTH_SHORT).show();
                                    fbSent = true;

                                    fb.setImageDrawable(getResources().getDrawable(R.drawable.invitefriendscirclebuttonfacebookactive));

                                    Map<String, String> propertiesMap = new HashMap<String, String>();
                                    propertiesMap.put(getString(R.string.HHPropertyChannel), "Facebook");
                                    propertiesMap.put(getString(R.string.HHPropertyMode), "All");
                                    propertiesMap.put(getString(R.string.HHPropertyScreen), "Invite Popup");
                                    JSONObject properties = new JSONObject(propertiesMap);
                                    AnalyticsHelper.trackEvent(PopupActivity.this, EventFactory.invitationSentEvent(PopupActivity.this), properties);

                                    AnalyticsHelper.trackEvent(PopupActivity.this, EventFactory.invitedAllEvent(PopupActivity.this), "Invite All Succeeded");

                                } else {
                                    Toast.makeText(PopupActivity.this,
                                            "Request cancelled",
                                            Toast.LENGTH_SHORT).show();
                                    AnalyticsHelper.trackEvent(PopupActivity.this, EventFactory.invitedAllEvent(PopupActivity.this), "Invite All Failed");
                                }
                            }
                        }

                    })
                    .build();
            requestsDialog.show();
        }
    }

    /**
     * Like activateFacebook, the flag is ignored: with a Twitter session the messages are sent (a
     * user already logged in gets here from twClick; after a login, onActivityResult sends too).
     */
    @Override
    public void activateTwitter(boolean bool) {
        // With no active session, nothing is sent here.
        if (Twitter.getSessionManager().getActiveSession() != null) sendDMs();
    }

    @Override
    public View setMessageView() {
        // Returns null because this screen supplies no message view.
        return null;
    }
}
