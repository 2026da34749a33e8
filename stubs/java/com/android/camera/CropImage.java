// Stand-in for android-cropimage's crop screen (not served here): it crops the source image to the
// output's shape around its centre, scales it to the output size, writes it in the asked format to
// the output Uri and returns RESULT_OK (RESULT_CANCELED when the image can't be read or written).
// The app's manifest declares it.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source;
            InputStream in = open(intent.getData());
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (source == null) {
                throw new IOException("Not an image: " + intent.getData());
            }
            int outX = intent.getIntExtra(CropImageIntentBuilder.OUTPUT_X, source.getWidth());
            int outY = intent.getIntExtra(CropImageIntentBuilder.OUTPUT_Y, source.getHeight());
            int w = source.getWidth();
            int h = source.getHeight();
            if ((long) w * outY > (long) h * outX) {
                w = (int) ((long) h * outX / outY);
            } else {
                h = (int) ((long) w * outY / outX);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, outX, outY, true);
            OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
            try {
                scaled.compress(Bitmap.CompressFormat.valueOf(intent.getStringExtra(CropImageIntentBuilder.OUTPUT_FORMAT)), 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | RuntimeException e) {
            Log.e("CropImage", "Crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private InputStream open(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }
}
