/*
 * Holds a recording's file name and its duration, both as the raw double and as text with at most
 * one decimal, so 3.46 becomes "3.5" and 2.0 becomes "2".
 */
package com.calvira.android.hhsound.Studio;

import java.text.DecimalFormat;

public class RecordResponse {
    public String filename;
    public String duration;
    public double durationDouble;

    public RecordResponse(String newFile, double duration) {
        durationDouble = duration;
        DecimalFormat oneDForm = new DecimalFormat("#.#");
        filename = newFile;
        this.duration = oneDForm.format(duration);
    }


}
