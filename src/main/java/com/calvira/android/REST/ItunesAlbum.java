package com.calvira.android.REST;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A podcast found by the iTunes search. Serializable because it goes into a Bundle.
 */
public class ItunesAlbum implements Serializable {
	private String artistName;
	private String collectionName;
	private String artworkUrl100;
	private String feedUrl;
	private String primaryGenreName;
	private int trackCount;

	/**
	 * Reads one entry of the search's "results" array; absent keys stay empty.
	 */
	public void initFromJSON(JSONObject json) throws JSONException {
		artistName = json.optString("artistName");
		collectionName = json.optString("collectionName");
		artworkUrl100 = json.optString("artworkUrl100");
		feedUrl = json.optString("feedUrl");
		primaryGenreName = json.optString("primaryGenreName");
		trackCount = json.optInt("trackCount");
	}

	public String getArtistName() {
		return artistName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getArtworkUrl100() {
		return artworkUrl100;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public String getPrimaryGenreName() {
		return primaryGenreName;
	}

	public int getTrackCount() {
		return trackCount;
	}
}
