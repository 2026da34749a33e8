package com.calvira.android.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads an image from a file path or a content:// (or file://) Uri string, scales it down so that
 * no side is longer than MAX_SIDE, and writes it as a JPEG to the target path, which may be the
 * source itself. The listener gets the target path on the UI thread, also when the image could not
 * be read, so the next step (the crop) fails and the caller restores its views.
 */
public class ImageCompressionTask extends AsyncTask<String, Void, String> {

	public interface OnPostExecute {
		void ImageCompress_OnPostExecute(String targetFile);
	}

	private static final int MAX_SIDE = 1024;

	private final Context context;
	private final OnPostExecute listener;

	public ImageCompressionTask(Context context, OnPostExecute listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String source = params[0];
		String target = params[1];
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(source, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(source, options);
			if (bitmap == null) {
				throw new IOException("Not an image: " + source);
			}
			int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > MAX_SIDE) {
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side, bitmap.getHeight() * MAX_SIDE / side, true);
			}
			OutputStream out = new FileOutputStream(target);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("ImageCompressionTask", "Could not compress " + source, e);
		}
		return target;
	}

	private Bitmap decode(String source, BitmapFactory.Options options) throws IOException {
		InputStream in = source.contains("://") ? context.getContentResolver().openInputStream(Uri.parse(source)) : new FileInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(String targetFile) {
		listener.ImageCompress_OnPostExecute(targetFile);
	}
}
