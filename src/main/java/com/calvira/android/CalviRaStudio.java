/*
 * Plays a Record and builds its effects chain: a trim of the original, then a beginning sound
 * mixed in, then an ending sound appended, with each step reading the newest file the earlier
 * steps left. Native work runs in AsyncTasks. When a step finishes, its onPostExecute asks
 * CSoundTouchRecorder.calculateLength for a long key and files the step's effect under it in
 * threads. onLengthCalculated receives that key as timeStamp, looks the effect up, and starts the
 * next step or reports the finish. init must run before any other call, and end detaches the
 * context and cancels the tracked tasks.
 */
package com.calvira.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LongSparseArray;

import com.crashlytics.android.Crashlytics;
import com.calvira.android.Interfaces.CIPlayerListener;
import com.calvira.android.Interfaces.CalviRaStudioCommunicationInterface;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.hhsound.NativeStudio;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CalviRaStudio implements CIPlayerListener {
    /**
     * Passed as true by user-started sound adds and negated by the re-applies in
     * onLengthCalculated. It reaches decodeAAC as its third argument for both beginning and ending
     * sounds.
     */
    private static final boolean IS_PLAYING_BEGINNING_SOUND = true;
    private static CalviRaStudio instance;
    /**
     * Holds weak references, so a finished task may be collected while end can still cancel any
     * task that remains reachable.
     */
    private ArrayList<WeakReference<AsyncTask>> tasks = new ArrayList<>();
    /**
     * Maps each long returned by calculateLength to the Record.Effect of the step that just ended;
     * onLengthCalculated reads it back.
     */
    private LongSparseArray<Object> threads = new LongSparseArray<>();
    private CSoundTouchRecorder soundTouchRecorder;
    /**
     * Set by playRecord. Cleared by playRecord, by resetRecord, or when onPlayerFinish reports the
     * end.
     */
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    private WeakReference<Context> context;
    private CalviRaStudioCommunicationInterface communicationInterface;
    private CHHDecoder hhDecoder;

    //beginning sounds
    private List<HashMap<String, String>> beginningSounds = new ArrayList<>();

    //ending sounds
    private String[] endingSoundNames;

    /**
     * Fills eight beginning sounds and ten ending sounds. A soundId is an index into these, so
     * their order fixes what each id selects.
     */
    private CalviRaStudio(){
        HashMap<String, String>  sound;
        //Bang
        sound = new HashMap<>();
        sound.put("fileName","Bang.mp3");
        sound.put("offset","3.0f");
        beginningSounds.add(sound);
        //Diamonds
        sound = new HashMap<>();
        sound.put("fileName","Diamonds.mp3");
        sound.put("offset","4.0f");
        beginningSounds.add(sound);
        //Disturbia
        sound = new HashMap<>();
        sound.put("fileName","Disturbia.mp3");
        sound.put("offset","3.6f");
        beginningSounds.add(sound);
        //Evolution
        sound = new HashMap<>();
        sound.put("fileName","Evolution.mp3");
        sound.put("offset","3.5f");
        beginningSounds.add(sound);
        //Fireworks
        sound = new HashMap<>();
        sound.put("fileName","Fireworks.mp3");
        sound.put("offset","6.0f");
        beginningSounds.add(sound);
        //Runaway
        sound = new HashMap<>();
        sound.put("fileName","Runaway.mp3");
        sound.put("offset","3.0f");
        beginningSounds.add(sound);
        //Space
        sound = new HashMap<>();
        sound.put("fileName","Space.mp3");
        sound.put("offset","4.0f");
        beginningSounds.add(sound);
        //Trouble
        sound = new HashMap<>();
        sound.put("fileName","Trouble.mp3");
        sound.put("offset","3.0f");
        beginningSounds.add(sound);

        //ending sounds
        endingSoundNames = new String[10];
        int i = 0;
        endingSoundNames[i++] = "Antidote.mp3";
        endingSoundNames[i++] = "Blood.mp3";
        endingSoundNames[i++] = "Breath.mp3";
        endingSoundNames[i++] = "Delirious.mp3";
        endingSoundNames[i++] = "Eyes.mp3";
        endingSoundNames[i++] = "Insane.mp3";
        endingSoundNames[i++] = "Neon.mp3";
        endingSoundNames[i++] = "Night.mp3";
        endingSoundNames[i++] = "Push.mp3";
        endingSoundNames[i++] = "Time.mp3";

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<HashMap<String, String>> getBeginningSounds() {
        return this.beginningSounds;
    }

    public String[] getEndingSoundNames() {
        return this.endingSoundNames;
    }

    public synchronized static CalviRaStudio getInstance() {
        if (instance == null)
            instance = new CalviRaStudio();
        return instance;
    }

    /**
     * Registers this object as the player's CIPlayerListener, and the decoder shares that same
     * player.
     */
    public void init(Context context, CalviRaStudioCommunicationInterface communicationInterface) {
        this.soundTouchRecorder = new CSoundTouchRecorder(context, this);
        this.hhDecoder =  new CHHDecoder(context,this.soundTouchRecorder);

        this.communicationInterface = communicationInterface;
        this.context = new WeakReference<>(context);
    }

    /**
     * The context is nulled first so that onLengthCalculated stops the chain. cancel(true) allows
     * a running doInBackground to be interrupted.
     */
    public void end() {
        this.context = null;
        soundTouchRecorder.stopPlay();
        for (WeakReference<AsyncTask> task : tasks) {
            if (task.get() != null)
                task.get().cancel(true);
        }
    }

    /**
     * Toggles: a call while idle starts playback and reports onStartPlaying; a call while playing
     * stops it and reports onFinishPlaying.
     */
    public void playRecord(Record record){
        if (isPlaying.compareAndSet(false, true)){
            communicationInterface.onStartPlaying();
            soundTouchRecorder.startPlay(record, null);
        } else {
            isPlaying.compareAndSet(true, false);
            soundTouchRecorder.stopPlay();
            communicationInterface.onFinishPlaying();
        }
    }

    /**
     * Stores the cut points as fractions of the original duration. With duration 10, inset 2 and
     * outset 8, offset is 0.2 and inz 0.8, which go to setOffset and setInset.
     */
    public void trimRecord(Record record, float inset, float outset){
        float duration = (float) record.getOriginalDuration();
        float offset = inset / duration;
        float inz = outset / duration;
        // Exact float comparison: identical fractions skip the native trim and report done at
        // once.
        if (record.getOffset() == offset && record.getInset() == inz){
            communicationInterface.onFinishTrimming(record);
        } else {
            record.setOffset(offset);
            record.setInset(inz);
            if (this.tasks == null)
                this.tasks = new ArrayList<>();
            // Re-trims from ORIGINAL. When it ends, onLengthCalculated re-applies any beginning or
            // ending sound onto the new trim.
            this.tasks.add(new WeakReference<AsyncTask>(new TrimRecord().execute(record,this.context.get())));
        }
    }

    public void addBeginningSound(Record record, int soundId){
        // Choosing the sound already set removes it: the id becomes -1, the effect is switched
        // off, and the chain resumes as if the beginning-sound step had just ended. Any ending
        // sound is then rebuilt from the trim or the original.
        if (record.getBeginningSound() != soundId){
            // soundId indexes beginningSounds, 0 to 7; the entry's file name is stored on the
            // record.
            record.setBeginningSound(soundId, this.beginningSounds.get(soundId).get("fileName"));
            this.tasks.add(new WeakReference<AsyncTask>( new AddBeginningSound().execute(record, this.context.get(), IS_PLAYING_BEGINNING_SOUND)));
        } else {
            record.setBeginningSound(-1, "");
            record.updateEffect(Record.Effect.BEGINNING_SOUND,false);
            if (soundTouchRecorder != null)
                threads.append(soundTouchRecorder.calculateLength(record), Record.Effect.BEGINNING_SOUND);
        }

    }

    /**
     * Uses the same toggle as addBeginningSound. Removal resumes the chain at ENDING_SOUND, which
     * only reports onFinishAddingEndingSound.
     */
    public void addEndingSound(Record record, int soundId){
        if (record.getEndingSound() != soundId){
            // soundId indexes endingSoundNames, 0 to 9.
            record.setEndingSound(soundId,this.endingSoundNames[soundId]);
            this.tasks.add(new WeakReference<AsyncTask>(new AddEndingSound().execute(record, this.context.get(),IS_PLAYING_BEGINNING_SOUND)));
        } else {
            record.setEndingSound(-1,"");
            record.updateEffect(Record.Effect.ENDING_SOUND,false);
            if (soundTouchRecorder != null)
                threads.append(soundTouchRecorder.calculateLength(record), Record.Effect.ENDING_SOUND);
        }
    }

    /**
     * Stops playback only if it was running, then calls resetComponents and returns the same
     * record object.
     */
    public Record resetRecord(Record record){
        if (isPlaying.compareAndSet(true, false))
            soundTouchRecorder.stopPlay();
        record.resetComponents();
        return record;
    }

    @Override
    public void onPlayerFinish(String fileName) {
        // compareAndSet leaves the flag false if playRecord already stopped playback.
        isPlaying.compareAndSet(true, false);
        communicationInterface.onFinishPlaying();
    }

    @Override
    public void onLengthCalculated(Record record, long timeStamp) {
        // After end() the chain stops: its context is gone.
        if (null == threads || null == context)
            return;
        // Continues the chain. After TRIM it re-applies the beginning sound, or else the ending
        // sound; after BEGINNING_SOUND it re-applies the ending sound. Each re-apply passes false
        // for the playing flag. When nothing follows, the stage that ran last is reported finished.
        switch ((Record.Effect) threads.get(timeStamp)){
            case TRIM:
                if (record.hasEffect(Record.Effect.BEGINNING_SOUND))
                    this.tasks.add(new WeakReference<AsyncTask>( new AddBeginningSound().execute(record, this.context.get(), !IS_PLAYING_BEGINNING_SOUND)));
                else if (record.hasEffect(Record.Effect.ENDING_SOUND))
                    this.tasks.add(new WeakReference<AsyncTask>( new AddEndingSound().execute(record,this.context.get(), !IS_PLAYING_BEGINNING_SOUND)));
                else if (communicationInterface != null) {
                    communicationInterface.onFinishTrimming(record);
                }

                break;
            case BEGINNING_SOUND:
                if (record.hasEffect(Record.Effect.ENDING_SOUND))
                    this.tasks.add(new WeakReference<AsyncTask>( new AddEndingSound().execute(record, this.context.get(), !IS_PLAYING_BEGINNING_SOUND)));
                else if (communicationInterface != null) {
                    communicationInterface.onFinishAddingBeginningSound(record);
                }
                break;
            case ENDING_SOUND:
                if (communicationInterface != null)
                    communicationInterface.onFinishAddingEndingSound(record);
                break;
        }
    }

    /**
     * Cuts ORIGINAL into the TRIM file using the fractions stored by trimRecord. onPostExecute
     * runs on the main thread, marks TRIM applied and files the TRIM key, which drives the rest of
     * the chain.
     */
    private class TrimRecord extends AsyncTask<Object, Void, Record> {

        @Override
        protected Record doInBackground(Object... params) {
            Record record = (Record) params[0];
            String inFilePath = record.getPathByEffect(Record.Effect.ORIGINAL, (Context) params[1]);
            String outFilePath = record.getPathByEffect(Record.Effect.TRIM, (Context) params[1]);
            NativeStudio.getSoundTouch().trimAudio(inFilePath, outFilePath, record.getOffset(), record.getInset());
            return record;
        }

        @Override
        protected void onPostExecute(Record record) {
            record.updateEffect(Record.Effect.TRIM, true);
            if (soundTouchRecorder != null)
                threads.put(soundTouchRecorder.calculateLength(record), Record.Effect.TRIM);
        }
    }

    /**
     * Mixes the chosen beginning sound over the trimmed audio if a trim exists, otherwise over the
     * original, and writes the BEGINNING_SOUND file.
     */
    private class AddBeginningSound extends AsyncTask<Object, Void, Record> {
        @Override
        protected Record doInBackground(Object... params) {
            Record record = (Record) params[0];
            Context context = (Context) params[1];
            boolean isPlayingBeginningSound = (Boolean) params[2];
            String outFilePath = record.getPathByEffect(Record.Effect.BEGINNING_SOUND, context);
            String inFilePath;
            String fileName;
            if (record.hasEffect(Record.Effect.TRIM))
                inFilePath = record.getPathByEffect(Record.Effect.TRIM, context);
            else
                inFilePath = record.getPathByEffect(Record.Effect.ORIGINAL, context);
            // A failure to read, decode or mix is only printed. The record is still returned, and
            // onPostExecute marks the effect applied either way.
            try {

                fileName = beginningSounds.get(record.getBeginningSound()).get("fileName");
                // Float.parseFloat accepts the f suffix of the sound's offset in seconds, converted
                // to a byte position for the mix.
                float offset = soundTouchRecorder.secondsToBytes(Float.parseFloat(beginningSounds.get(record.getBeginningSound()).get("offset")));
                Log.d("AddBeginningSound","seconds: "+beginningSounds.get(record.getBeginningSound()).get("offset"));
                Log.d("AddBeginningSound","offset: "+offset);

                try {
                    // Reads the asset from raw/ in the app assets; decodeAAC returns a name that
                    // is resolved under the app's files directory.
                    InputStream inPutStream = context.getAssets().open("raw/"+ fileName );
                    String file = hhDecoder.decodeAAC(inPutStream, fileName, isPlayingBeginningSound);
                    String fxFilePath = context.getFilesDir().getAbsolutePath() + "/" + file;
                    NativeStudio.getSoundTouch().mixFiles(fxFilePath, inFilePath, outFilePath, offset);
                } catch (IOException | RuntimeException  e) {
                    e.printStackTrace();
                }

            } catch (ArrayIndexOutOfBoundsException e){
                // Logs the failing beginning-sound index to Crashlytics.
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, "CalviRaStudio", "ArrayIndexOutOfBoundsException BeginningSound -> " + record.getBeginningSound());
            }
            return record;
        }

        @Override
        protected void onPostExecute(Record record) {
            // Files a BEGINNING_SOUND key, so onLengthCalculated then appends any ending sound or
            // reports the finish.
            record.updateEffect(Record.Effect.BEGINNING_SOUND, true);
            if (soundTouchRecorder != null)
                threads.append(soundTouchRecorder.calculateLength(record), Record.Effect.BEGINNING_SOUND);
        }
    }

    /**
     * Appends the ending sound after the newest stage: the beginning-sound mix, otherwise the
     * trim, otherwise the original. Because it reads the earlier stages' files, every change to
     * them is followed by a rebuild of this one, which onLengthCalculated starts.
     */
    private class AddEndingSound extends AsyncTask<Object, Void, Record> {
        @Override
        protected Record doInBackground(Object... params) {
            Record record = (Record) params[0];
            Context context = (Context) params[1];
            boolean isPlayingBeginningSound = (Boolean) params[2];
            String outFilePath = record.getPathByEffect(Record.Effect.ENDING_SOUND, context);
            String inFilePath;
            if (record.hasEffect(Record.Effect.BEGINNING_SOUND))
                inFilePath = record.getPathByEffect(Record.Effect.BEGINNING_SOUND, context);
            else if (record.hasEffect(Record.Effect.TRIM))
                inFilePath = record.getPathByEffect(Record.Effect.TRIM, context);
            else
                inFilePath = record.getPathByEffect(Record.Effect.ORIGINAL, context);
            // Read, decode or append failures are only printed, and onPostExecute still marks
            // ENDING_SOUND applied.
            try {

                String fileName = endingSoundNames[record.getEndingSound()];
                InputStream inPutStream = context.getAssets().open("raw/"+ fileName);
                String file = hhDecoder.decodeAAC(inPutStream,fileName, isPlayingBeginningSound);
                String fxFilePath = context.getFilesDir().getAbsolutePath() + "/"+file;
                NativeStudio.getSoundTouch().appendAudio(inFilePath, fxFilePath, outFilePath);

            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            return record;
        }

        @Override
        protected void onPostExecute(Record record) {
            // The ENDING_SOUND key ends the chain in onLengthCalculated with
            // onFinishAddingEndingSound.
            record.updateEffect(Record.Effect.ENDING_SOUND, true);
            if (soundTouchRecorder != null)
                threads.append(soundTouchRecorder.calculateLength(record), Record.Effect.ENDING_SOUND);
        }
    }

}
