/*
 * Keeps one shared cache of sound files in the app's external "samples" directory. getSound hands
 * the listener a cached file whose name starts with the last segment of the url, or runs a
 * DownloadTask and looks the file up again when it finishes. tidyCache keeps the 70 most recently
 * modified files. Both are synchronized on the single instance.
 */
package com.calvira.android.hhbase.Helpers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundCache {
	
	/**
	 * Created on the first getInstance call; later Context arguments are ignored.
	 */
	static private SoundCache reference;
	
	private File location;
	private String locationString = "samples";
	
	public interface DownloadSoundListener{
		public void onSoundDownloaded(File output);
	}
	
	private SoundCache(Context ctx)
	{
		// This is null when external storage is unavailable, and then getSound and tidyCache do
		// nothing.
		location = ctx.getExternalFilesDir(locationString);
		if(location != null && !location.exists())
		{
			location.mkdir();
		}
	}
	
	public static SoundCache getInstance(Context ctx)
	{
		if(reference == null)
			reference = new SoundCache(ctx);
		return reference;
	}
	
	public DownloadTask task = null;
	
	/**
	 * Orders files oldest first by lastModified, then deletes the surplus over 70; for example 75
	 * files lose the 5 oldest, and 70 or fewer are left alone.
	 */
	public synchronized void tidyCache()
	{
		ArrayList<File> orderedFiles = new ArrayList<File>();
		
		if(location != null && location.isDirectory())
		{
			// Tri des fichiers par lastModified;
			ArrayList<File> list = new ArrayList<File>();
			list.addAll(Arrays.asList(location.listFiles()));
			
			if(list.size()>70)
			{
				File selected =null;
				// Each pass moves the file with the smallest lastModified from list to
				// orderedFiles, a selection sort.
				while(list.size()>0)
				{
					long minDate = Long.MAX_VALUE;
					for(File f : list){
						if(f.lastModified()<minDate)
						{
							selected = f;
							minDate = f.lastModified();
						}
					}
				
					list.remove(selected);
					orderedFiles.add(selected);
				}

				int toDelete = orderedFiles.size()-70;
				for(int i =0; i<toDelete; i++)
				{
					orderedFiles.get(i).delete();
				}
			}
		}
	}
	
	/**
	 * Download a sound at the given url if not in cache. 
	 * @param mContext
	 * @param url
	 */
	public synchronized void getSound(Context mContext, final String url, final DownloadSoundListener listener)
	{
		if(location != null && location.isDirectory())
		{
			File f = getFileFromDirectory(url);
			if(f != null)
			{
				listener.onSoundDownloaded(f);
			}
			else
			{
				// After the download the directory is searched again, and the listener is called
				// only if a matching file now exists. The public task field holds the most recent
				// download.
				task = new DownloadTask(mContext, locationString){
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						File f = getFileFromDirectory(url);
						if(f != null)
						{
							listener.onSoundDownloaded(f);
						}
					}
					
				};
				task.execute(url);								
			}
		}
	}
	
	
	private File getFileFromDirectory(String url)
	{
		List<File> list = Arrays.asList(location.listFiles());
		// The name is the text after the last '/', so a url ending in "/kick.mp3" gives
		// "kick.mp3"; matching is by prefix, and the first match in listFiles order is returned.
		String filename = url.substring(url.lastIndexOf("/")+1);
		for(File file : list)
		{
			if(file.getName().startsWith(filename))
			{
				return file;
			}
		}
		return null;
	}

}
