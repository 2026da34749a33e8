/*
 * Receives push intents on a worker thread and handles only regular messages. Each message's
 * "info" JSON is parsed into GCMData, and a push that repeats the last shown id is dropped. For a
 * signed-in user, sendNotification refreshes the stored alert count in the background and posts a
 * notification whose tap target depends on the post type. onHandleIntent then calls
 * completeWakefulIntent.
 */
package com.calvira.android.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvira.android.FeedActivity;
import com.calvira.android.HomeActivity;
import com.calvira.android.R;
import com.calvira.android.REST.NotificationController;
import com.calvira.android.REST.RESTfulModels.GetNotificationAlertResponse;
import com.calvira.android.Receivers.GcmBroadcastReceiver;
import com.calvira.android.hhbase.UserData.UserData;

import java.io.IOException;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "GCM";
    /**
     * Static, so the last shown push id survives between intents handled in this process.
     */
    private static String id = "";
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * IntentService runs this one intent at a time, so the read and update of id are not
     * interleaved.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                GCMData info = null;
                ObjectMapper mapper = new ObjectMapper();

                try {
                    // A malformed payload throws IOException, which is printed and leaves info
                    // null, so no notification is shown.
                    info = mapper.readValue(extras.getString("info"), GCMData.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    // Skip a push whose id was already shown
                    if (id == null || !id.equals(info.getPush_uid())) {
                        // Only consecutive repeats are dropped, e.g. pushes a, a, b, a show a, b,
                        // a.
                        id = info.getPush_uid();
                        sendNotification(info);
                    }
                }
            }
        }
        // Reached on every branch above, so the receiver's wake lock is released after each
        // intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Does nothing unless UserData reports a signed-in user.
     */
    private void sendNotification(GCMData info) {
        final UserData data = new UserData(getApplicationContext());
        if (data.isLoggedIn()) {
            // Runs the network call off this thread; the notification below is built without
            // waiting for it.
            final AsyncTask task = new AsyncTask() {
                @Override
                protected Object doInBackground(final Object[] params) {
                    NotificationController controller = new NotificationController();
                    GetNotificationAlertResponse resp = controller.getNotificationAlerts(data.getAccessToken());
                    if (resp.getResponse().isSuccess()) {
                        // The stored count becomes the sum of the five categories, e.g. 2 likes
                        // plus 1 follower give 3; on failure it is left unchanged.
                        final int alertNum = resp.getData().getAlerts().getTotal();
                        data.setNumNotifications(alertNum);
                    }
                    return null;
                }
            };
            task.execute();

            // Auto-cancel dismisses the notification on tap, and the ticker reads "app name:
            // message".
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(info.getMessage())
                            .setTicker(getString(R.string.app_name)
                                    + ": " + info.getMessage())
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Intent resultIntent = null;

            // Chooses the activity and extras the tap opens: a feed with user, conversation or
            // post extras, or HomeActivity for messages.
            switch (info.getPostType()) {
                case FOLLOWER:
                    resultIntent = new Intent(this, FeedActivity.class);
                    resultIntent.putExtra("user", info.getUsername());
                    break;
                case REPLY:
                    resultIntent = new Intent(this, FeedActivity.class);
                    resultIntent.putExtra("conversationUser", info.getUsername());
                    resultIntent.putExtra("conversation", info.getPost_id());
                    break;
                case LIKE:
                    resultIntent = new Intent(this, FeedActivity.class);
                    // For a like, the feed opened is the signed-in user's own rather than the
                    // sender's.
                    resultIntent.putExtra("user", data.getUsername());
                    resultIntent.putExtra("post", info.getPost_id());
                    break;
                case MENTION:
                    resultIntent = new Intent(this, FeedActivity.class);
                    resultIntent.putExtra("user", info.getUsername());
                    resultIntent.putExtra("post", info.getPost_id());
                    break;
                case REPOSTED:
                    resultIntent = new Intent(this, FeedActivity.class);
                    resultIntent.putExtra("user", info.getUsername());
                    resultIntent.putExtra("post", info.getPost_id());
                    break;
                case MESSAGE:
                    resultIntent = new Intent(this, HomeActivity.class);

                    break;
                default:

                    break;
            }
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a
            // tap carries the latest push's extras.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(pi);
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 0 means each new push replaces the previous notification.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }
}
