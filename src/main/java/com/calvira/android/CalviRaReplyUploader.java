/*
 * Holds one shared instance that forwards upload UI events to a CalviRaUploadState listener when
 * one is set. It keeps the upload task list and the remove-record callback as fields of the
 * Activity passed to setListener, cast to HomeActivity. The upload counter and the BoundGoro come
 * from a CalviRaScheduleHelper.
 */
package com.calvira.android;

import android.app.Activity;

import com.calvira.android.Helpers.CalviRaScheduleHelper;
import com.calvira.android.Interfaces.CalviRaRemoveRecord;
import com.calvira.android.Interfaces.CalviRaUploadState;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.Services.CalviRaUploadTask;
import com.stanfy.enroscar.goro.BoundGoro;

import java.util.ArrayList;

public class CalviRaReplyUploader {

    private static CalviRaReplyUploader instance;
    private CalviRaUploadState listener;
    private CalviRaScheduleHelper helper;
    private Activity activity;

    private CalviRaReplyUploader() {

    }

    public static CalviRaReplyUploader getInstance() {
        if (null == instance)
            instance = new CalviRaReplyUploader();
        return instance;
    }


    /**
     * Each call replaces all three references. The task and remove-record accessors cast the
     * Activity, so it must be a HomeActivity.
     */
    public void setListener(CalviRaUploadState listener, CalviRaScheduleHelper helper, Activity activity) {
        this.listener = listener;
        this.helper = helper;
        this.activity = activity;
    }

    /**
     * Stores the callback on the HomeActivity rather than in this object.
     */
    public void setRemoveRecord(CalviRaRemoveRecord calviRaRemoveRecord) {
        ((HomeActivity)activity).calviRaRemoveRecord = calviRaRemoveRecord;
    }

    public void setTasks(ArrayList<CalviRaUploadTask> tasks){
        ((HomeActivity)activity).tasks = tasks;
    }
    /**
     * Returns the HomeActivity's list reference itself.
     */
    public ArrayList<CalviRaUploadTask> getTasks(){
        return ((HomeActivity)activity).tasks;
    }

    /**
     * Falls back to the shared CalviRaScheduleHelper when setListener gave none, and keeps it for
     * later calls such as getCounter.
     */
    public BoundGoro getGoro() {
        if (this.helper == null) {
            this.helper = CalviRaScheduleHelper.getInstance();
        }
        return this.helper.getGoro();
    }

    /**
     * Unlike getGoro this does not fill in a missing helper, so getGoro or setListener must run
     * first.
     */
    public int getCounter(){
        return this.helper.getCounter();
    }

    public void setCounter(int val){
        this.helper.setCounter(val);
    }

    /**
     * Each show, hide and remove method below does nothing until a listener is set.
     */
    public void showBar(Record draft) {
        if (null != this.listener) {
            this.listener.showBar(draft);
        }
    }

    public void showBar(ArrayList<Record> drafts) {
        if (null != this.listener) {
            this.listener.showBar(drafts);
        }
    }

    public void showUploading(Record draft) {
        if (null != this.listener) {
            this.listener.showUploading(draft);
        }
    }

    public void showErrorBar(Record draft) {
        if (null != this.listener) {
            this.listener.showErrorBar(draft);
        }
    }

    public void showSuccessBar(Record draft, boolean existReplies, String recordKey) {
        if (null != this.listener) {
            this.listener.showSucceessBar(draft, existReplies, recordKey);
        }
    }

    public void hideBar() {
        if (null != this.listener) {
            this.listener.hideBar();
        }
    }

    public void removeRecord(Record draft) {
        if (null != this.listener) {
            this.listener.removeRecordFromList(draft);
        }
    }

    /**
     * Removes by list position rather than by record.
     */
    public void removeRecord(int which) {
        if (null != this.listener) {
            this.listener.removeRecordFromList(which);
        }
    }


}
