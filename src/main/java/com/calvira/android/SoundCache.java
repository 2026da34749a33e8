/*
 * Keeps downloaded sound samples in an app-specific external "samples" directory, shared through
 * one lazily created instance. getSound hands back a file already on disk whose name starts with
 * the URL's last path segment. Otherwise it starts a DownloadTask into that directory and calls
 * the listener once the downloaded file can be found. tidyCache trims the directory to the
 * MAX_CACHE_SIZE most recently modified files. Both methods are synchronized on the instance.
 */
package com.calvira.android;

import android.content.Context;

import com.calvira.android.hhbase.Helpers.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundCache {
	private static SoundCache reference;
	//How many files to keep before we remove the oldest ones
	private static final int MAX_CACHE_SIZE = 70;

	private File location;
	private String locationString;
	
	private SoundCache(Context ctx)
	{
		// The same directory name is passed to DownloadTask, so downloads land in the folder that
		// lookups scan.
		locationString = "samples";
		location = ctx.getExternalFilesDir(locationString);
		if(!location.exists())
			location.mkdir();
	}
	/**
	 * Only the context given on the first call builds the instance; contexts passed later are
	 * ignored.
	 */
	public static SoundCache getInstance(Context ctx)
	{
		if(reference == null)
			reference = new SoundCache(ctx);
		return reference;
	}
	
	public synchronized void tidyCache()
	{
		File oldestOne;
		List<File> allList;
		List<File> orderedList = new ArrayList<File>();
		
		if(location.isDirectory())
		{
			allList = new ArrayList<File>();
			allList.addAll(Arrays.asList(location.listFiles()));
			
			// Example: with 75 files, repeated minimum selection orders them oldest first,
			// remainder is 75 − 70 = 5, and the five oldest are deleted.
			if(allList.size() > MAX_CACHE_SIZE)
			{
				oldestOne = null;
				
				while(allList.size() > 0)
				{
					long min = Long.MAX_VALUE;
					
					for(File f: allList)
					{
						if(f.lastModified() < min)
						{
							oldestOne = f;
							min = f.lastModified();
						}
					}
					
					// Taking out the current oldest file on each pass leaves orderedList sorted
					// from oldest to newest.
					allList.remove(oldestOne);
					orderedList.add(oldestOne);
				}
				
				int remainder = orderedList.size() - MAX_CACHE_SIZE;
				
				for(int i = 0; i < remainder; ++i)
				{
					orderedList.get(i).delete();
				}
			}
		}
		
	}
	
	public synchronized void getSound(Context ctx, final String url, final DownloadSoundListener listener)
	{
		if(location.isDirectory())
		{
			File f = getFileFromDirectory(url);
			if(f != null)
			{
				// On a cache hit the listener is called right away on the calling thread.
				listener.onSoundDownloaded(f);
			}
			else
			{
				DownloadTask dl = new DownloadTask(ctx,locationString){
	
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
									
						File f = getFileFromDirectory(url);
						
						// If no matching file shows up after the download, the listener is never
						// called.
						if(f != null)
						{
							listener.onSoundDownloaded(f);
						}
					}
					
				};
				dl.execute(url);
			}
		}
	}
	
	public interface DownloadSoundListener
	{
		public void onSoundDownloaded(File f);
	}
	
	private File getFileFromDirectory(String url)
	{
		File ret = null;
		List<File> files = Arrays.asList(location.listFiles());
		// Example: "…/kick.wav" becomes "kick.wav". The match is by prefix, and the first listed
		// file whose name begins with it is returned.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		
		for(File f: files)
		{
			if(f.getName().startsWith(filename))
			{
				ret = f;
				break;
			}
		}
		
		return ret;
	}
}
