/*
 * Shows a newsletter prompt whose subscribe button sends the user's push-notification preferences
 * to the settings service, along with an email newsletter flag of 1, and whose skip button
 * finishes the activity. A subscribe tap runs an AsyncTask in three steps. It first disables the
 * button and shows an indeterminate progress bar. It then builds and sends the request off the
 * main thread. When the call returns, the subscribe area switches to its subscribed look only if
 * the server reports both success and the newsletter change. On either outcome the activity
 * finishes about one second later through a Timer.
 */
package com.calvira.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calvira.android.REST.RESTfulModels.SettingDataResponse;
import com.calvira.android.REST.RESTfulModels.SettingsRequest;
import com.calvira.android.REST.SettingController;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, but onCreate registers only the skip and subscribe
 * buttons, so subscribe_ok never reaches onClick.
 */
public class NewsletterActivity extends CalviRaBaseAppCompatActivity implements View.OnClickListener {

    CalviRaTextView title;
    CalviRaTextView detail;
    CalviRaTextView message;
    Button skip;
    Button subscribe;
    Button subscribe_ok;
    ProgressBar progress;

    /**
     * These are default shared-preference keys read when the request is built. Each stored boolean
     * is sent as 1 or 0, and a missing key reads as true, so a user who never changed a setting
     * sends 1 for all six.
     */
    static private final String NEW_FOLLOWER = "pn_new_follower";
    static private final String NEW_LIKE = "pn_like_my_post";
    static private final String MENTION = "pn_mention_in_post";
    static private final String REPLY = "pn_reply_my_post";
    static private final String REPOST = "pn_repost_my_post";
    static private final String REMEMBER = "pn_remember";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletter);

        title = ((CalviRaTextView) findViewById(R.id.title));
        message = ((CalviRaTextView) findViewById(R.id.message));
        detail = ((CalviRaTextView) findViewById(R.id.detail));
        skip = (Button) findViewById(R.id.unsubscribe);
        subscribe = (Button) findViewById(R.id.subscribe);
        subscribe_ok = (Button) findViewById(R.id.subscribe_ok);
        progress = (ProgressBar) findViewById(R.id.progressNewsletter);

        // The custom font is applied to title, detail and skip only; message and the subscribe
        // buttons keep their layout fonts.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/benton_sans_book.ttf");
        title.setTypeface(font);
        detail.setTypeface(font);
        skip.setTypeface(font);

        // The progress bar stays hidden until a subscribe request starts.
        progress.setVisibility(View.GONE);

        skip.setOnClickListener(this);
        subscribe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.subscribe:
            // The application context is captured so the background task can read preferences
            // without holding the activity for that purpose.
            final Context ctx = getApplicationContext();
            AsyncTask<Object,Object,Object> task = new AsyncTask<Object, Object, Object>() {

                @Override
                protected void onPreExecute() {
                    // Disabling the button blocks a second request while one is running. It is
                    // enabled again only on the success path, so after a failure it stays disabled
                    // until the activity finishes.
                    subscribe.setEnabled(false);
                    progress.setVisibility(View.VISIBLE);
                    progress.setIndeterminate(true);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // UserData supplies the access token attached to the request.
                    UserData userdata = new UserData(getApplication());
                    SettingsRequest request = new SettingsRequest();

                    request.setPn_new_follower(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(NEW_FOLLOWER, true)?1:0);
                    request.setPn_like_my_post(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(NEW_LIKE, true)?1:0);
                    request.setPn_mention_in_post(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(MENTION, true)?1:0);
                    request.setPn_reply_my_post(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(REPLY, true)?1:0);
                    request.setPn_repost_my_post(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(REPOST, true)?1:0);
                    request.setPn_remember(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(REMEMBER, true)?1:0);

                    // The newsletter flag is always 1, since this screen only subscribes.
                    request.setEmail_newsletter(1);

                    request.setAccessToken(userdata.getAccessToken());
                    SettingController controller = new SettingController(NewsletterActivity.this);
                    // The controller's return value reaches onPostExecute unchanged, and
                    // onPostExecute casts it to SettingDataResponse.
                    return controller.setSettings(request);
                }

                @Override
                protected void onPostExecute(Object result) {
                    SettingDataResponse response = (SettingDataResponse)result;
                    // Both checks must pass: overall success and a setting_changes entry
                    // confirming email_newsletter. Otherwise the progress bar keeps spinning until
                    // the screen closes.
                    if(response.getResponse().isSuccess() && response.getData().getSetting_changes().isEmail_newsletter()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setIndeterminate(false);
                                progress.setVisibility(View.GONE);
                                FrameLayout layout = (FrameLayout) findViewById(R.id.frameSubscribe);
                                layout.setBackground(getResources().getDrawable(R.drawable.newslettersubscribeactive));
                                subscribe.setEnabled(true);
                                subscribe.setVisibility(View.GONE);
                                subscribe_ok.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // This runs on both outcomes, so the screen closes after a second whether or
                    // not the subscription took. On success the user sees the confirmation for
                    // that second.
                    dismissNewsletter();
                }
            };
            task.execute();
                break;

            case R.id.unsubscribe:
                onDismiss(v);
                break;
        }

    }

    /**
     * The View parameter matches a layout onClick handler and is ignored, which is why
     * dismissNewsletter can pass null.
     */
    public void onDismiss(View v){
        finish();
    }

    private void dismissNewsletter(){
        // The Timer runs its task once, 1000 ms later, on the Timer's own thread rather than the
        // UI thread.
        Timer delay = new Timer();
        delay.schedule(new TimerTask() {
            @Override
            public void run() {
                onDismiss(null);
            }
        }, 1000);
    }

    @Override
    public View setMessageView() {
        // Returns null because this screen supplies no message view.
        return null;
    }

    /**
     * The social activation hooks are empty because this screen offers no sharing.
     */
    @Override
    public void activateFacebook(boolean bool) {

    }

    @Override
    public void activateTwitter(boolean bool) {

    }
}
