/*
 * Runs the notification settings screen: the activity sets up the toolbar and menu, and the nested
 * fragment listens to seven boolean switches loaded from the pref_notification XML. When a switch
 * changes, the fragment writes the new value to the default shared preferences. It then starts a
 * background task that builds a SettingsRequest with all seven flags as 1 or 0, adds the stored
 * access token and sends it through SettingController. The six unchanged flags are read back from
 * shared preferences, so for a recognised key the request carries the whole set and not just the
 * changed flag.
 */
package com.calvira.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.android.REST.RESTfulModels.SettingDataResponse;
import com.calvira.android.REST.RESTfulModels.SettingsRequest;
import com.calvira.android.REST.SettingController;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.UserData.UserData;

/**
 * Activity shell for the screen; the switches and their upload logic belong to
 * NotificationPreferenceFragment below.
 */
public class SettingsNotificationActivity extends CalviRaBaseAppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_notifications);

        // The toolbar becomes the support action bar, so getSupportActionBar() below returns it
        // and the title check passes.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_notification);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The title comes from the notifications header string resource, upper-cased with the
            // default locale.
            setTitle(getString(R.string.pref_header_notifications).toUpperCase());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_terms, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The home (up) item is handled as a back press, and the item is still passed on to
            // super afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These base-class hooks get empty bodies, and setMessageView returns null, so this screen
     * adds no Twitter, Facebook or message view.
     */
    @Override
    public void activateTwitter(boolean isActive) {

    }

    @Override
    public void activateFacebook(boolean isActive) {

    }

    @Override
    public View setMessageView() {
        return null;
    }

    /**
     * PreferenceFragment exists only from API 11, which this annotation tells lint about; the
     * class is static so the framework can re-create it without an outer activity instance.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        /**
         * These keys must match the android:key values in pref_notification. They are also the
         * shared-preference keys read in doInBackground. They are compile-time constants so the
         * String switch can use them as case labels.
         */
        private static final String NEW_FOLLOWER = "pn_new_follower";
        private static final String NEW_LIKE = "pn_like_my_post";
        private static final String MENTION = "pn_mention_in_post";
        private static final String REPLY = "pn_reply_my_post";
        private static final String REPOST = "pn_repost_my_post";
        private static final String REMEMBER = "pn_remember";
        private static final String NEWSLETTER = "email_newsletter";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML has to be loaded first, because findPreference returns null for keys that
            // are not yet in the hierarchy, and the listener calls below would then throw.
            addPreferencesFromResource(R.xml.pref_notification);

            // Each of the seven preferences routes its changes to onPreferenceChange in this
            // fragment.
            Preference newFollower = findPreference(NEW_FOLLOWER);
            newFollower.setOnPreferenceChangeListener(this);

            Preference likePost = findPreference(NEW_LIKE);
            likePost.setOnPreferenceChangeListener(this);

            Preference mention = findPreference(MENTION);
            mention.setOnPreferenceChangeListener(this);

            Preference reply = findPreference(REPLY);
            reply.setOnPreferenceChangeListener(this);

            Preference repost = findPreference(REPOST);
            repost.setOnPreferenceChangeListener(this);

            Preference remember = findPreference(REMEMBER);
            remember.setOnPreferenceChangeListener(this);

            Preference newsletter = findPreference(NEWSLETTER);
            newsletter.setOnPreferenceChangeListener(this);

            // With readAgain true, the XML defaults are written for any key that has no stored
            // value yet, and values already stored are kept.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.pref_notification, true);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = super.onCreateView(inflater,container,savedInstanceState);
            // Only the background colour of the view built by super is changed; its layout is left
            // as it is.
            view.setBackgroundColor(getResources().getColor(R.color.preference_background));

            return view;
        }

        @Override
        public boolean onPreferenceChange(final Preference preference, Object value) {
            boolean boolVal;

            final Context ctx = preference.getContext();

            Boolean val = (Boolean) value;
            if (val) boolVal = true;
            else
                boolVal = false;

            // commit() writes synchronously, so the new value is stored before the upload task
            // starts and before the framework applies the change.
            PreferenceManager.getDefaultSharedPreferences(ctx)
                    .edit()
                    .putBoolean(preference.getKey(), val)
                    .commit();

            // Maps the switch state to the server's integer form, true to 1 and false to 0. It is
            // final so the anonymous task can capture it.
            final int newValue = boolVal ? 1 : 0;
            // Sends the full set of notification settings, with the changed one taken from the new value
            AsyncTask<Void,Void,SettingDataResponse> updatePreference = new AsyncTask<Void, Void,SettingDataResponse>() {
                @Override
                protected SettingDataResponse doInBackground(Void... params) {

                    // Built from the preference's context on the worker thread; it supplies only
                    // the access token set after the switch.
                    UserData userData = new UserData(ctx);


                    SettingsRequest set = new SettingsRequest();

                    // The labelled block lets each case leave with break init. Here this ends the
                    // switch exactly as a plain break would.
                    init:
                    {
                        // Each case takes the changed flag from newValue and reads the other six
                        // from shared preferences with a default of true, so a key that was never
                        // stored is sent as 1. For example, turning off mentions with nothing else
                        // stored gives pn_mention_in_post 0 and the other six flags 1.
                        switch (preference.getKey())
                        {
                            case NEW_FOLLOWER: {
                                // The changed key's flag comes from newValue and not from storage,
                                // so it holds the new state even though the commit above already
                                // stored it.
                                set.setPn_new_follower(newValue);

                                set.setPn_like_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_LIKE, true) ? 1 : 0);
                                set.setPn_mention_in_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(MENTION, true) ? 1 : 0);
                                set.setPn_reply_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPLY, true) ? 1 : 0);
                                set.setPn_repost_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPOST, true) ? 1 : 0);
                                set.setPn_remember(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REMEMBER, true) ? 1 : 0);
                                set.setEmail_newsletter(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEWSLETTER, true) ? 1 : 0);

                                break init;
                            }
                            case NEW_LIKE: {
                                set.setPn_new_follower(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_FOLLOWER, true) ? 1 : 0);
                                set.setPn_like_my_post(newValue);

                                set.setPn_mention_in_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(MENTION, true) ? 1 : 0);
                                set.setPn_reply_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPLY, true) ? 1 : 0);
                                set.setPn_repost_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPOST, true) ? 1 : 0);
                                set.setPn_remember(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REMEMBER, true) ? 1 : 0);
                                set.setEmail_newsletter(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEWSLETTER, true) ? 1 : 0);

                                break init;
                            }
                            case MENTION: {
                                set.setPn_new_follower(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_FOLLOWER, true) ? 1 : 0);
                                set.setPn_like_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_LIKE, true) ? 1 : 0);

                                set.setPn_mention_in_post(newValue);
                                set.setPn_reply_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPLY, true) ? 1 : 0);
                                set.setPn_repost_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPOST, true) ? 1 : 0);
                                set.setPn_remember(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REMEMBER, true) ? 1 : 0);
                                set.setEmail_newsletter(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEWSLETTER, true) ? 1 : 0);

                                break init;
                            }
                            case REPLY: {
                                set.setPn_new_follower(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_FOLLOWER, true) ? 1 : 0);
                                set.setPn_like_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_LIKE, true) ? 1 : 0);
                                set.setPn_mention_in_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(MENTION, true) ? 1 : 0);

                                set.setPn_reply_my_post(newValue);
                                set.setPn_repost_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPOST, true) ? 1 : 0);
                                set.setPn_remember(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REMEMBER, true) ? 1 : 0);
                                set.setEmail_newsletter(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEWSLETTER, true) ? 1 : 0);

                                break init;
                            }
                            case REPOST: {
                                set.setPn_new_follower(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_FOLLOWER, true) ? 1 : 0);
                                set.setPn_like_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_LIKE, true) ? 1 : 0);
                                set.setPn_mention_in_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(MENTION, true) ? 1 : 0);
                                set.setPn_reply_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPLY, true) ? 1 : 0);

                                set.setPn_repost_my_post(newValue);
                                set.setPn_remember(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REMEMBER, true) ? 1 : 0);
                                set.setEmail_newsletter(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEWSLETTER, true) ? 1 : 0);

                                break init;
                            }
                            case REMEMBER: {
                                set.setPn_new_follower(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_FOLLOWER, true) ? 1 : 0);
                                set.setPn_like_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_LIKE, true) ? 1 : 0);
                                set.setPn_mention_in_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(MENTION, true) ? 1 : 0);
                                set.setPn_reply_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPLY, true) ? 1 : 0);
                                set.setPn_repost_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPOST, true) ? 1 : 0);

                                set.setPn_remember(newValue);
                                set.setEmail_newsletter(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEWSLETTER, true) ? 1 : 0);
                                break init;
                            }
                            case NEWSLETTER: {
                                set.setPn_new_follower(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_FOLLOWER, true) ? 1 : 0);
                                set.setPn_like_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(NEW_LIKE, true) ? 1 : 0);
                                set.setPn_mention_in_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(MENTION, true) ? 1 : 0);
                                set.setPn_reply_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPLY, true) ? 1 : 0);
                                set.setPn_repost_my_post(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REPOST, true) ? 1 : 0);
                                set.setPn_remember(PreferenceManager.getDefaultSharedPreferences(ctx)
                                        .getBoolean(REMEMBER, true) ? 1 : 0);

                                set.setEmail_newsletter(newValue);

                                break init;
                            }
                            // An unrecognised key leaves all seven flags unset on the request, and
                            // only the access token is added.
                            default:
                                break init;
                        }
                    }
                    // The token is set after the labelled block, so every path, the default case
                    // included, sends it.
                    set.setAccessToken(userData.getAccessToken());

                    SettingController controller = new SettingController(ctx);

                    // The request runs on the background thread, and its response is handed to
                    // onPostExecute on the main thread.
                    return controller.setSettings(set);
                }

                @Override
                protected void onPostExecute(SettingDataResponse response) {
                    if (response.getResponse().isSuccess()) {

                    }
                }
            };

            // Each change starts its own task and request, and the listener does not wait for the
            // response.
            updatePreference.execute();

            // Returning true accepts the change, so the preference updates its shown state and its
            // stored value.
            return true;
        }
    }
}
