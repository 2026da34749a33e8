package com.calvira.android.hhsound.Studio;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps an AAC file with ADTS headers, as HHEncoder writes it, in an M4A (MP4) file.
 */
public class AACToM4A {

    /**
     * Replaces any file at m4aPath.
     */
    public void convert(Context context, String aacPath, String m4aPath) throws IOException {
        Track track = new AACTrackImpl(new FileDataSourceImpl(aacPath));
        Movie movie = new Movie();
        movie.addTrack(track);
        Container out = new DefaultMp4Builder().build(movie);
        FileOutputStream stream = new FileOutputStream(m4aPath);
        try {
            out.writeContainer(stream.getChannel());
        } finally {
            stream.close();
            track.close();
        }
    }
}
