/*
 * Encodes a raw PCM recording into AAC and stores it as a playable file in the external Download
 * folder. AACEncode reads the PCM file from the app's Records/folderName directory, pushes it
 * through a MediaCodec AAC encoder and writes each encoded frame, prefixed by a header from
 * fillInADTSHeader, into a temporary outfile.aac. That temporary file is then passed to AACToM4A
 * with the wanted name, and the result can be played at once. Conversion must follow encoding,
 * since it reads the finished temporary file.
 */
package com.calvira.android.hhsound.Studio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class HHEncoder {
    private Context context;
    private String folderName;
    public enum EncodeResult {
        POSSIBLE_ERROR, SUCCESS, FAILED};
    private static final String TAG = "HHEncoder";

    public HHEncoder(Context ctx, String folderName){
        context=ctx;
        this.folderName=folderName;
    }

    /**
     * Returns FAILED when the Download folder cannot be created or when encoding or conversion
     * throws an IOException; a NullPointerException during conversion is only logged and the
     * result stays SUCCESS.
     */
    public EncodeResult AACEncode(String filename, String wantedfn, boolean play){
        File path = new File(Environment.getExternalStorageDirectory() + "/Download");
        EncodeResult returned = EncodeResult.SUCCESS;
        if(!path.exists()) {
            // mkdir creates only this last folder, not any missing parent.
            if(!path.mkdir()){
                returned = EncodeResult.FAILED;
            }
        }
        if (returned == EncodeResult.SUCCESS) {
            // The temporary name is fixed, so each call overwrites the previous temporary output.
            String tempfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/outfile.aac";
            String encodedfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + wantedfn;
            File newPcmFile = new File(tempfile);
            try {
                if(!newPcmFile.exists())
                {
                    boolean result = newPcmFile.createNewFile();
                    Log.e(TAG,result+"");

                }
                File newFile = new File(encodedfile);
                if(!newFile.exists())
                {
                    boolean result = newFile.createNewFile();
                    Log.e(TAG,result+"");
                }
                String mime = "audio/mp4a-latm";
                MediaCodec codec = null;
                try {
                    codec = MediaCodec.createEncoderByType(mime);
                } catch (IOException e) {
                    Log.d(TAG,e.toString());
                }
                // Mono input at the recorder's sample rate; 64*1024 gives a bit rate of 65536 bits
                // per second.
                MediaFormat format = MediaFormat.createAudioFormat(mime, SoundTouchRecorder.SAMPLE_RATE, 1);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 64*1024);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
                ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

                final int kTimeOutUs = 5000;

                // Each read fills at most the capacity of the first input buffer.
                byte[] Buffer = new byte[codecInputBuffers[0].capacity()];

                boolean isEndOfFile = false;
                try {

                    String filePath = context.getFilesDir()+File.separator+"Records"+File.separator+folderName+File.separator+filename;
                    FileOutputStream fos = new FileOutputStream(newPcmFile);
                    FileInputStream fis = new FileInputStream(filePath);
                    while (true) {

                        // write to input encoder
                        int CodecInputBufferIndex = codec.dequeueInputBuffer(3000);

                        // An index of -1 means no input buffer freed up within 3000 microseconds,
                        // so this pass only drains output.
                        if(!isEndOfFile && CodecInputBufferIndex!=-1){
                            final ByteBuffer codecInputBuffer = codecInputBuffers[CodecInputBufferIndex];
                            codecInputBuffer.clear();
                            codecInputBuffer.position(0);
                            int readcount = fis.read(Buffer, 0, codecInputBuffer.capacity());
                            // A short read marks the end: with capacity 4096 and a 10000 byte file
                            // the reads are 4096, 4096 and 1808, and the last is queued with the
                            // end-of-stream flag. For a file of exactly 8192 bytes the third read
                            // returns -1, clamped to 0, so an empty end-of-stream buffer is
                            // queued.
                            if (readcount < codecInputBuffer.capacity()) {
                                isEndOfFile = true;
                            }
                            if (readcount < 0){
                                readcount = 0;
                            }
                            codecInputBuffer.put(Buffer, 0, readcount);
                            // No timestamps are supplied; every buffer is queued with presentation
                            // time 0.
                            codec.queueInputBuffer(CodecInputBufferIndex,
                                    0, // offset
                                    readcount,
                                    0, // presentationTimeUS
                                    isEndOfFile?MediaCodec.BUFFER_FLAG_END_OF_STREAM:0);

                        }


                        // read from output encoder
                        MediaCodec.BufferInfo encodedBufferInfo = new MediaCodec.BufferInfo();
                        // Waits up to kTimeOutUs (5 ms) for encoded output.
                        int CodecOutputBufferIndex = codec.dequeueOutputBuffer(encodedBufferInfo, kTimeOutUs);
                        if(CodecOutputBufferIndex ==  MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            codecOutputBuffers = codec.getOutputBuffers();
                            continue;
                        }
                        // Neither result carries data, so the loop goes back to feed more input.
                        if (CodecOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER
                                || CodecOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            continue;
                        }

                        ByteBuffer encodedData = codecOutputBuffers[CodecOutputBufferIndex];
                        encodedData.position(encodedBufferInfo.offset);

                        // room for the 7 byte ADTS header in front of the encoded frame
                        byte[] chunk = new byte[encodedBufferInfo.size + 7];
                        // The header fills the first 7 bytes and the encoded frame is copied in
                        // right after it.
                        fillInADTSHeader(chunk, encodedBufferInfo.size);


                        encodedData.get(chunk, 7, encodedBufferInfo.size);

                        // Codec config data is not written, since each ADTS header already
                        // describes the stream to a reader.
                        if ((encodedBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            fos.write(chunk,0, encodedBufferInfo.size + 7);    // Write data to file

                        }

                        encodedData.clear();
                        codec.releaseOutputBuffer(CodecOutputBufferIndex, false);
                        // The loop ends only once the encoder passes the end-of-stream flag back
                        // on an output buffer.
                        if ((encodedBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                            break;
                        }

                    }
                    codec.flush();
                    codec.stop();
                    codec.release();
                    fis.close();
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG,e.getLocalizedMessage());
                    return EncodeResult.FAILED;
                }


                 try {

                     // Reads the finished temporary ADTS file and writes the final file at
                     // encodedfile.
                     new AACToM4A().convert(context, tempfile, encodedfile);
                 } catch (IOException e) {
                     Log.e("ERROR", "error converting", e);
                     return EncodeResult.FAILED;
                 } catch (NullPointerException e) {
                     e.printStackTrace();
                     Log.e("ERROR", "ENCODED FAILED");
                 }
                 if (play) {
                     MediaPlayer mediaPlayer = new MediaPlayer();
                     try {
                         // Prepared synchronously on the calling thread; any failure here is
                         // rethrown as a RuntimeException.
                         mediaPlayer.setDataSource(encodedfile);
                         mediaPlayer.prepare();
                         mediaPlayer.start();
                     } catch (IllegalArgumentException e) {
                         throw new RuntimeException(e);
                     } catch (IllegalStateException e) {
                         throw new RuntimeException(e);
                     } catch (IOException e) {
                         throw new RuntimeException(e);
                     }
                 }
            } catch (IOException e) {
                 e.printStackTrace();
                 returned = EncodeResult.FAILED;
            }
        }
     return returned;
    }

    /**
     * Builds the 7 byte ADTS header for an AAC LC mono frame with sample rate index 4; the frame
     * length field counts the header too.
     */
    private void fillInADTSHeader(byte[]packet, int recordSize){
        int finallength = recordSize+7;
        int profile = 2; // AAC LC
        int freqIdx = 4; // 44,1Khz
        int chanCfg = 1; // mono

        // fill in ADTS data
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // Profile minus one goes in the top two bits, then the rate index: (1<<6)+(4<<2)+0 = 80.
        packet[2] = (byte) (((profile-1)<<6) + (freqIdx<<2) +(chanCfg>>2));
        // The 13-bit frame length is split over bytes 3 to 5. For recordSize 100 the length is
        // 107, giving byte 3 = 64, byte 4 = 107>>3 = 13 and byte 5 = (3<<5)+31 = 127.
        packet[3] = (byte) (((chanCfg&3)<<6) + (finallength>>11));
        packet[4] = (byte) ((finallength&0x7FF) >> 3);
        packet[5] = (byte) (((finallength&7)<<5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
