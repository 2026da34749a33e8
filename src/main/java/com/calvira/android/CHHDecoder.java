package com.calvira.android;

import android.content.Context;

import com.calvira.android.hhsound.Studio.HHDecoder;

/**
 * The studio's decoder: decodes a sound from the assets to PCM in the files folder and previews it
 * through the studio's CSoundTouchRecorder.
 */
public class CHHDecoder extends HHDecoder {

    public CHHDecoder(Context context, CSoundTouchRecorder soundTouch) {
        super(context, soundTouch);
    }
}
