// Part of the SoundTouch-Android stand-in: reads AAC sound files (MPEG-4 or ADTS) with isoparser.
package com.smp.soundtouchandroid;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.AudioSpecificConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class AacFiles {

    /** Used for a file that is neither MPEG-4 nor ADTS. */
    static final long UNKNOWN_DURATION_US = 1000000;

    static boolean isMp4(File f) throws IOException {
        byte[] head = head(f, 8);
        return head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
    }

    static boolean isAdts(File f) throws IOException {
        byte[] head = head(f, 2);
        return (head[0] & 0xff) == 0xff && (head[1] & 0xf0) == 0xf0;
    }

    private static byte[] head(File f, int n) throws IOException {
        byte[] head = new byte[n];
        InputStream in = new FileInputStream(f);
        try {
            in.read(head);
        } finally {
            in.close();
        }
        return head;
    }

    /** The sound track of an MPEG-4 or ADTS file, or null for another file. */
    private static Track track(File f) throws IOException {
        if (isMp4(f)) {
            for (Track t : MovieCreator.build(f.getPath()).getTracks()) {
                if ("soun".equals(t.getHandler())) {
                    return t;
                }
            }
            throw new IOException("No sound track in " + f);
        }
        return isAdts(f) ? new AACTrackImpl(new FileDataSourceImpl(f)) : null;
    }

    static long durationUs(File f) throws IOException {
        Track t = track(f);
        if (t == null) {
            return UNKNOWN_DURATION_US;
        }
        try {
            return t.getDuration() * 1000000 / t.getTrackMetaData().getTimescale();
        } finally {
            t.close();
        }
    }

    /**
     * Writes the sound of an MPEG-4 file as ADTS AAC frames: each sample behind a 7-byte header
     * (no CRC) telling the profile, sample rate, channels and frame length. Another file is copied.
     */
    static void writeAdts(File in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            if (!isMp4(in)) {
                InputStream is = new FileInputStream(in);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    is.close();
                }
                return;
            }
            Track t = track(in);
            try {
                AudioSampleEntry entry = (AudioSampleEntry) t.getSampleDescriptionBox().getSampleEntry();
                AudioSpecificConfig config = entry.getBoxes(ESDescriptorBox.class).get(0)
                        .getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo();
                int profile = config.getAudioObjectType() - 1;
                int rate = config.samplingFrequencyIndex;
                int channels = config.getChannelConfiguration();
                for (Sample sample : t.getSamples()) {
                    ByteBuffer data = sample.asByteBuffer();
                    int len = data.remaining() + 7;
                    os.write(new byte[]{(byte) 0xff, (byte) 0xf1,
                            (byte) ((profile << 6) | (rate << 2) | (channels >> 2)),
                            (byte) (((channels & 3) << 6) | (len >> 11)),
                            (byte) (len >> 3), (byte) (((len & 7) << 5) | 0x1f), (byte) 0xfc});
                    byte[] frame = new byte[data.remaining()];
                    data.get(frame);
                    os.write(frame);
                }
            } catch (RuntimeException e) {
                throw new IOException("Not an AAC sound: " + in, e);
            } finally {
                t.close();
            }
        } finally {
            os.close();
        }
    }
}
