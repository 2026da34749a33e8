package com.calvira.android.hhsound;

/**
 * Singleton wrapper around one native SoundTouch handle. All audio work is done by the native
 * methods declared below.
 */
public final class NativeStudio {

    /**
     * Returns this class'es singleton instance, or creates one
     */
    public static synchronized NativeStudio getSoundTouch() {
        // The method is synchronized, so concurrent first calls still create only one instance and
        // one native handle.
        if (instance == null) {
            instance = new NativeStudio();
        }
        return instance;
    }

    private static NativeStudio instance = null;

    // Handle of the SoundTouch class instance in the native code
    private long handle;




    // Private so that the instance is only obtained through getSoundTouch()
    private NativeStudio()
    {
        // The native instance is created once, together with the only Java instance. All later
        // native calls rely on this handle.
        handle = soundTouchCreate();
    }


    @Override
    protected void finalize() throws Throwable {
        // Frees the native instance before the superclass finalizer runs, and only when this
        // object is collected.
        soundTouchDestory();
        super.finalize();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods to access the native soundtouch core class


    /** Sets tempo/speed change of the played sound, in percent.
     *
     * - value 0 = normal speed
     * - value smaller than 0 = slow down
     * - value larger than 0 = speed up
     */
    public native  void setTempoChange(float newTempo);

    /**
     * Sets pitch change in semi-tones compared to the original pitch
     */
    public native  void setPitchSemiTones(float semiTones);

    /** Flushes the last samples from the processing pipeline to the output.
     */
    public native  void soundTouchFlushLastSamples();

    //
    // Native functions that access the C++ NativeStudio class:

    public native long soundTouchCreate();
    public native void soundTouchDestory();

    public native  String soundTouchgethVersion();


    public native  void appendAudio(String currentFName, String toAppendFname, String targetFName);

    public native  void mixFiles(String currentFName, String toAppendFname, String targetFName, float byteOffset);

    public native  void addBackgroundFX(String currentFName, String toAppendFname, String targetFName);

    public native  void applySoundTouch(String currentFName, String targetFName);

    public native  void trimAudio(String currentFName, String targetFName, float startFraction, float endFraction);

    public native  int receiveSamples(byte[] targetBuffer, int bufferSize);


    public native  String stringFromJNI();

    public native  String monkeyFromJNI();

    public native  String info(String file);

    public native void shiftingPitch(byte[] pcm, int tune, int length);


}
