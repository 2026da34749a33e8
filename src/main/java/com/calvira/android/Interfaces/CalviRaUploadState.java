/*
 * Upload status display contract: show a bar for one or many records, hide it, show success, error
 * or uploading state, and remove a record by object or id.
 */
package com.calvira.android.Interfaces;

import com.calvira.android.REST.RESTfulModels.Record;

import java.util.ArrayList;

public interface CalviRaUploadState {
    public void showBar(Record record);
    public void showBar(ArrayList<Record> record);
    public void hideBar();
    public void showSucceessBar(Record record, boolean hasHeyInTimeline, String message);
    public void showErrorBar(Record record);
    public void showUploading(Record recordUploading);
    public void removeRecordFromList(Record record);
    public void removeRecordFromList(int id);
}
