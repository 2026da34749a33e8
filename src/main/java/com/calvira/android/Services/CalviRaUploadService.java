/*
 * Queues intents on an IntentService worker thread named after the class, but ignores each one.
 */
package com.calvira.android.Services;

import android.app.IntentService;
import android.content.Intent;

public class CalviRaUploadService extends IntentService {

    public CalviRaUploadService() {
        super(CalviRaUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
