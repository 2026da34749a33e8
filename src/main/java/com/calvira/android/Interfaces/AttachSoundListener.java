/*
 * Click callbacks for three attachable sound kinds: a podcast album, one podcast track, and a
 * SoundCloud tracks response.
 */
package com.calvira.android.Interfaces;

import com.calvira.android.REST.ItunesAlbum;
import com.calvira.android.REST.RESTfulModels.Track;
import com.calvira.android.REST.RESTfulModels.TracksResponse;

public interface AttachSoundListener {
    void onPodcastAlbumClicked(ItunesAlbum album);
    void onPodcastClicked(Track track);
    void onSoundCloudClicked(TracksResponse tracksResponse);
}
