/*
 * Persists upload data in the private preferences file "studioVariables" and deletes record
 * folders from internal storage. The queue of tasks is stored as one Gson JSON string under a
 * single key. One in-progress Record is stored field by field, with a separate key for each value.
 * The save, load and remove methods for that record must all use the same key set. Doubles are
 * kept as raw long bits because preferences have no double type. Every instance opens the same
 * file, so all of them see and overwrite the same data.
 */
package com.calvira.android.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvira.android.REST.RESTfulModels.Record;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecordHelper {

    /**
     * Opens the preferences in the constructor and supplies getFilesDir() when a record folder is
     * deleted.
     */
    private FragmentActivity activity;
    /**
     * Every save, load and remove method works on this preferences file.
     */
    private SharedPreferences sharedPreferences;

    //Keys to save all the atributes of tasks
    private static final String STUDIO_SHARED_PREFERENCES = "studioVariables";
    /**
     * Holds the whole task list as a single JSON array string, so each save replaces the previous
     * list entirely.
     */
    private static final String TASKS = "tasks";

    /**
     * One key per persisted Record field; a field added to saveRecordInSharedPreference must also
     * be added to removeRecordFromSharedPreferences and loadRecordFromSharedPreference.
     */
    private static final String FOLDER_NAME                 = "folderName";
    private static final String CURRENT_DURATION            = "currentDuration";
    private static final String ORIGINAL_DURATION           = "originalDuration";
    private static final String OFFSET                      = "offset";
    private static final String INSET                       = "inset";
    private static final String BEGINNING_SOUND             = "beginningSound";
    private static final String BEGINNING_SOUND_NAME        = "beginningSoundName";
    private static final String ENDING_SOUND                = "endingSound";
    private static final String ENDING_SOUND_NAME           = "endingSoundName";
    private static final String STATUS                      = "status";
    private static final String FB                          = "fb";
    private static final String TW                          = "tw";
    private static final String ATTACH_TYPE                 = "attachType";
    private static final String DESCRIPTION                 = "description";
    private static final String ID_ATTACH                   = "idAttach";
    private static final String TITLE_ATTACH                = "titleAttach";
    private static final String NAME_ATTACH                 = "nameAttach";
    private static final String STREAM_URL_ATTACH           = "streamUrlAttach";
    private static final String IMAGE_URL_ATTACH            = "imageUrlAttach";
    private static final String DURATION_ATTACH             = "durationAttach";
    private static final String PERMALINK_URL_ATTACH        = "permalinkUrlAttach";
    private static final String REPLY_USERNAME              = "replyUsername";
    private static final String REPLY_POST_ID               = "replyPostId";
    private static final String REPLYED_FROM                = "replyedFrom";
    private static final String HAS_TRIM                    = "hasTrim";
    private static final String HAS_PITCH                   = "hasPitch";
    private static final String HAS_SPEED                   = "hasSpeed";
    /**
     * The stored key text differs from the constant name; changing the string would make loads
     * miss flags already saved under the old key.
     */
    private static final String HAS_BEGINNING_SOUND         = "hasBackgroundSound";
    private static final String HAS_ENDING_SOUND            = "hasEndingSound";
    private static final String IS_QUICK                    = "isQuick";
    private static final String NUMBER_QUEUE                = "numberQueue";

    public RecordHelper(FragmentActivity activity) {
        this.activity = activity;
        // MODE_PRIVATE limits the file to this app, and the fixed name means every RecordHelper
        // shares it.
        sharedPreferences = activity.getSharedPreferences(STUDIO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Serializes the whole list with Gson, so a three-record list becomes one JSON array string
     * written under TASKS.
     */
    public void saveTasksInSharedPreference(ArrayList<Record> records){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String recordsJson = new Gson().toJson(records);
        editor.putString(TASKS, recordsJson);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously; an
        // editor that is never applied or committed discards its edits.
        editor.apply();     // This line is IMPORTANT !!!
    }

    /**
     * Clears only the task list; the single-record keys stay untouched.
     */
    public void removeTasksFromSharedPreferences(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(TASKS);
        editor.apply();     // This line is IMPORTANT !!!
    }

    /**
     * Returns a list of newly built Records, or an empty list when nothing is stored under TASKS.
     */
    public ArrayList<Record> loadTasksFromSharedPreferences(){
        ArrayList<Record> records = new ArrayList<>();
        if (sharedPreferences != null){
            String recordsJson = sharedPreferences.getString(TASKS, null);
            if (recordsJson != null){
                // The anonymous TypeToken subclass captures the generic type, so Gson builds
                // Record elements rather than generic maps lost to erasure.
                Type type = new TypeToken<ArrayList<Record>>() {}.getType();
                // A malformed stored string makes Gson throw, and the exception reaches the
                // caller.
                records = new Gson().fromJson(recordsJson, type);
            }
        }
        return records;
    }

    /**
     * Writes each field of one record in a single edit, overwriting whatever record was stored
     * before, so only one record can be held at a time.
     */
    public void saveRecordInSharedPreference(Record record){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FOLDER_NAME, record.getFolderName());
        // Raw long bits keep the double exact, so a duration of 12.5 comes back as 12.5 through
        // longBitsToDouble on load.
        editor.putLong(CURRENT_DURATION,
                Double.doubleToRawLongBits(record.getCurrentDurationNumber()));
        editor.putLong(ORIGINAL_DURATION,
                Double.doubleToRawLongBits(record.getOriginalDuration()));
        editor.putFloat(OFFSET, record.getOffset());
        editor.putFloat(INSET, record.getInset());
        editor.putInt(BEGINNING_SOUND, record.getBeginningSound());
        editor.putString(BEGINNING_SOUND_NAME, record.getBeginningSoundName());
        editor.putInt(ENDING_SOUND, record.getEndingSound());
        editor.putString(ENDING_SOUND_NAME, record.getEndingSoundName());
        editor.putString(STATUS, record.getStatus());
        editor.putBoolean(FB, record.isFb());
        editor.putBoolean(TW, record.isTw());
        editor.putString(ATTACH_TYPE, record.getAttachType());
        editor.putString(DESCRIPTION, record.getDescription());
        editor.putString(ID_ATTACH, record.getIdAttach());
        editor.putString(TITLE_ATTACH, record.getTitleAttach());
        editor.putString(NAME_ATTACH, record.getNameAttach());
        editor.putString(STREAM_URL_ATTACH, record.getStreamUrlAttach());
        editor.putString(IMAGE_URL_ATTACH, record.getImageUrlAttach());
        editor.putString(DURATION_ATTACH, record.getDurationAttach());
        editor.putString(PERMALINK_URL_ATTACH, record.getPermalinkUrlAttach());
        editor.putString(REPLY_USERNAME, record.getReplyUsername());
        editor.putString(REPLY_POST_ID, record.getReplyPostId());
        editor.putString(REPLYED_FROM, record.getReplyedFrom());
        // Effects are flattened into five separate booleans, which are read back with
        // updateEffect.
        editor.putBoolean(HAS_TRIM, record.hasEffect(Record.Effect.TRIM));
        editor.putBoolean(HAS_PITCH, record.hasEffect(Record.Effect.PITCH));
        editor.putBoolean(HAS_SPEED, record.hasEffect(Record.Effect.SPEED));
        editor.putBoolean(HAS_BEGINNING_SOUND, record.hasEffect(Record.Effect.BEGINNING_SOUND));
        editor.putBoolean(HAS_ENDING_SOUND, record.hasEffect(Record.Effect.ENDING_SOUND));
        // A stored true here makes loadRecordFromSharedPreference skip restoring the record.
        editor.putBoolean(IS_QUICK, record.isQuickRecord());
        editor.putInt(NUMBER_QUEUE, record.getNumberQueue());
        editor.apply();     // This line is IMPORTANT !!!
    }

    /**
     * Removes exactly the keys written by saveRecordInSharedPreference and leaves TASKS alone.
     */
    public void removeRecordFromSharedPreferences(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(FOLDER_NAME);
        editor.remove(CURRENT_DURATION);
        editor.remove(ORIGINAL_DURATION);
        editor.remove(OFFSET);
        editor.remove(INSET);
        editor.remove(BEGINNING_SOUND);
        editor.remove(BEGINNING_SOUND_NAME);
        editor.remove(ENDING_SOUND);
        editor.remove(ENDING_SOUND_NAME);
        editor.remove(STATUS);
        editor.remove(FB);
        editor.remove(TW);
        editor.remove(ATTACH_TYPE);
        editor.remove(DESCRIPTION);
        editor.remove(ID_ATTACH);
        editor.remove(TITLE_ATTACH);
        editor.remove(NAME_ATTACH);
        editor.remove(STREAM_URL_ATTACH);
        editor.remove(IMAGE_URL_ATTACH);
        editor.remove(DURATION_ATTACH);
        editor.remove(PERMALINK_URL_ATTACH);
        editor.remove(REPLY_USERNAME);
        editor.remove(REPLY_POST_ID);
        editor.remove(REPLYED_FROM);
        editor.remove(HAS_TRIM);
        editor.remove(HAS_PITCH);
        editor.remove(HAS_SPEED);
        editor.remove(HAS_BEGINNING_SOUND);
        editor.remove(HAS_ENDING_SOUND);
        editor.remove(IS_QUICK);
        editor.remove(NUMBER_QUEUE);
        editor.apply();     // This line is IMPORTANT !!!
    }

    /**
     * Fills the given Record in place. It leaves the record unchanged when no folder name is
     * stored or the saved record is quick, and callers cannot tell which case occurred.
     */
    public void loadRecordFromSharedPreference(Record record){
        // The folder name acts as the presence marker, because putString with a null value removes
        // the key.
        if (sharedPreferences != null && sharedPreferences.getString(FOLDER_NAME, null) != null && !sharedPreferences.getBoolean(IS_QUICK, false)){
            record.setFolderName(sharedPreferences.getString(FOLDER_NAME, null));
            // A missing key yields -1, whose all-ones bit pattern reads as NaN, not -1.0.
            record.setCurrentDuration(Double.longBitsToDouble(
                    sharedPreferences.getLong(CURRENT_DURATION, -1)));
            record.setOriginalDuration(Double.longBitsToDouble(
                    sharedPreferences.getLong(ORIGINAL_DURATION, -1)));
            record.setOffset(sharedPreferences.getFloat(OFFSET, 0));
            record.setInset(sharedPreferences.getFloat(INSET, 0));
            // A missing sound gets id -1 and an empty name.
            record.setBeginningSound(sharedPreferences.getInt(BEGINNING_SOUND, -1),
                    sharedPreferences.getString(BEGINNING_SOUND_NAME, ""));
            record.setEndingSound(sharedPreferences.getInt(ENDING_SOUND, -1),
                    sharedPreferences.getString(ENDING_SOUND_NAME, ""));
            // A record without a stored status is treated as queued.
            record.setStatus(sharedPreferences.getString(STATUS, Record.UPLOAD_STATUS_QUEUED));
            record.setFb(sharedPreferences.getBoolean(FB, false));
            record.setTw(sharedPreferences.getBoolean(TW, false));
            record.setAttachType(sharedPreferences.getString(ATTACH_TYPE, null));
            record.setDescription(sharedPreferences.getString(DESCRIPTION, null));
            record.setIdAttach(sharedPreferences.getString(ID_ATTACH, null));
            record.setTitleAttach(sharedPreferences.getString(TITLE_ATTACH, null));
            record.setNameAttach(sharedPreferences.getString(NAME_ATTACH, null));
            record.setStreamUrlAttach(sharedPreferences.getString(STREAM_URL_ATTACH, null));
            record.setImageUrlAttach(sharedPreferences.getString(IMAGE_URL_ATTACH, null));
            record.setDurationAttach(sharedPreferences.getString(DURATION_ATTACH, null));
            record.setPermalinkUrlAttach(sharedPreferences.getString(PERMALINK_URL_ATTACH, null));
            record.setReplyUsername(sharedPreferences.getString(REPLY_USERNAME, null));
            record.setReplyPostId(sharedPreferences.getString(REPLY_POST_ID, null));
            record.setReplyedFrom(sharedPreferences.getString(REPLYED_FROM, null));
            record.updateEffect(Record.Effect.TRIM, sharedPreferences.getBoolean(HAS_TRIM, false));
            record.updateEffect(Record.Effect.PITCH, sharedPreferences.getBoolean(HAS_PITCH, false));
            record.updateEffect(Record.Effect.SPEED, sharedPreferences.getBoolean(HAS_SPEED, false));
            record.updateEffect(Record.Effect.BEGINNING_SOUND, sharedPreferences.getBoolean(HAS_BEGINNING_SOUND, false));
            record.updateEffect(Record.Effect.ENDING_SOUND, sharedPreferences.getBoolean(HAS_ENDING_SOUND, false));
            // The guard passes only when the stored flag is false or absent, so this always sets
            // false.
            record.setIsQuickRecord(sharedPreferences.getBoolean(IS_QUICK, false));
            record.setNumberQueue(sharedPreferences.getInt(NUMBER_QUEUE, 0));
        }
    }

    /**
     * Deletes the folder filesDir/baseFolder/folderName if it exists, removing its direct children
     * first because delete() removes a directory only when it is empty.
     */
    public void removeRecordFromInternalStorage(String baseFolder, String folderName){
        //If exist we deleted all files
        File filesDir = activity.getFilesDir();
        // For example, base "records" and folder "abc" resolve to filesDir/records/abc.
        File recordFolder = new File(filesDir, baseFolder + File.separator + folderName);
        //we remove all files inside of it
        if (recordFolder.exists()){
            for (File file : recordFolder.listFiles()){
                file.delete();
            }
            recordFolder.delete();
        }
    }
}
