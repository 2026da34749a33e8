// Stand-in for android-cropimage's CropImageIntentBuilder (not served here): it builds the intent
// for the crop screen in this folder, CropImage.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    static final String OUTPUT_X = "outputX";
    static final String OUTPUT_Y = "outputY";
    static final String OUTPUT_FORMAT = "outputFormat";

    private final int outputX;
    private final int outputY;
    private final Uri output;
    private String outputFormat = "JPEG";
    private Uri source;

    public CropImageIntentBuilder(int outputX, int outputY, Uri output) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.output = output;
    }

    /** "JPEG", "PNG" or "WEBP". */
    public CropImageIntentBuilder setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri source) {
        this.source = source;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropImage.class)
                .setData(source)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .putExtra(OUTPUT_X, outputX)
                .putExtra(OUTPUT_Y, outputY)
                .putExtra(OUTPUT_FORMAT, outputFormat);
    }
}
