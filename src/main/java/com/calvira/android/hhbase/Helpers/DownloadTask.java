package com.calvira.android.hhbase.Helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a URL into the app's external files folder of the given name, under the URL's last
 * path segment, which is the name SoundCache looks the file up by. The result is the file's path,
 * or null when the download failed.
 */
public class DownloadTask extends AsyncTask<String, Void, String> {

	private final Context context;
	private final String folderName;

	public DownloadTask(Context context, String folderName) {
		this.context = context;
		this.folderName = folderName;
	}

	@Override
	protected String doInBackground(String... urls) {
		String url = urls[0];
		File target = new File(context.getExternalFilesDir(folderName), url.substring(url.lastIndexOf("/") + 1));
		File partial = new File(target.getParentFile(), "." + target.getName() + ".part");
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(partial);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// Renamed only when complete; the partial name does not start with the looked-up one.
			return partial.renameTo(target) ? target.getPath() : null;
		} catch (Exception e) {
			Log.e("DownloadTask", "download failed: " + url, e);
			partial.delete();
			return null;
		}
	}
}
