/*
 * Every change to the current Record goes through setRecord. That method enables the actions,
 * copies the reply target onto the record and saves it as the draft. Recording clears the record
 * until CalviRaRecorder reports the finished one from its timer thread, so each recorder callback
 * moves its work onto the UI thread. The three result screens come back through onActivityResult
 * and are told apart by request code. send gives the record a queue number, builds its upload task
 * and closes the screen.
 */
package com.calvira.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvira.android.AttachSound.AttachSoundActivity;
import com.calvira.android.Helpers.RecordHelper;
import com.calvira.android.Interfaces.CIPlayerListener;
import com.calvira.android.Interfaces.CalviRaRecorderCommunicationInterface;
import com.calvira.android.Interfaces.CalviRaUploadState;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.REST.RESTfulModels.Track;
import com.calvira.android.REST.RESTfulModels.TracksResponse;
import com.calvira.android.Services.CalviRaUploadTask;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhsound.RecordTextActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The record screen of a quick post or of a reply: records through CalviRaRecorder, edits the
 * Record in CRecordStudioActivity, takes its comment from RecordTextActivity and its sound from
 * AttachSoundActivity, then queues its upload on Goro through CalviRaReplyUploader. Reopened from
 * the upload bar with the queued record ("replyExist"), it sends that record again.
 * The upload reports to the bar through this screen's CalviRaUploadState, which hands each report
 * on to CalviRaReplyUploader.
 */
