/*
 * Uploads one recorded sound and publishes it as a post or a reply, as a Callable that an executor
 * can run. call() shows the progress bar, then execute() encodes the recording to AAC, uploads it
 * as a temporary sound, and sends a post carrying the returned sound id. When the record has an
 * attach type, its attachment fields go into the post as well. Each stage reports through the
 * shared upload-state callback. After a successful post, a timer thread removes the record from
 * that list three seconds later.
 */
package com.calvira.android.Services;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.calvira.android.Interfaces.CalviRaUploadState;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.REST.RESTfulModels.SendPost;
import com.calvira.android.REST.RESTfulModels.SendPostResponse;
import com.calvira.android.REST.RESTfulModels.Upload;
import com.calvira.android.REST.RESTfulModels.UploadSoundResponse;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhsound.Studio.HHEncoder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class CalviRaUploadTask implements Callable<Integer> {

    private static final String TAG = "CalviRaUploadTask";

    private final Record record;
    /**
     * The reply endpoint is used only when this is true and the record also carries a reply
     * username and reply post id.
     */
    private boolean isReply = false;
    /**
     * Feeds only isHey() and isQuickEdited(); it does not change what execute() sends.
     */
    private boolean isHey = false;

    private CalviRaUploadState calviRaUploadState;
    private Activity activity;
    /**
     * Caller-assigned label, used in log lines and returned by getNumber().
     */
    private int number;

    public CalviRaUploadTask(CalviRaUploadState calviRaUploadState, Record record, boolean isReply, boolean isHey, Activity activity, int number) {
        this.record = record;
        this.isReply = isReply;
        this.isHey = isHey;
        this.activity = activity;
        this.number = number;
        this.calviRaUploadState = calviRaUploadState;
    }

    public int getNumber() {
        return this.number;
    }

    public boolean isHey(){
        return this.isHey;
    }

    /**
     * Example: a quick record with isHey false gives true; the same record with isHey true gives
     * false.
     */
    public boolean isQuickEdited() { return this.record.isQuickRecord() && !this.isHey; }

    public Record getRecord(){
        return record;
    }

    @Override
    public Integer call() {
        Log.e(TAG, "Task " + number + " started");
        int result = 0;
        try {
            calviRaUploadState.showBar(record);
            result = execute();
        } catch (Exception e) {
            Log.e(TAG, "Error " + e.getMessage());
            calviRaUploadState.showErrorBar(record);
            throw new AssertionError(e);
        }
        Log.e(TAG, "Task " + number + " completed");
        return result;
    }

    public int execute() {
        int result = 0;
        // Both helpers are built fresh for each run from the activity. The same access token
        // authorizes the upload and is then placed in the post body.
        UserData userData = new UserData(activity);
        PostController postController = new PostController(activity);

        Upload upload = new Upload();
        // The encoded file path, or null when encoding did not report SUCCESS, becomes the
        // upload's file.
        upload.setFile(encodeFile(record));

        calviRaUploadState.showUploading(record);

        UploadSoundResponse uploadSoundResponse = postController.uploadTempSound(upload, userData.getAccessToken());
        // If the temporary upload fails, posting is skipped, the error bar is shown and the result
        // stays 0.
        if (uploadSoundResponse.getResponse().isSuccess()) {

            SendPost sendPost = new SendPost();

            // With an attach type set, the attachment fields are copied from the record. Without
            // one, every attachment field is set to null explicitly.
            if (record.getAttachType() != null) {
                sendPost.setAttachType(record.getAttachType());
                // The comparison ignores case. Only SOUNDCLOUD attachments keep their id, turned
                // into text by string concatenation; any other type sends an empty string.
                if (record.getAttachType().equalsIgnoreCase("SOUNDCLOUD")) {
                    sendPost.setAttachId("" + record.getIdAttach());
                } else {
                    sendPost.setAttachId("");
                }
                sendPost.setAttachTitle(record.getTitleAttach());
                sendPost.setAttachArtist(record.getNameAttach());
                sendPost.setAttachStreamUrl(record.getStreamUrlAttach());
                sendPost.setAttachImageUrl(record.getImageUrlAttach());
                // Concatenation sends the duration as text, e.g. 215000 becomes "215000".
                sendPost.setAttachDuration("" + record.getDurationAttach());
                sendPost.setAttachRefUrl(record.getPermalinkUrlAttach());
            } else {
                sendPost.setAttachType(null);
                sendPost.setAttachId(null);
                sendPost.setAttachTitle(null);
                sendPost.setAttachArtist(null);
                sendPost.setAttachStreamUrl(null);
                sendPost.setAttachImageUrl(null);
                sendPost.setAttachDuration(null);
                sendPost.setAttachRefUrl(null);
            }

            sendPost.setDescription(record.getDescription());
            // The sound id from the temporary upload links the post to the file, so this step has
            // to follow a successful upload.
            sendPost.setSoundId(uploadSoundResponse.getData().getSoundId());
            sendPost.setAccessToken(userData.getAccessToken());

            // If the reply username or reply post id is missing, the task falls back to a normal
            // post even when isReply is true.
            if (isReply && record.getReplyUsername() != null && record.getReplyPostId() != null) {

                SendPostResponse sendPostResponse = postController.sendReply(sendPost, record.getReplyUsername(), record.getReplyPostId());
                if (sendPostResponse.getResponse().isSuccess()) {
                    Log.e(TAG, "STATUS_DONE");
                    calviRaUploadState.showSucceessBar(record, isReply, sendPostResponse.getData().getShortUrl());
                    // Only schedules the removal; result is set right after and does not wait for
                    // the timer.
                    onSuccesHey(record);
                    result = 1;
                } else {
                    Log.e(TAG, "error upload reply");
                    calviRaUploadState.showErrorBar(record);
                }
            } else {
                SendPostResponse sendPostResponse = postController.sendPost(sendPost);
                if (sendPostResponse.getResponse().isSuccess()) {
                    Log.e(TAG, "STATUS_DONE");
                    calviRaUploadState.showSucceessBar(record, isReply, sendPostResponse.getData().getShortUrl());
                    onSuccesHey(record);
                    result = 1;
                } else {
                    Log.e(TAG, "error upload hey");
                    calviRaUploadState.showErrorBar(record);
                }
            }
        } else {
            Log.e(TAG, "ERROR");
            calviRaUploadState.showErrorBar(record);
        }

        return result;
    }



    /**
     * Encodes the recording at its current path to a fixed file name, with the encoder scoped to
     * the record's folder name. Only SUCCESS builds a path, under the external storage Download
     * folder. POSSIBLE_ERROR, or any other outcome, returns null.
     */
    private String encodeFile(Record record) {
        String newPathEncoded = null;
        HHEncoder hhEncoder = new HHEncoder(activity, record.getFolderName());
        String kSoundPathEncoded = "";
        kSoundPathEncoded = "kSoundPathEncoded.m4a";
        switch (hhEncoder.AACEncode(record.getCurrentPath(), kSoundPathEncoded,
                false)) {
            case SUCCESS:
                newPathEncoded = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + kSoundPathEncoded;
                Log.e(TAG, newPathEncoded);
                break;
            case POSSIBLE_ERROR:
                Log.e(TAG, "ERROR PATH");
                break;
        }

        return newPathEncoded;
    }

    /**
     * Each call creates its own Timer. removeRecordFromList therefore runs on that Timer's
     * background thread, not the main thread, so the callback must cope with being off the UI
     * thread.
     */
    public void onSuccesHey(final Record record) {
        Log.e(TAG, "onSuccesHey");

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                calviRaUploadState.removeRecordFromList(record);
            }
        };
        // After a successful post, the record stays in the list for 3000 ms before it is removed.
        int delay = 3000;   // delay for 3 sec.
        timer.schedule(task, delay);

    }
}
