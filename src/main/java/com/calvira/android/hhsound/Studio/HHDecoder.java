/*
 * Decodes the first audio track of a compressed stream into raw PCM in app-private storage.
 * decodeAAC first copies the input stream to a file with createFileFromInputStream, since
 * MediaExtractor is given a file path, then feeds extractor samples into a MediaCodec decoder and
 * writes each decoded chunk to an output file, keeping only the first channel when the output is
 * stereo. The extractor and decoder fields are rebuilt on each call and released at its end. When
 * playEffect is set, the PCM file name is handed to the SoundTouchRecorder to start playback.
 */
package com.calvira.android.hhsound.Studio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HHDecoder {
    private MediaExtractor extractor;
    private MediaCodec decoder;
    protected  Context ctx;
    private SoundTouchRecorder soundTouchRec;

    public HHDecoder(Context context, SoundTouchRecorder soundTouch){
        ctx=context;
        soundTouchRec = soundTouch;
    }


    /**
     * Returns the private PCM file name, or null when the stream cannot be copied, the output file
     * cannot be opened, or no track has an audio/ MIME type. The output name depends only on
     * playEffect, so a second call with the same flag overwrites the earlier output.
     */
    public String decodeAAC(InputStream source, String selectedAudio,boolean playEffect){
        File f = createFileFromInputStream(source,selectedAudio);
        if (f == null)
            return null;

        extractor = new MediaExtractor();

        try {
            extractor.setDataSource(f.getPath())  ;
        } catch (IOException e) {
            e.printStackTrace();
        }

        String recordfilename = (playEffect ? "decodedAudioFX" : "decodedAudioBGFX") + ".pcm";
        Log.d("DECODE","recordfile name:"+recordfilename);
        FileOutputStream recordOutputStream;
        try {
            recordOutputStream = ctx.openFileOutput(recordfilename, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        int numTracks = extractor.getTrackCount();

        // Only the first track whose MIME starts with audio/ is selected and configured; any later
        // tracks are ignored.
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);

                try {
                    decoder = MediaCodec.createDecoderByType(mime);
                } catch (IOException e) {
                    Log.d("HHDecoder",e.toString());
                }
                decoder.configure(format, null, null, 0);
                break;
            }
        }
        if(decoder==null){
            Log.e("DecodeActivity", "Can't find audio info!");
            return null;
        }

        decoder.start();

        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        // sawInputEOS is set once end-of-stream has been queued, and no further input is fed after that.
        boolean sawInputEOS=false;
        boolean isStereo=false;
        // Runs until the decoder signals the end of the output stream
        while (true) {
            if (!sawInputEOS) {
                // Waits up to 10000 microseconds (10 ms) for a free input buffer; a negative index
                // just skips feeding on this pass.
                int inputIndex = decoder.dequeueInputBuffer(10000);
                if (inputIndex >= 0) {
                    // fill inputBuffers[inputIndex] with valid data
                    ByteBuffer inputBuffer = inputBuffers[inputIndex];

                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    // A negative size means the extractor has no more samples, so an empty buffer
                    // carrying the end-of-stream flag is queued instead.
                    if (sampleSize < 0) {
                        Log.d("DecodeActivity", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                        decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawInputEOS = true;
                    } else {
                        long presentationTimeUs = extractor.getSampleTime();
                        decoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                        // Advancing after queueing moves the extractor to the next sample for the
                        // following readSampleData.
                        extractor.advance();
                    }


                }
            }
            // Output is polled on every pass, even before input has ended, so decoded data drains
            // while input is still being fed.
            int res = decoder.dequeueOutputBuffer(info, 10000);
            if (res >= 0) {
                int outputIndex = res;

                ByteBuffer outBuffer = outputBuffers[outputIndex];
                int totalSize = info.size - info.offset;
                byte[] chunk = new byte[totalSize];
                final int position = outBuffer.position();
                outBuffer.get(chunk);
                // The position is restored so copying out the data leaves the codec's buffer state
                // as it was.
                outBuffer.position(position);
                // isStereo is true only after the output format reported exactly 2 channels.
                if(isStereo){
                    // keep only the first channel of the interleaved stereo samples
                    short[] dataLine = new short[totalSize / 2];
                    // Each stereo frame is 4 bytes (two little-endian shorts), so a 4096 byte
                    // chunk gives 2048 shorts, 1024 mono samples and 2048 bytes written.
                    short[] monoDataLine = new short[totalSize / 4];
                    ByteBuffer.wrap(chunk). order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dataLine);

                    for (int j = 0; j < totalSize/4; j++) {
                        monoDataLine[j] = dataLine[j*2];
                    }
                    byte[] mono2byte = new byte[monoDataLine.length * 2];
                    ByteBuffer.wrap(mono2byte). order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(monoDataLine);
                    try {
                        recordOutputStream.write(mono2byte,0,totalSize/2);
                        recordOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        recordOutputStream.write(chunk,0,info.size - info.offset);
                        recordOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                decoder.releaseOutputBuffer(outputIndex, true);
                // Checked after writing, so the data in the final flagged buffer still reaches the
                // file before the loop exits.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d("DecodeActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }
            } else if (res==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
                // The cached array is refetched because output indices returned from now on refer
                // to the new buffers.
                outputBuffers = decoder.getOutputBuffers();
            }else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat decodeinfo = decoder.getOutputFormat();
                int channelCount = decodeinfo.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Any count other than 2 leaves isStereo unchanged, so such output is written
                // exactly as decoded.
                if(channelCount==2)
                    isStereo = true;
                Log.d("DecodeActivity", "New format " + decodeinfo);
            } else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.d("DecodeActivity", "dequeueOutputBuffer timed out!");
            }
        }
        try {
            recordOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each call makes its own codec and extractor, so both are let go here.
        decoder.stop();
        decoder.release();
        decoder = null;
        extractor.release();
        // Playback starts only after the output stream is closed, so the full PCM data is in the
        // file by then.
        if(playEffect){
            soundTouchRec.startPlay(recordfilename);
        }
        return recordfilename;

    }

    /**
     * selectedAudio is a file name in the files directory. Returns null for a null stream or on
     * I/O error.
     */
    private synchronized File createFileFromInputStream(InputStream inputStream, String selectedAudio) {

        try{
            // The copy lives directly in the app's files directory under the given name.
            String workpath = ctx.getFilesDir().getPath()+"/"+selectedAudio;
            File f = new File(workpath);
            // An existing file of that name is replaced rather than appended to.
            if (f.exists())
            {
                f.delete();
                f.createNewFile();

            }
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length;
            if (inputStream != null) {
                // Copies in 1024 byte blocks until read reports no more data.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }else{
                return null;
            }
            outputStream.close();
            // The caller's stream is closed here as well, so it cannot be read again afterwards.
            inputStream.close();

            return f;
        }catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