public class RecordActivity extends CalviRaBaseAppCompatActivity
        implements CIPlayerListener, CalviRaRecorderCommunicationInterface, CalviRaUploadState {

    /**
     * These are the request codes for the three result screens. onActivityResult ignores any other
     * code, and any result that is not RESULT_OK, so the record stays as it was.
     */
    private static final int STUDIO = 1;
    private static final int COMMENT = 2;
    private static final int ATTACH = 3;

    /**
     * Decides whether the record is flagged as a quick record and which two flags the upload task
     * gets.
     */
    private boolean isReply;
    /**
     * The record the upload bar reopened, or null for a new one.
     */
    private Record queued;
    /**
     * The reply target comes from the intent. setRecord copies it onto every record it shows, so
     * records coming from the studio or the recorder carry it too.
     */
    private String username;
    private String postId;
    private String replyedFrom;
    /**
     * The record being shown and sent. It is null before the first recording and while recording,
     * which leaves only the record button enabled.
     */
    private Record record;
    /**
     * The record being recorded over: its comment and sound go to the new one.
     */
    private Record previous;
    /**
     * These flags are set when recording or playing starts. They are cleared only in the
     * recorder's callbacks, and onDestroy uses them to stop whatever is still running.
     */
    private boolean recording;
    private boolean playing;
    private RecordHelper recordHelper;

    private TextView time;
    private Button recordButton;
    private Button playButton;
    private TextView comment;
    private TextView attach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_message);
        Intent intent = getIntent();
        // PostHolder and UploadListAdapter name the reply "username" and "postId"; the older
        // PostAdapter names it "replyTo" and "replyPost".
        username = intent.hasExtra("username") ? intent.getStringExtra("username") : intent.getStringExtra("replyTo");
        postId = intent.hasExtra("postId") ? intent.getStringExtra("postId") : intent.getStringExtra("replyPost");
        // When no explicit flag is given, a screen opened with a post id is treated as a reply,
        // and one opened without a post id as a quick post.
        isReply = intent.getBooleanExtra("isReply", postId != null);
        if (intent.getBooleanExtra("replyExist", false)) {
            // The queued record is read only when the upload bar reopens the screen. It stays null
            // otherwise, so send then takes a new queue number.
            queued = intent.getParcelableExtra("record");
        }
        replyedFrom = intent.getStringExtra("replyedFrom");
        recordHelper = new RecordHelper(this);

        time = (TextView) findViewById(R.id.record_time);
        recordButton = (Button) findViewById(R.id.record_button);
        playButton = (Button) findViewById(R.id.record_play);
        comment = (TextView) findViewById(R.id.record_comment_text);
        attach = (TextView) findViewById(R.id.record_attach_text);
        if (isReply) {
            TextView replyText = (TextView) findViewById(R.id.record_reply_text);
            replyText.setText(getString(R.string.record_reply_to, username, intent.getStringExtra("description")));
            replyText.setVisibility(View.VISIBLE);
        }

        // The screen registers itself with the recorder under all three of its roles, so recorder
        // reports arrive in the callbacks below.
        CalviRaRecorder.getInstance().init(this, this, this);
        // The saved draft is used only for a new reply to the same post. For example, with no
        // queued record, postId "p1" and a draft whose reply post id is "p1", the draft is shown
        // again. In every other case the queued record is shown, or null for a fresh screen.
        Record draft = new Record();
        recordHelper.loadRecordFromSharedPreference(draft);
        // A reply left before it was sent is taken up again; RecordHelper keeps no quick record.
        setRecord(queued == null && postId != null && postId.equals(draft.getReplyPostId()) ? draft : queued);
    }

    @Override
    public View setMessageView() {
        // Returning null means MessageHelper gets no view to show banners in on this screen.
        return null;
    }

    @Override
    public void activateTwitter(boolean val) {
        //not used on this screen
    }

    @Override
    public void activateFacebook(boolean val) {
        //not used on this screen
    }

    @Override
    protected void onDestroy() {
        // Recording and playback are stopped before the base class tears down the activity.
        // Without this, the recorder would keep running for a screen that is gone.
        if (recording) {
            CalviRaRecorder.getInstance().stopRecording();
        }
        if (playing) {
            CalviRaRecorder.getInstance().stopPlayingRecord();
        }
        super.onDestroy();
    }

    /**
     * Shows the record and keeps it as the draft; without a record, only recording is possible.
     */
    private void setRecord(Record newRecord) {
        record = newRecord;
        boolean hasRecord = record != null;
        // These five actions all need a finished record, so they are enabled and disabled
        // together.
        for (int id : new int[]{R.id.record_play, R.id.record_studio, R.id.record_comment, R.id.record_attach, R.id.record_send}) {
            findViewById(id).setEnabled(hasRecord);
        }
        if (hasRecord) {
            // The reply target and the quick-record flag are written again on every call. This is
            // because a record coming back from the studio or the recorder arrives without them.
            record.setReplyUsername(username);
            record.setReplyPostId(postId);
            record.setReplyedFrom(replyedFrom);
            record.setIsQuickRecord(!isReply);
            // Saving on every change means that leaving the screen keeps the latest edit as the
            // draft for the next visit.
            time.setText(record.getCurrentDurationText() + " " + getString(R.string.record_seconds));
            comment.setText(record.getDescription());
            attach.setText(record.getTitleAttach());
            recordHelper.saveRecordInSharedPreference(record);
        }
    }

    public void record(View v) {
        if (recording) {
            // The record button stays disabled until onFinishRecording re-enables it. This
            // prevents a new recording from starting before the recorder has reported the old one.
            CalviRaRecorder.getInstance().stopRecording();
            recordButton.setEnabled(false);
        } else {
            recording = true;
            // The files of an unsent new record are deleted before recording over it. The queued
            // record's files are kept, because send decides whether they are still needed.
            if (record != null && record != queued) {
                recordHelper.removeRecordFromInternalStorage(Record.getCommonFolder(), record.getFolderName());
            }
            if (record != null) {
                // The old record is kept so that its comment and attachment carry over to the new
                // recording in onFinishRecording.
                previous = record;
            }
            // Clearing the record disables every action except stopping the recording. Since no
            // record is passed, the saved draft is not touched.
            setRecord(null);
            recordButton.setText(R.string.record_stop);
            CalviRaRecorder.getInstance().startRecording(this);
        }
    }

    public void play(View v) {
        if (playing) {
            // playing is not cleared here. It is reset only when the recorder reports the end,
            // through onPlayerFinish.
            CalviRaRecorder.getInstance().stopPlayingRecord();
        } else {
            playing = true;
            playButton.setText(R.string.record_stop);
            CalviRaRecorder.getInstance().startPlayingRecord(record);
        }
    }

    public void openStudio(View v) {
        // The studio gets the record and returns the edited one under the same "Record" key. The
        // edited record then replaces the current one.
        startActivityForResult(new Intent(this, CRecordStudioActivity.class).putExtra("Record", record), STUDIO);
    }

    public void editComment(View v) {
        startActivityForResult(new Intent(this, RecordTextActivity.class).putExtra("comment", record.getDescription()), COMMENT);
    }

    public void attachSound(View v) {
        startActivityForResult(new Intent(this, AttachSoundActivity.class), ATTACH);
    }

    /**
     * Queues the record's upload and closes the screen. A record sent again leaves the bar and the
     * task list under its queue number, and comes back with the new task.
     */
    public void send(View v) {
        CalviRaReplyUploader uploader = CalviRaReplyUploader.getInstance();
        ArrayList<CalviRaUploadTask> tasks = uploader.getTasks();
        // A record sent again takes the place of its queued entry. The entry is removed from the
        // bar and from the task list, then reused under the same queue number.
        if (queued != null) {
            uploader.removeRecord(queued.getNumberQueue());
            // The Iterator's remove is used so that tasks can be removed while they are being
            // walked through.
            for (Iterator<CalviRaUploadTask> i = tasks.iterator(); i.hasNext(); ) {
                if (i.next().getNumber() == queued.getNumberQueue()) {
                    i.remove();
                }
            }
            record.setNumberQueue(queued.getNumberQueue());
            // The old folder is deleted only when the new record lives in a different one. That
            // way, files the new record still uses are never removed.
            if (!queued.getFolderName().equals(record.getFolderName())) {
                recordHelper.removeRecordFromInternalStorage(Record.getCommonFolder(), queued.getFolderName());
            }
        } else {
            // A new record takes the current counter, which is then moved on by one. For example,
            // with the counter at 5 the record gets 5 and the counter becomes 6.
            record.setNumberQueue(uploader.getCounter());
            uploader.setCounter(record.getNumberQueue() + 1);
        }
        record.setStatus(Record.UPLOAD_STATUS_QUEUED);
        CalviRaUploadTask task = new CalviRaUploadTask(this, record, isReply, !isReply, this, record.getNumberQueue());
        tasks.add(task);
        // The draft is removed once the record has been queued. This stops a sent reply from being
        // restored when the screen is opened again.
        recordHelper.removeRecordFromSharedPreferences();
        uploader.getGoro().schedule(task);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result screen leaves the record as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case STUDIO:
                setRecord((Record) data.getParcelableExtra("Record"));
                break;
            case COMMENT:
                // The comment is set on the current record and then passed through setRecord to
                // show it and save the draft.
                record.setDescription(data.getStringExtra("comment"));
                setRecord(record);
                break;
            case ATTACH:
                // A SoundCloud result comes as a TracksResponse whose id and numeric duration are
                // turned into text. Otherwise the result is a podcast Track, whose duration is
                // already text.
                if (data.hasExtra("SCTRACK")) {
                    TracksResponse track = (TracksResponse) data.getSerializableExtra("SCTRACK");
                    setAttach("SOUNDCLOUD", String.valueOf(track.getId()), track.getTitle(), track.username(),
                            track.getStream_url(), track.imgurl(), String.valueOf(track.getDuration()), track.getPermalink_url());
                } else {
                    Track track = (Track) data.getSerializableExtra("PODCASTTRACK");
                    setAttach("PODCAST", track.getId(), track.getTitle(), track.getArtist(),
                            track.getStreamUrl(), track.getImageUrl(), track.getDurationStr(), track.getRefUrl());
                }
                setRecord(record);
                break;
        }
    }

    /**
     * All eight attachment fields of the current record are overwritten. Because it writes to the
     * record field, a caller must set that field first.
     */
    private void setAttach(String type, String id, String title, String artist, String streamUrl, String imageUrl,
                           String duration, String refUrl) {
        record.setAttachType(type);
        record.setIdAttach(id);
        record.setTitleAttach(title);
        record.setNameAttach(artist);
        record.setStreamUrlAttach(streamUrl);
        record.setImageUrlAttach(imageUrl);
        record.setDurationAttach(duration);
        record.setPermalinkUrlAttach(refUrl);
    }

    // CalviRaRecorder's reports, from its timer thread.

    @Override
    public void onStartRecording(Record record) {
    }

    @Override
    public void onFinishRecording(final Record draft, boolean stopRecordingInAppResume) {
        // The recorder calls this from its timer thread, so the view and state changes are moved
        // onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = false;
                recordButton.setText(R.string.record_again);
                recordButton.setEnabled(true);
                // record must point at the new draft before setAttach runs, because setAttach
                // writes into the record field. Otherwise the old record's attachment would be
                // copied onto itself.
                record = draft;
                if (previous != null) {
                    draft.setDescription(previous.getDescription());
                    setAttach(previous.getAttachType(), previous.getIdAttach(), previous.getTitleAttach(), previous.getNameAttach(),
                            previous.getStreamUrlAttach(), previous.getImageUrlAttach(), previous.getDurationAttach(),
                            previous.getPermalinkUrlAttach());
                }
                setRecord(draft);
            }
        });
    }

    /**
     * The progress comes in percent of the longest record and in ticks of 100 ms.
     */
    @Override
    public void onUpdateRecordProgress(int percent, final int ticks) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ticks are tenths of a second, split into whole seconds and one decimal. For
                // example, 57 ticks shows as "5.7". The percent value is not used.
                time.setText(ticks / 10 + "." + ticks % 10 + " " + getString(R.string.record_seconds));
            }
        });
    }

    /**
     * The seconds played; 0 when playing ends.
     */
    @Override
    public void onUpdatePlayingProgress(final int progress) {
        // A progress of 0 marks the end of playback. It takes the same path as the recorder's
        // finish report, so the play button is reset once either one arrives.
        if (progress == 0) {
            onPlayerFinish(null);
        }
    }

    @Override
    public void onPlayerFinish(String mediaFile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playing = false;
                playButton.setText(R.string.record_play);
            }
        });
    }

    @Override
    public void onLengthCalculated(Record record, long duration) {
    }

    // The upload task's reports, handed on to the screen that shows the upload bar.

    @Override
    public void showBar(Record record) {
        CalviRaReplyUploader.getInstance().showBar(record);
    }

    @Override
    public void showBar(ArrayList<Record> records) {
        CalviRaReplyUploader.getInstance().showBar(records);
    }

    @Override
    public void hideBar() {
        CalviRaReplyUploader.getInstance().hideBar();
    }

    @Override
    public void showSucceessBar(Record record, boolean hasHeyInTimeline, String message) {
        CalviRaReplyUploader.getInstance().showSuccessBar(record, hasHeyInTimeline, message);
    }

    @Override
    public void showErrorBar(Record record) {
        CalviRaReplyUploader.getInstance().showErrorBar(record);
    }

    @Override
    public void showUploading(Record recordUploading) {
        CalviRaReplyUploader.getInstance().showUploading(recordUploading);
    }

    @Override
    public void removeRecordFromList(Record record) {
        CalviRaReplyUploader.getInstance().removeRecord(record);
    }

    @Override
    public void removeRecordFromList(int id) {
        // The int is a queue number, the same kind that send passes to
        // CalviRaReplyUploader.removeRecord.
        CalviRaReplyUploader.getInstance().removeRecord(id);
    }
}
