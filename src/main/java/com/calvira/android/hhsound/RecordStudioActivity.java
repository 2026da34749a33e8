/*
 * Edits a recorded sound through a chain of PCM files: the original is trimmed to the range bar's
 * selection, re-timed and re-pitched by native code, joined with one of twelve effect sounds, then
 * mixed with one of five backgrounds. reloadPlayer compares each setting with its last-applied
 * value and starts one AsyncTask for the earliest stage that differs. Each task marks its stage
 * done and calls reloadPlayer again, so stages run in order until nothing differs, and only then
 * does playback start or stop. currentUrl names the newest applied stage, the file that is played,
 * measured and returned by sendResult.
 */
package com.calvira.android.hhsound;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.calvira.android.hhsound.Studio.HHDecoder;
import com.calvira.android.hhsound.Studio.HHEncoder;
import com.calvira.android.hhsound.Studio.IPlayerListener;
import com.calvira.android.hhsound.Studio.SoundTouchRecorder;
import com.calvira.android.hhsound.Widgets.RangeSeekBar;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Player events, range bar moves, seek bar moves and play button taps all land in this class. The
 * range bar, the play button and the release of a seek bar end in reloadPlayer.
 */
public class RecordStudioActivity extends CalviRaBaseAppCompatActivity implements IPlayerListener,
        RangeSeekBar.OnRangeSeekBarChangeListener<Float>, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Keys of the intent extras that onCreate reads to restore an earlier edit. MAIN_AUDIO_LENGTH
     * and SOUND_EFFECT_LENGTH below are not extras: they are tags stored in threadIds.
     */
    private static final String PITCH_SELECTED = "pitchSelected";
    private static final String SPEED_SELECTED = "speedSelected";
    private static final String SOUND_SELECTED = "soundSelected";
    private static final String BACK_SELECTED = "backSelected";
    private static final String SOUND_NAME = "soundName";
    private static final String BACK_NAME = "backName";
    private static final String MIN_SELECTED = "minSelected";
    private static final String MAX_SELECTED = "maxSelected";
    private static final String MAIN_AUDIO_LENGTH = "mainAudioLength";
    private static final String SOUND_EFFECT_LENGTH = "soundEffectLength";
    /**
     * Upper limit in seconds that changeDurationText compares with the main duration. A longer
     * main part turns the time red and disables the send button. The seconds an effect adds are
     * not part of this check.
     */
    private static final float ERROR_MARGIN = 15.749999f;

    /**
     * Maps the id returned by each calculateLength call to the kind of length that was asked for.
     * onLengthCalculated uses it to decide whether to set the main duration or the effect's extra
     * seconds. Entries are appended here and never removed.
     */
    private LongSparseArray<String> threadIds = new LongSparseArray<String>();
    private ImageView slowImage,fastImage, lowImage, highImage;
    private ImageView lowImageActive, highImageActive;
    private ImageView slowImageActive, fastImageActive;
    private ImageButton playButton, restoreButton;
    private CalviRaTextView duration, audioRange, sendButton;
    private Bitmap stampBitmap, environmentBitmap;
    private Bitmap stampSelectedBitmap, environmentSelectedBitmap;
    private ImageView stampImage, environmentImage;
    private ProgressBar emptyProgressBar;
    /**
     * offset and inset are the trim start and end as fractions of the original length, from 0 to
     * 1. On a 10-second original, a 2.5 to 8 selection gives 0.25 and 0.8. speedVar holds the
     * tempo change (-50..50) and pitchVar the semitones (-12..12).
     */
    private float inset,offset, pitchVar = 0f, speedVar = 0f;
    /**
     * Values used by the last processing pass that was started. reloadPlayer compares them with
     * the current ones to find the first stage that must be redone. offset and inset never leave
     * 0..1, so a last value of -1 always counts as changed.
     */
    private float lastTempo, lastPitch, lastOffset, lastInset;
    /**
     * Display names of the chosen effect and background, returned by sendResult; null when nothing
     * is chosen.
     */
    private String selectedAudio = null, backSoundAttachSelected = null;
    private int selectedId = -1, selectedBGId = -1;
    /**
     * Durations as text in seconds with '.' decimals, written by onLengthCalculated and parsed
     * back with Float.valueOf. originalDuration is set once, from the first main length, and
     * restore and the range bar fall back to it. effectDurationValue holds the seconds an appended
     * effect adds and is null when there is no effect.
     */
    private String mainDurationValue = null;
    private String effectDurationValue = null;
    private String originalDuration = null;

    private List<ImageView> listEffectButtons, listBackgroundButtons;

    /**
     * Bare file names of each stage's PCM output, listed from last stage to first. The tasks
     * prefix getFilesDir() before using them.
     */
    private String kSoundPathSoundBackMixed = "kSoundPathSoundBackMixed.pcm";
    private String kSoundPathSoundMixed = "kSoundPathSoundMixed.pcm";
    private String kSoundPathDirac =  "kSoundPathDirac.pcm";
    private String kSoundPathTrimmed = "kSoundPathTrimmed.pcm";
    private String kSoundPathOriginal = "kSoundPathOriginal.pcm";

    /**
     * Asset names under raw/. They are indexed by soundSelected and backSoundSelected.
     */
    private String[] effectsName, bgEffectsName;

    /**
     * Chosen effect and background as indices into the name arrays, -1 for none. The last* copies
     * record what the current mix files were built with.
     */
    private int soundSelected = -1, lastSoundSelected = -1;
    private int backSoundSelected = -1, lastBackSoundSelected = -1;

    private HHEncoder hhEncoder;
    private HHDecoder hhDecoder;
    private SeekBar pitch, speed;

    /**
     * Each applied flag says whether a stage file is current, and currentUrl takes the newest true
     * one. waitingToPlay asks reloadPlayer to toggle playback once processing is done, and
     * isPlaying mirrors the player. asynctaskInProgress blocks new passes while one runs.
     * isRestore and isPlay steer the restore button, and isOldData stops the background pass from
     * auto-playing after saved settings are restored.
     */
    private boolean trimApplied = false, diracApplied = false, soundMixApplied = false, backSoundMixApplied = false,
            waitingToPlay = false, isPlaying = false, playEffect = false, asynctaskInProgress = false,
            isRestore = false, isOldData = false, isPlay = false;

    /**
     * True while a chain of passes started by a changed trim, tempo, pitch or effect is under way.
     * The background pass reads it to decide whether to play when it finishes.
     */
    private AtomicBoolean isTrim = new AtomicBoolean();

    private SoundTouchRecorder soundTouchRec;
    private RangeSeekBar<Float> rangeBar;

    /**
     * Gives the base activity no message view.
     */
    @Override
    public View setMessageView() {
        return null;
    }

    /**
     * Receives a measured length together with the id its request returned; the id's tag decides
     * which field is set. A main length of 5234 becomes "5.23", and the first such length also
     * fixes originalDuration. An effect length is the total minus the main part, so 7500 with a
     * main of "5.23" gives "2.27". The '.' separator keeps the text readable by Float.valueOf in
     * any locale, and "##.##" drops trailing zeros, so 5000 gives "5".
     */
    @Override
    public void onLengthCalculated(final long length, final long thread) {
        String type = threadIds.get(thread);
        Log.d("onLengthCalculated", "type: " + type);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat twoDForm = new DecimalFormat("##.##", otherSymbols);
        switch (type) {
            case MAIN_AUDIO_LENGTH:
                mainDurationValue = twoDForm.format(length / 1000.0);
                if (originalDuration == null) {
                    originalDuration = twoDForm.format(length / 1000.0);
                }
                break;
            case SOUND_EFFECT_LENGTH:
                // Float.valueOf throws on a null mainDurationValue, so a main length or the
                // intent's duration must already be stored.
                effectDurationValue = twoDForm.format(length / 1000.0 - Float.valueOf(mainDurationValue));
                break;
        }
        // Refreshing the text also re-checks the length limit and the send button.
        changeDurationText(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics are set up again on every resume, and each return to the foreground records
        // one screen view.
        AnalyticsHelper.initialize(this);
        UserData userData = new UserData(getApplicationContext());
        AnalyticsHelper.updateUserInformation(this, userData);
        AnalyticsHelper.trackEvent(this, EventFactory.postEffectScreenViewedEvent(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("SOUNDTOUCH", NativeStudio.getSoundTouch().monkeyFromJNI() + " " + NativeStudio.getSoundTouch().stringFromJNI());

        // The recorder both measures lengths and plays sound, and it calls back into this
        // activity. No stage is applied yet, so currentUrl() names the original recording, and the
        // returned id is tagged as a main length.
        soundTouchRec = new SoundTouchRecorder(this, this);

        if (soundTouchRec != null){
            threadIds.append(soundTouchRec.calculateLength(currentUrl()), MAIN_AUDIO_LENGTH);
        }

        // The index order must match the tags getEffectList gives the buttons and the indices
        // selectEffect assigns, because soundSelected indexes this array.
        effectsName = new String[12];
        effectsName[0] = "dings.m4a";
        effectsName[1] = "applause.m4a";
        effectsName[2] = "drums.m4a";
        effectsName[3] = "tires.m4a";
        effectsName[4] = "crickets.m4a";
        effectsName[5] = "donkey.m4a";
        effectsName[6] = "elephant.m4a";
        effectsName[7] = "guitar.m4a";
        effectsName[8] = "laugh.m4a";
        effectsName[9] = "rooster.m4a";
        effectsName[10] ="siren.m4a";
        effectsName[11] ="gunshot.m4a";

        // The order must match getBackgroundList's tags and the indices selectBGEffect assigns.
        bgEffectsName = new String[5];
        bgEffectsName[0] = "joyBg.m4a";
        bgEffectsName[1] = "birdsBg.m4a";
        bgEffectsName[2] = "melancholyBg.m4a";
        bgEffectsName[3] = "dramaBg.m4a";
        bgEffectsName[4] = "terrorBg.m4a";

        // The decoder turns effect assets into PCM files for the append and background passes, and
        // returns the name of each file it writes.
        hhDecoder = new HHDecoder(this, soundTouchRec);
        hhEncoder = new HHEncoder(this, "");

        // The layout must be set before the findViewById calls below and before setRangeData,
        // which adds the range bar to a placeholder view.
        setContentView(R.layout.activity_studio);

        restoreButton = (ImageButton) findViewById(R.id.restore);
        audioRange = (CalviRaTextView) findViewById(R.id.txtDuration);

        slowImage = (ImageView) findViewById(R.id.slow_image);
        fastImage = (ImageView) findViewById(R.id.fast_image);
        lowImage = (ImageView) findViewById(R.id.low_image);
        highImage = (ImageView) findViewById(R.id.high_image);

        pitch = (SeekBar) findViewById(R.id.studio_pitch_bar);
        speed = (SeekBar) findViewById(R.id.studio_speed_bar);
        playButton = (ImageButton) findViewById(R.id.studio_play_button);
        duration = (CalviRaTextView) findViewById(R.id.duration);

        lowImageActive = (ImageView) findViewById(R.id.low_image_active);
        highImageActive = (ImageView) findViewById(R.id.high_image_active);
        slowImageActive = (ImageView) findViewById(R.id.slow_image_active);
        fastImageActive = (ImageView) findViewById(R.id.fast_image_active);

        sendButton = (CalviRaTextView) findViewById(R.id.close_button_ok);

        emptyProgressBar = (ProgressBar) findViewById(R.id.smoothProgressBar);

        // If has some data at start
        float selectedSpeed = getIntent().getFloatExtra(SPEED_SELECTED,0.0f);
        float selectedPitch = getIntent().getFloatExtra(PITCH_SELECTED, 0.0f);

        int selectedSound = getIntent().getIntExtra(SOUND_SELECTED, -1);
        int selectedBack = getIntent().getIntExtra(BACK_SELECTED, -1);

        float selectedMin = getIntent().getFloatExtra(MIN_SELECTED, 0.0f);
        float selectedMax = getIntent().getFloatExtra(MAX_SELECTED, 0.0f);

        String selectedSoundName = getIntent().getStringExtra(SOUND_NAME);
        String selectedBackName = getIntent().getStringExtra(BACK_NAME);

        // Order matters. setRangeData creates rangeBar, which the listener line below needs, and
        // it sets the offset and inset that reloadPlayer compares.
        setRangeData(selectedMin, selectedMax);
        setSoundsData(selectedSound, selectedBack, selectedSoundName, selectedBackName);
        setPitchSpeedData(selectedSpeed, selectedPitch);

        restoreButton.setEnabled(false);

        // Listeners are attached only after the saved values are applied. Restoring progress
        // therefore fires no onProgressChanged and starts no processing.
        rangeBar.setOnRangeSeekBarChangeListener(this);
        pitch.setOnSeekBarChangeListener(this);
        speed.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        emptyProgressBar.setVisibility(View.INVISIBLE);

        // With no saved values at all, nothing is processed until the user acts. Otherwise
        // reloadPlayer starts from the first stored value that differs from its last-applied twin.
        // A saved trim leaves lastInset at its default 0, so the trim pass runs first.
        if (selectedSpeed==0.0f&&selectedPitch==0.0f&&selectedSound==-1&&selectedBack==-1&&selectedMin==0.0f
                &&selectedMax==0.0f){
            restoreButton.setEnabled(false);
        }else{
            float mainAudioLength = Float.valueOf(mainDurationValue);
            // A saved end point shorter than the full clip needs a trim pass, and saved speed,
            // pitch or sounds their own passes. isOldData keeps them from starting playback.
            if (selectedMax!=mainAudioLength) {
                asynctaskInProgress = false;
                restoreButton.setEnabled(true);

                isOldData = true;

                reloadPlayer();
            }else{
                restoreButton.setEnabled(true);
                isOldData = true;
                reloadPlayer();
            }
        }

    }

    /**
     * Shows the duration, builds the range bar over 0..length seconds, and sets offset and inset.
     * The length is the measured value if onLengthCalculated has already run, and otherwise the
     * intent's "duration" text. With a saved start of 2 and end of 8 on a 10-second clip, offset
     * is 0.2 and inset is 0.8, and lastInset stays 0, so reloadPlayer trims. Otherwise the full
     * range is set and the last* values are synced to it, so no trim pass starts.
     */
    private void setRangeData(float selectedMin, float selectedMax){
        mainDurationValue = mainDurationValue==null? getIntent().getStringExtra("duration"): mainDurationValue;
        float audioFloat = Float.valueOf(mainDurationValue);

        duration.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf"));
        duration.setText(mainDurationValue + " " +
                getString(R.string.record_studio_time));

        // Setup range bar
        audioRange.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf"));
        rangeBar = new RangeSeekBar<Float>(this);
        rangeBar.setRangeValues(0f, audioFloat);

        // A saved end of 0 means nothing was saved, and an end equal to the full length means no
        // trim. Both cases take the full-range branch.
        if (selectedMax!=0.0f&&selectedMax!=audioFloat) {
            offset = selectedMin / audioFloat;
            inset = selectedMax / audioFloat;
            audioRange.setText(String.format("%.2f", selectedMin) + " - " + String.format("%.2f", selectedMax));

            rangeBar.setSelectedMaxValue(selectedMax);
            rangeBar.setSelectedMinValue(selectedMin);
        }else{
            offset = 0.0f / audioFloat;
            inset = audioFloat / audioFloat ;

            lastOffset = offset;
            lastInset = inset;

            audioRange.setText(String.format("%.2f", selectedMin) + " - "+mainDurationValue);
        }
        // Add to layout

        LinearLayout layout = (LinearLayout)findViewById(R.id.seekbar_placeholder);
        // The bar is created in code, so it only appears once it is added to the placeholder.
        layout.addView(rangeBar);
    }

    /**
     * Picks the plain or active stamp icons from the saved indices. The selection is restored only
     * when both the saved index and its name are present. The button lists built at the end carry
     * index tags and are used later to enable, disable and reset the buttons.
     */
    private void setSoundsData(int selectedSound, int selectedBack, String selectedSoundName, String selectedBackName){
        // Sounds Stamps
        stampBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundsstamp);
        stampSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundsstampactive);
        stampImage = (ImageView) findViewById(R.id.imgEfectsSounds);

        if (selectedSound!=-1){
            stampImage.setImageBitmap(stampSelectedBitmap);
        }else{
            stampImage.setImageBitmap(stampBitmap);
        }

        //Background Stamps
        environmentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundsenvironmental);
        environmentSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundsenvironmentalactive);
        environmentImage = (ImageView) findViewById(R.id.imgBackgroundSounds);

        if (selectedBack!=-1){
            environmentImage.setImageBitmap(environmentSelectedBitmap);
        }else{
            environmentImage.setImageBitmap(environmentBitmap);
        }

        if (selectedSoundName!=null&&selectedSound!=-1) {
            selectedAudio = selectedSoundName;
            soundSelected = selectedSound;
        }

        if (selectedBackName!=null&&selectedBack!=-1) {
            backSoundAttachSelected = selectedBackName;
            backSoundSelected = selectedBack;
        }

        listEffectButtons = new ArrayList<>();
        listEffectButtons = getEffectList(selectedSound);

        listBackgroundButtons = new ArrayList<>();
        listBackgroundButtons = getBackgroundList(selectedBack);
    }

    /**
     * Maps saved values onto 0..100 progress. Speed uses -50..50, so 10 becomes 60. Pitch uses
     * -12..12, so 6 becomes 75. Zero is skipped and leaves the bar where the layout put it. The
     * bars' listener is not set yet, so the values go to the native processor here.
     */
    private void setPitchSpeedData(float selectedSpeed, float selectedPitch){
        // A saved 0 is the neutral setting and also what a missing extra reads as, so it is
        // skipped.
        if (selectedSpeed!=0){
            int min = -50;
            int max = 50;
            // The cast truncates: a saved speed of 7.3 gives progress 57, which the bar's listener
            // turns back into 7.0 if it fires later.
            int newProgress = (int) ((((selectedSpeed - min) / (max - min)) * 100) + 0);
            speed.setProgress(newProgress);
            speedVar = selectedSpeed;
        }

        if (selectedPitch!=0) {
            int min = -12;
            int max = 12;
            int newProgress = (int) ((((selectedPitch - min) / (max - min)) * 100) + 0);
            pitch.setProgress(newProgress);
            pitchVar = selectedPitch;
        }
        NativeStudio.getSoundTouch().setTempoChange(speedVar);
        NativeStudio.getSoundTouch().setPitchSemiTones(pitchVar);

        pitch.setThumbOffset(0);
        speed.setThumbOffset(0);
    }

    /**
     * Converts seconds to fractions of the original length: 2.5 to 8 on a 10-second original gives
     * 0.25 and 0.8. reloadPlayer then sees the changed fractions and starts a trim from the
     * original file. Both steps go through runOnUiThread, since reloadPlayer changes views and
     * starts AsyncTasks, which belong on the main thread.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
        // The bar spans the original sound, which every trim cuts.
        float audioFloat = Float.valueOf(originalDuration != null ? originalDuration : getIntent().getStringExtra("duration"));
        final float min = minValue;
        final float max = maxValue;
        offset = minValue / audioFloat;
        inset = maxValue / audioFloat;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioRange.setText(String.format("%.2f", min) + " - " + String.format("%.2f", max));
                reloadPlayer();
            }
        });
    }

    /**
     * Runs on every progress step, both while dragging and when code calls setProgress after the
     * listener is attached. It cross-fades the plain and active icons at each end of the bar and
     * passes the new value to the native processor. It starts no processing; that waits for
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.studio_speed_bar) {
            float alphaSlow, alphaFast;
            int min = -50;
            int max = 50;
            float minSeek = 0f;
            float maxSeek = 100f;

            //Fast Image calculation: fades in over the upper half of the bar
            float nSpeed = (minSeek + maxSeek) / (minSeek - maxSeek);
            float mSpeed = 2f / (maxSeek - minSeek);
            float yFast = mSpeed * progress + nSpeed;
            if (yFast < 0)
                yFast = 0;
            if (yFast > 1)
                yFast = 1;
            alphaFast =yFast;

            //Slow Image calculation: fades in over the lower half of the bar
            nSpeed = (minSeek + maxSeek) / (maxSeek - minSeek);
            mSpeed = 2f / (minSeek - maxSeek);
            float ySlow = mSpeed * progress + nSpeed;
            if (ySlow < 0)
                ySlow = 0;
            if (ySlow > 1)
                ySlow = 1;
            alphaSlow =ySlow;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slowImage.setAlpha(1 - alphaSlow);
                    slowImageActive.setAlpha(alphaSlow);

                    fastImage.setAlpha(1 - alphaFast);
                    fastImageActive.setAlpha(alphaFast);
                }
            });

            // Maps progress 0..100 onto -50..50: 60 gives 10 and 50 gives 0.
            speedVar = min + ((float) seekBar.getProgress() / 100) * (max - min);
            NativeStudio.getSoundTouch().setTempoChange(speedVar);
        } else if (id == R.id.studio_pitch_bar) {
            float alphaHigh, alphaLow;
            int minPitch = -12;
            int maxPitch = 12;
            float minSeek = 0f;
            float maxSeek = 100f;

            //High Image calculation: fades in over the upper half of the bar
            float nPitch = (minSeek + maxSeek) / (minSeek - maxSeek);
            float mPitch = 2f / (maxSeek - minSeek);
            float yHigh = mPitch * progress + nPitch;
            if (yHigh < 0)
                yHigh = 0;
            if (yHigh > 1)
                yHigh = 1;
            alphaHigh =yHigh;

            //Low Image calculation: fades in over the lower half of the bar
            nPitch = (minSeek + maxSeek) / (maxSeek - minSeek);
            mPitch = 2f / (minSeek - maxSeek);
            float yLow = mPitch * progress + nPitch;
            if (yLow < 0)
                yLow = 0;
            if (yLow > 1)
                yLow = 1;
            alphaLow =yLow;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lowImage.setAlpha(1 - alphaLow);
                    lowImageActive.setAlpha(alphaLow);

                    highImage.setAlpha(1 - alphaHigh);
                    highImageActive.setAlpha(alphaHigh);
                }
            });

            // Maps progress 0..100 onto -12..12 semitones: 75 gives 6, 50 gives 0, and each
            // progress step moves 0.24 semitones.
            pitchVar = minPitch + ((float) seekBar.getProgress() / 100) * (maxPitch - minPitch);
            NativeStudio.getSoundTouch().setPitchSemiTones(pitchVar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Processing starts only when the finger lifts, so one drag costs one pass. waitingToPlay is
     * cleared first so the pass does not end in playback; among the passes, only the background
     * pass sets it again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        waitingToPlay = false;
        reloadPlayer();
    }

    /**
     * Play and stop share one button, and the stop icon is shown at once. If nothing is playing,
     * reloadPlayer starts currentUrl; otherwise it stops the player and switches back to the play
     * icon. isPlay is set only when no stage has been applied yet, and the background pass reads
     * it when deciding whether to play.
     */
    @Override
    public void onClick(View v) {
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.studioplayerstopbutton));
        waitingToPlay = true;
        if(!trimApplied&&!diracApplied&&!soundMixApplied&&!backSoundMixApplied){
            isPlay = true;
        }else{
            isPlay = false;
        }
        reloadPlayer();
    }

    /**
     * Finds each of the twelve effect buttons, tags it with its index, and gives it the active or
     * plain icon depending on whether that index is the saved selection. resetEffect and
     * selectEffect compare these tags with soundSelected, so the cases must follow the effectsName
     * order and cover its length.
     */
    private List<ImageView> getEffectList(int selected) {
        ImageView effectButton;
        List<ImageView> list = new ArrayList<>();
        for (int i=0; i < effectsName.length; i++){
            switch (i){
                case 0:
                    effectButton = (ImageView) findViewById(R.id.buttonDings);
                    effectButton.setTag(0);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 1:
                    effectButton = (ImageView) findViewById(R.id.buttonClaps);
                    effectButton.setTag(1);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 2:
                    effectButton = (ImageView) findViewById(R.id.buttonDrums);
                    effectButton.setTag(2);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 3:
                    effectButton = (ImageView) findViewById(R.id.buttonTires);
                    effectButton.setTag(3);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 4:
                    effectButton = (ImageView) findViewById(R.id.buttonCrickets);
                    effectButton.setTag(4);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 5:
                    effectButton = (ImageView) findViewById(R.id.buttonDonkey);
                    effectButton.setTag(5);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 6:
                    effectButton = (ImageView) findViewById(R.id.buttonElephant);
                    effectButton.setTag(6);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 7:
                    effectButton = (ImageView) findViewById(R.id.buttonGuitar);
                    effectButton.setTag(7);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 8:
                    effectButton = (ImageView) findViewById(R.id.buttonLaugh);
                    effectButton.setTag(8);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 9:
                    effectButton = (ImageView) findViewById(R.id.buttonRooster);
                    effectButton.setTag(9);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 10:
                    effectButton = (ImageView) findViewById(R.id.buttonSiren);
                    effectButton.setTag(10);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 11:
                    effectButton = (ImageView) findViewById(R.id.buttonPistol);
                    effectButton.setTag(11);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveEffectButton(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getEffectButton(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
            }
        }
        return list;
    }

    /**
     * Works like getEffectList for the five background buttons. The tags follow the bgEffectsName
     * order and are compared with backSoundSelected.
     */
    private List<ImageView> getBackgroundList(int selected) {
        ImageView effectButton;
        List<ImageView> list = new ArrayList<>();
        for (int i=0; i < bgEffectsName.length; i++){
            switch (i){
                case 0:
                    effectButton = (ImageView) findViewById(R.id.buttonHappiness);
                    effectButton.setTag(0);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveBGEffect(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getBGEffect(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 1:
                    effectButton = (ImageView) findViewById(R.id.buttonBirds);
                    effectButton.setTag(1);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveBGEffect(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getBGEffect(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 2:
                    effectButton = (ImageView) findViewById(R.id.buttonMelancholic);
                    effectButton.setTag(2);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveBGEffect(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getBGEffect(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 3:
                    effectButton = (ImageView) findViewById(R.id.buttonMystery);
                    effectButton.setTag(3);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveBGEffect(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getBGEffect(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
                case 4:
                    effectButton = (ImageView) findViewById(R.id.buttonHorror);
                    effectButton.setTag(4);
                    if (selected == i){
                        effectButton.setImageBitmap(getActiveBGEffect(effectButton.getId()));
                    }else {
                        effectButton.setImageBitmap(getBGEffect(effectButton.getId()));
                    }
                    list.add(effectButton);
                    break;
            }
        }
        return list;
    }

    /**
     * Each change goes through runOnUiThread, which runs it at once on the main thread and queues
     * it from any other thread, so calls keep their order.
     */
    private void setEffectButtonsEnabled(final boolean enabled){
        for (final ImageView button: listEffectButtons) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(enabled);
                    }
                });
        }
    }

    /**
     * Works like setEffectButtonsEnabled for the background buttons.
     */
    private void setBGButtonsEnabled(final boolean enabled){
        for (final ImageView button: listBackgroundButtons) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setEnabled(enabled);
                }
            });
        }
    }

    /**
     * Decodes the active icon for an effect button id and scales it through resizeEffectImage. The
     * ids are the ones getEffectList looks up.
     */
    private Bitmap getActiveEffectButton(int idButton){
        Bitmap image = null;
        if (idButton == R.id.buttonDings) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssounddingsactive);
        }else if (idButton == R.id.buttonClaps) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundclapsactive);
        }else if (idButton == R.id.buttonDrums) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssounddrumsactive);
        }else if (idButton == R.id.buttonTires) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundtiresactive);
        }else if (idButton == R.id.buttonCrickets) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundcricketactive);
        }else if (idButton == R.id.buttonDonkey) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssounddonkeyactive);
        }else if (idButton == R.id.buttonElephant) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundelephantactive);
        }else if (idButton == R.id.buttonGuitar) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundguitaractive);
        }else if (idButton == R.id.buttonLaugh) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundlaughactive);
        }else if (idButton == R.id.buttonRooster) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundroosteractive);
        }else if (idButton == R.id.buttonSiren) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundsirenactive);
        }else if (idButton == R.id.buttonPistol) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundpistolactive);
        }

        return resizeEffectImage(image);
    }

    /**
     * Plain counterpart of getActiveEffectButton, used when a button is not selected or is being
     * deselected.
     */
    private Bitmap getEffectButton(int idButton){
        Bitmap image = null;
        if (idButton == R.id.buttonDings) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssounddings);
        }else if (idButton == R.id.buttonClaps) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundclaps);
        }else if (idButton == R.id.buttonDrums) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssounddrums);
        }else if (idButton == R.id.buttonTires) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundtires);
        }else if (idButton == R.id.buttonCrickets) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundcricket);
        }else if (idButton == R.id.buttonDonkey) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssounddonkey);
        }else if (idButton == R.id.buttonElephant) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundelephant);
        }else if (idButton == R.id.buttonGuitar) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundguitar);
        }else if (idButton == R.id.buttonLaugh) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundlaugh);
        }else if (idButton == R.id.buttonRooster) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundrooster);
        }else if (idButton == R.id.buttonSiren) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundsiren);
        }else if (idButton == R.id.buttonPistol) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundpistol);
        }

        return resizeEffectImage(image);
    }

    /**
     * Active icon for a background button, scaled the same way as the effect icons.
     */
    private Bitmap getActiveBGEffect(int idButton){
        Bitmap image = null;
        if (idButton == R.id.buttonHappiness) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundhappinessactive);
        }else if (idButton == R.id.buttonBirds) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundbirdsactive);
        }else if (idButton == R.id.buttonMelancholic) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundmelancholicactive);
        }else if (idButton == R.id.buttonMystery) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundmisteryactive);
        }else if (idButton == R.id.buttonHorror) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundhorroractive);
        }
        return resizeEffectImage(image);
    }

    /**
     * Plain icon for a background button, used on deselect and for unselected buttons.
     */
    private Bitmap getBGEffect(int idButton){
        Bitmap image = null;
        if (idButton == R.id.buttonHappiness) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundhappiness);
        }else if (idButton == R.id.buttonBirds) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundbirds);
        }else if (idButton == R.id.buttonMelancholic) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundmelancholic);
        }else if (idButton == R.id.buttonMystery) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundmistery);
        }else if (idButton == R.id.buttonHorror) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.studiosoundssoundhorror);
        }

        return resizeEffectImage(image);
    }

    /**
     * Scales the decoded bitmap by newWidth / widthScreen. Since newWidth is widthScreen / 4.5,
     * the screen width cancels and both factors are 1/4.5 on any display, so a 450 by 450 bitmap
     * becomes 100 by 100. The last argument turns filtering off.
     */
    private Bitmap resizeEffectImage(Bitmap image){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int widthScreen = displaymetrics.widthPixels;

        int width = image.getWidth();
        int height = image.getHeight();

        float newWidth = widthScreen / 4.5f;
        float newHeight = widthScreen / 4.5f;

        float scaleWidth = newWidth / widthScreen;
        float scaleHeight = newHeight / widthScreen;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }

    /**
     * Called when playback ends. It posts to the main thread because it changes a view, and it
     * clears both play flags so the next tap starts playback instead of stopping it.
     */
    @Override
    public void onPlayerFinish(String filename) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPlaying = false;
                waitingToPlay = false;
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.studioplayerplaybutton));
            }
        });
    }

    /**
     * Returns the bare file name of the newest applied stage, checking from last to first. With a
     * trim and an effect applied but no background, that is kSoundPathSoundMixed. The name carries
     * no directory.
     */
    protected String currentUrl(){
        if (backSoundMixApplied){
            return kSoundPathSoundBackMixed;
        }else if (soundMixApplied){
            return kSoundPathSoundMixed;
        }else if (diracApplied){
            return kSoundPathDirac;
        }else if (trimApplied){
            return kSoundPathTrimmed;
        }
        return kSoundPathOriginal;
    }

    /**
     * Locks or unlocks every editing control together. While locked, the progress bar shows and
     * the time text reads as processing. Unlocking hides the bar but leaves the text to the
     * caller; in reloadPlayer, that caller is changeDurationText(false).
     */
    public void callEnabled(boolean value){
        sendButton.setEnabled(value);
        setEffectButtonsEnabled(value);
        setBGButtonsEnabled(value);
        playButton.setEnabled(value);
        pitch.setEnabled(value);
        speed.setEnabled(value);
        rangeBar.setEnabled(value);

        if (value){
            emptyProgressBar.setVisibility(View.INVISIBLE);
        }else{
            emptyProgressBar.setVisibility(View.VISIBLE);
            changeDurationText(value? false: true);
        }
    }

    /**
     * Decides the next step by comparing current settings with the last-applied ones in processing
     * order: trim range, then tempo and pitch, then effect, then background. The first difference
     * starts that stage's task and resets the flags and last values of later stages, so they are
     * redone on the new input. With no difference, it toggles playback if asked and unlocks the
     * controls. Nothing happens while a task runs, but each finishing task re-enters here and
     * picks up changes made in the meantime.
     */
    public void reloadPlayer() {
        if(!asynctaskInProgress) {
            if (offset == lastOffset && inset == lastInset) {
                if (speedVar == lastTempo && pitchVar == lastPitch) {
                    // Tempo and pitch are unchanged. A changed effect redoes the sound mix and
                    // forgets the background mix, so a chosen background is mixed again on top of
                    // the new file.
                    if (soundSelected != lastSoundSelected) {
                        isTrim.set(true);
                        callEnabled(false);
                        restoreButton.setEnabled(false);

                        lastSoundSelected = soundSelected;

                        soundMixApplied= false;
                        backSoundMixApplied = false;
                        lastBackSoundSelected = -1;

                        AppendAudio();
                    } else if (backSoundSelected != lastBackSoundSelected) {
                        callEnabled(false);
                        restoreButton.setEnabled(false);
                        backSoundMixApplied = false;
                        AddBackgroundFX();
                    } else {
                        if (isRestore) {
                            isRestore = false;
                            restoreButton.setEnabled(false);
                        }else if (isPlay) {
                            isPlay = false;
                            restoreButton.setEnabled(true);
                        }
                        // Restore is offered whenever any stage file is in use, since restoring
                        // goes back to the original.
                        if (trimApplied || diracApplied || soundMixApplied || backSoundMixApplied) {
                            restoreButton.setEnabled(true);
                        } else {
                            restoreButton.setEnabled(false);
                        }

                        // A pending request toggles the player: it starts currentUrl if idle, and
                        // otherwise stops and resets the button icon.
                        if (waitingToPlay) {
                            if (!isPlaying) {
                                isPlaying = true;
                                soundTouchRec.startPlay(currentUrl());
                            } else {
                                isPlaying = false;
                                waitingToPlay = false;
                                playButton.setImageDrawable(getResources().getDrawable(R.drawable.studioplayerplaybutton));
                                soundTouchRec.stopPlay();
                            }
                        } else {
                            isTrim.set(false);
                        }
                        callEnabled(true);
                        changeDurationText(false);
                    }
                } else {
                    // Tempo or pitch changed, so the SoundTouch pass is redone on the trimmed or
                    // original file. The effect and background are marked unapplied (-1), so if
                    // either is chosen its pass follows; with none chosen, -1 equals -1 and they
                    // are skipped.
                    isTrim.set(true);
                    callEnabled(false);
                    restoreButton.setEnabled(false);

                    lastPitch = pitchVar;
                    lastTempo = speedVar;

                    diracApplied = false;
                    soundMixApplied = false;
                    backSoundMixApplied = false;
                    lastBackSoundSelected = -1;
                    lastSoundSelected = -1;

                    ApplyFX();
                }
            } else {
                // The trim range changed, so every later file is stale. With lastTempo at -1, a
                // neutral speedVar of 0 differs after the trim, so SoundTouchOperation runs next
                // even though the speed bar never moved.
                isTrim.set(true);
                callEnabled(false);
                restoreButton.setEnabled(false);

                lastOffset = offset;
                lastInset = inset;
                lastTempo = -1.0f;
                lastPitch = -1.0f;

                trimApplied = false;
                diracApplied = false;
                soundMixApplied = false;
                backSoundMixApplied = false;
                lastBackSoundSelected = -1;
                lastSoundSelected = -1;

                trimAudio();
            }
        }
    }

    /**
     * Shows either the processing text or the main duration, plus the effect's added seconds when
     * an effect is mixed in, as in "5.23 + 2.27". Only the main part is compared with
     * ERROR_MARGIN: "15.75" turns red and disables sending, while "15.74" does not. The work is
     * posted through runOnUiThread, so callers on any thread can use it.
     */
    public void changeDurationText(final boolean processing){
        if (processing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    duration.setText(getString(R.string.record_studio_processing));
                }
            });
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Float value = Float.valueOf(mainDurationValue);
                    boolean tooMuchSeconds;
                    if (value > ERROR_MARGIN) {
                        duration.setTextColor(getResources().getColor(R.color.studio_text_red));
                        sendButton.setEnabled(false);
                        tooMuchSeconds = true;
                    } else {
                        duration.setTextColor(getResources().getColor(R.color.studio_text));
                        sendButton.setEnabled(true);
                        tooMuchSeconds = false;
                    }
                    if (effectDurationValue == null) {
                        if (tooMuchSeconds) {
                            duration.setText(mainDurationValue + " " +
                                    getString(R.string.record_studio_time) + " " +
                                    getString(R.string.error_too_much_seconds));
                        } else {
                            duration.setText(mainDurationValue + " " +
                                    getString(R.string.record_studio_time));
                        }
                    } else {
                        if (tooMuchSeconds) {
                            duration.setText(mainDurationValue + " + " + effectDurationValue + " " +
                                    getString(R.string.record_studio_time) + " " +
                                    getString(R.string.error_too_much_seconds));
                        } else {
                            duration.setText(mainDurationValue + " + " + effectDurationValue + " " +
                                    getString(R.string.record_studio_time));
                        }
                    }
                }
            });
        }
    }

    /**
     * Each call creates a new AsyncTask, since one can execute only once. reloadPlayer is the only
     * caller of these four starters.
     */
    public void ApplyFX(){
        new SoundTouchOperation().execute();
    }

    public void trimAudio(){
        new TrimSoundOperation().execute();
    }

    public void AppendAudio(){
        new AppendSoundOperation().execute();
    }

    public void AddBackgroundFX(){
        new AddBackGroundSoundOperation().execute();
    }

    /**
     * Returns every setting to neutral and lets reloadPlayer rebuild from the original. Playback
     * stops and the time shows the processing text first. The runnable resets both bars to 50,
     * which means 0 tempo and 0 semitones; with the listeners attached, setProgress also passes
     * these zeros to the native processor. resetEffect and resetBGEffect clear both selections.
     */
    public void restoreDefaults(View v){
        isRestore = true;
        mainDurationValue = originalDuration;
        soundTouchRec.stopPlay();
        changeDurationText(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restoreButton.setEnabled(false);
            }
        });

        // Clearing these two flags leaves lastOffset and lastInset untouched. If the range was
        // already full, no trim pass runs, and with the mix flags cleared by the resets,
        // currentUrl falls back to the original file.
        trimApplied = false;
        diracApplied = false;
        isTrim.set(false);

        // When called from the main thread, runOnUiThread runs this at once, so the new values are
        // in place before reloadPlayer below reads them. From any other thread it is only queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pitch.setProgress(50);
                speed.setProgress(50);

                int min = -50;
                int max = 50;
                speedVar = min + ((float) speed.getProgress() / 100) * (max - min);
                min = -12;
                max = 12;
                pitchVar = min + ((float) pitch.getProgress() / 100) * (max - min);

                // Matching the last values to the new ones keeps reloadPlayer from starting a
                // tempo pass just for the neutral setting.
                lastTempo = speedVar;
                lastPitch = pitchVar;

                // offset 0 and inset 1 select the whole sound. If the previous range was narrower,
                // they differ from the last values and a fresh trim follows.
                offset = 0f;
                inset = 1f;

                rangeBar.setSelectedMinValue(offset);
                rangeBar.setSelectedMaxValue(Float.valueOf(originalDuration));

                audioRange.setText(String.format("%.2f", offset) + " - " + String.format("%.2f", Float.valueOf(originalDuration)));
                resetEffect();
                resetBGEffect();
            }
        });

        reloadPlayer();
    }

    /**
     * Restores the plain icon of the selected effect button, found by matching its tag to
     * soundSelected. It then clears the selection and the effect's extra seconds, so the time text
     * shows the main part only. With no selection (-1), no tag matches and only the fields are
     * cleared.
     */
    private void resetEffect(){
        for (final ImageView button: listEffectButtons){
            if (soundSelected == (int)button.getTag()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setImageBitmap(getEffectButton(button.getId()));
                        stampImage.setImageBitmap(stampBitmap);
                    }
                });
                break;
            }
        }
        selectedId = -1;
        lastSoundSelected = -1;
        soundSelected = -1;
        selectedAudio = null;
        soundMixApplied = false;
        effectDurationValue = null;
    }

    /**
     * Background counterpart of resetEffect. It leaves effectDurationValue alone.
     */
    private void resetBGEffect(){
        for (final ImageView button: listBackgroundButtons){
            if (backSoundSelected == (int)button.getTag()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setImageBitmap(getBGEffect(button.getId()));
                        environmentImage.setImageBitmap(environmentBitmap);
                    }
                });
                break;
            }
        }
        selectedBGId = -1;
        lastBackSoundSelected = -1;
        backSoundSelected = -1;
        backSoundAttachSelected = null;
        backSoundMixApplied = false;
    }

    /**
     * Tap entry point for an effect button. It passes the view on with fromCode false.
     */
    public void selectEffect(View v){
        selectEffect(v, false);
    }

    /**
     * Toggles the tapped effect: tapping the selected one removes it, and tapping another replaces
     * it. The buttons are locked at once so no second choice starts while this one is handled.
     * They are unlocked again here or by callEnabled(true) when reloadPlayer finishes.
     * synchronized keeps two calls from interleaving their field updates.
     */
    public synchronized void selectEffect(View v, boolean fromCode){

        setEffectButtonsEnabled(false);
        setBGButtonsEnabled(false);

        final ImageView button = ((ImageView) v);

        // On deselect the chain is rebuilt from the trim, since the sound mix sits on top of the
        // trimmed and tempo files. lastOffset and lastInset of -1 lie outside 0..1, so trim and
        // then tempo run again. The effect step is then skipped (-1 equals -1), and a chosen
        // background, whose last value is now -1, is mixed again.
        if (soundSelected == (int)button.getTag()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setImageBitmap(getEffectButton(button.getId()));
                    stampImage.setImageBitmap(stampBitmap);
                }
            });

            selectedId = -1;
            lastSoundSelected = -1;
            soundSelected = -1;
            selectedAudio = null;
            soundMixApplied = false;

            if(!trimApplied&&!diracApplied&&!backSoundMixApplied){
                restoreButton.setEnabled(false);
            }

            setEffectButtonsEnabled(true);
            setBGButtonsEnabled(true);

            lastOffset = -1f;
            lastInset = -1f;
            lastTempo = -1.0f;
            lastPitch = -1.0f;

            lastBackSoundSelected = -1;
            effectDurationValue = null;

            reloadPlayer();
        }else{
            // Switching effects clears the old choice first. That also sets lastSoundSelected to
            // -1, so the new index always differs.
            if(soundSelected!=-1){
                resetEffect();
                restoreButton.setEnabled(false);
            }

            int id = button.getId();
            if (id == R.id.buttonDings) {
                selectedAudio = getResources().getString(R.string.studio_fx_dings);
                soundSelected = 0;
            } else if (id == R.id.buttonClaps) {
                selectedAudio = getResources().getString(R.string.studio_fx_claps);
                soundSelected = 1;
            } else if (id == R.id.buttonDrums) {
                selectedAudio = getResources().getString(R.string.studio_fx_drums);
                soundSelected = 2;
            } else if (id == R.id.buttonTires) {
                selectedAudio = getResources().getString(R.string.studio_fx_tires);
                soundSelected = 3;
            } else if (id == R.id.buttonCrickets) {
                selectedAudio = getResources().getString(R.string.studio_fx_crickets);
                soundSelected = 4;
            } else if (id == R.id.buttonDonkey) {
                selectedAudio = getResources().getString(R.string.studio_fx_donkey);
                soundSelected = 5;
            } else if (id == R.id.buttonElephant) {
                selectedAudio = getResources().getString(R.string.studio_fx_elephant);
                soundSelected = 6;
            } else if (id == R.id.buttonGuitar) {
                selectedAudio = getResources().getString(R.string.studio_fx_guitar);
                soundSelected = 7;
            } else if (id == R.id.buttonLaugh) {
                selectedAudio = getResources().getString(R.string.studio_fx_laugh);
                soundSelected = 8;
            } else if (id == R.id.buttonRooster) {
                selectedAudio = getResources().getString(R.string.studio_fx_rooster);
                soundSelected = 9;
            } else if (id == R.id.buttonSiren) {
                selectedAudio = getResources().getString(R.string.studio_fx_siren);
                soundSelected = 10;
            } else if (id == R.id.buttonPistol) {
                selectedAudio = getResources().getString(R.string.studio_fx_pistol);
                soundSelected = 11;
            }
            AnalyticsHelper.trackEvent(this, EventFactory.soundPlayEvent(this), selectedAudio);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setImageBitmap(getActiveEffectButton(button.getId()));
                    stampImage.setImageBitmap(stampSelectedBitmap);
                }
            });

            selectedId = v.getId();
            // The append pass hands playEffect to decodeAAC, and either mixing pass clears it when
            // it finishes. soundMixApplied is cleared so currentUrl stops pointing at the old mix.
            playEffect = true;
            soundMixApplied = false;
            reloadPlayer();
        }
    }

    public void selectBGEffect(View v){
        selectBGEffect(v, false);
    }

    /**
     * Toggles the tapped background the same way selectEffect handles effects. Removing it needs
     * no reprocessing: the background is the last stage, so once backSoundMixApplied is cleared
     * and both indices are -1, reloadPlayer finds nothing to redo and currentUrl falls back to the
     * previous stage's file.
     */
    public synchronized void selectBGEffect(View v, boolean fromCode){
        setEffectButtonsEnabled(false);
        setBGButtonsEnabled(false);

        final ImageView button = ((ImageView) v);

        if (backSoundSelected == (int)button.getTag()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setImageBitmap(getBGEffect(button.getId()));
                    environmentImage.setImageBitmap(environmentBitmap);
                }
            });

            selectedBGId = -1;
            lastBackSoundSelected = -1;
            backSoundSelected = -1;
            backSoundAttachSelected = null;
            backSoundMixApplied = false;
            if(!trimApplied&&!diracApplied&&!soundMixApplied){
                restoreButton.setEnabled(false);
            }

            setEffectButtonsEnabled(true);
            setBGButtonsEnabled(true);

            reloadPlayer();
        }else{
            // Switching backgrounds clears the old choice first, so lastBackSoundSelected is -1
            // and the new choice starts a fresh mix.
            if(backSoundSelected!=-1){
                resetBGEffect();
                restoreButton.setEnabled(false);
            }

            int id = button.getId();
            if (id == R.id.buttonHappiness) {
                backSoundAttachSelected = getResources().getString(R.string.studio_bkg_happiness);
                backSoundSelected = 0;
            } else if (id == R.id.buttonBirds) {
                backSoundAttachSelected = getResources().getString(R.string.studio_bkg_birds);
                backSoundSelected = 1;
            } else if (id == R.id.buttonMelancholic) {
                backSoundAttachSelected = getResources().getString(R.string.studio_bkg_melancholic);
                backSoundSelected = 2;
            } else if (id == R.id.buttonMystery) {
                backSoundAttachSelected = getResources().getString(R.string.studio_bkg_mystery);
                backSoundSelected = 3;
            } else if (id == R.id.buttonHorror) {
                backSoundAttachSelected = getResources().getString(R.string.studio_bkg_horror);
                backSoundSelected = 4;
            }
            AnalyticsHelper.trackEvent(this, EventFactory.soundPlaybackEvent(this), backSoundAttachSelected);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setImageBitmap(getActiveBGEffect(button.getId()));
                    environmentImage.setImageBitmap(environmentSelectedBitmap);
                }
            });

            selectedBGId = v.getId();
            playEffect = true;
            // Clearing the flag keeps currentUrl off the old background mix until the new one is
            // done.
            backSoundMixApplied = false;
            reloadPlayer();
        }
    }

    /**
     * Mixes the chosen background into the newest earlier-stage file and writes
     * kSoundPathSoundBackMixed. onPreExecute runs on the thread that called execute, before the
     * work starts, so asynctaskInProgress is already set when reloadPlayer returns.
     */
    private class AddBackGroundSoundOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asynctaskInProgress = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // The input is the newest earlier stage, checked in the same order as currentUrl,
            // without the background step.
            String inName;
            String outName = kSoundPathSoundBackMixed;

            if (soundMixApplied){
                inName = kSoundPathSoundMixed;
            }else if (diracApplied){
                inName = kSoundPathDirac;
            }else if (trimApplied){
                inName = kSoundPathTrimmed;
            }else {
                inName = kSoundPathOriginal;
            }

            String path = getFilesDir().getAbsolutePath() +"/"+ inName;
            outName = getFilesDir().getAbsolutePath() +"/"+ outName;
            String fxSoundName = bgEffectsName[backSoundSelected];

            try {
                InputStream inputStream = getAssets().open("raw/" + fxSoundName);
                // The background asset is first decoded to a PCM file in the files directory, and
                // decodeAAC returns that file's name. An exception is only printed, and the task
                // returns null.
                String fxPath = getFilesDir().getAbsolutePath() +"/"+ hhDecoder.decodeAAC(inputStream, fxSoundName, false);
                NativeStudio.getSoundTouch().addBackgroundFX(path, fxPath, outName);

                return outName;

            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread. It records the mix as done, then decides on playback. After
         * restoring saved settings (isOldData), it never plays and clears that flag. After a chain
         * started by a setting change (isTrim), it plays only if isPlay was set by a tap made
         * before any stage was applied. Otherwise it plays. The reloadPlayer call at the end does
         * the actual start.
         */
        @Override
        protected void onPostExecute(String result) {
            lastBackSoundSelected = backSoundSelected;
            backSoundMixApplied= true;
            playEffect = false;

            if (isOldData){
                Log.e("Record", "isOldData true. NO PLAY");
                isOldData = false;
                waitingToPlay = false;
            }else {
                if (isTrim.get()) {
                    if(isPlay){
                        Log.e("Record", "isTrimg isPlay PLAY");
                        waitingToPlay = true;
                    }else {
                        Log.e("Record", "isTrim true. NO PLAY");
                        isTrim.set(false);
                        waitingToPlay = false;
                    }
                } else {
                    Log.e("Record", "PLAY");
                    waitingToPlay = true;
                }
            }
            asynctaskInProgress = false;

            // The mixed file is as long as its input: with an effect, the main part plus the effect.
            if (soundTouchRec != null){
                threadIds.append(soundTouchRec.calculateLength(currentUrl()), soundMixApplied ? SOUND_EFFECT_LENGTH : MAIN_AUDIO_LENGTH);
            }

            reloadPlayer();
        }
    }

    /**
     * Always cuts from the original file, never from an earlier trim, so every range is measured
     * against the full recording; offset and inset are passed as fractions. When done it marks the
     * trim applied, cancels pending playback, asks for the new main length, and returns to
     * reloadPlayer. There the tempo pass follows whenever speedVar differs from the -1 stored by
     * the trim branch.
     */
    private class TrimSoundOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asynctaskInProgress = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String outName = kSoundPathTrimmed;
            String path = getFilesDir().getAbsolutePath() +"/"+ kSoundPathOriginal;
            outName = getFilesDir().getAbsolutePath() +"/"+ outName;

            // offset and inset are read when the pass runs. A range moved during the pass differs
            // from the recorded last values, so the reloadPlayer call afterwards trims again.
            NativeStudio.getSoundTouch().trimAudio(path, outName, offset, inset);

            return outName;
        }

        @Override
        protected void onPostExecute(String result) {
            trimApplied = true;
            asynctaskInProgress = false;
            waitingToPlay = false;

            if (soundTouchRec != null){
                threadIds.append(soundTouchRec.calculateLength(currentUrl()), MAIN_AUDIO_LENGTH);
            }

            reloadPlayer();
        }
    }

    /**
     * Passes the newest of the tempo, trimmed or original file, together with the decoded effect,
     * to the native appendAudio, which writes kSoundPathSoundMixed. The length of the result is
     * requested as SOUND_EFFECT_LENGTH only when a path came back. onLengthCalculated then
     * subtracts the main part, so 7500 with a main of "5.23" shows as 2.27 extra.
     */
    private class AppendSoundOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asynctaskInProgress = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String inName;
            String outName = kSoundPathSoundMixed;

            if (diracApplied){
                inName = kSoundPathDirac;
            }else if (trimApplied){
                inName = kSoundPathTrimmed;
            }else {
                inName = kSoundPathOriginal;
            }

            String path = getFilesDir().getAbsolutePath() +"/"+ inName;
            outName = getFilesDir().getAbsolutePath() +"/"+ outName;
            String fxSoundName = effectsName[soundSelected];

            try {
                InputStream inputStream = getAssets().open("raw/" + fxSoundName);
                String fxPath = getFilesDir().getAbsolutePath() +"/"+ hhDecoder.decodeAAC(inputStream, fxSoundName, playEffect);
                NativeStudio.getSoundTouch().appendAudio(path, fxPath, outName);

                return outName;
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            soundMixApplied = true;
            playEffect = false;
            asynctaskInProgress = false;

            if (soundTouchRec != null && result!=null){
                threadIds.append(soundTouchRec.calculateLength(currentUrl()), SOUND_EFFECT_LENGTH);
            }

            reloadPlayer();
        }
    }

    /**
     * Runs the native tempo and pitch processing on the trimmed or original file and writes
     * kSoundPathDirac. No tempo or pitch is passed here. The activity hands them over only through
     * setTempoChange and setPitchSemiTones, which run when the bars move, in setPitchSpeedData,
     * and through restoreDefaults.
     */
    private class SoundTouchOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asynctaskInProgress = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String inName;
            String outName = kSoundPathDirac;

            if (trimApplied) {
                inName = kSoundPathTrimmed;
            }else{
                inName = kSoundPathOriginal;
            }
            String path = getFilesDir().getAbsolutePath() + "/" + inName;
            outName = getFilesDir().getAbsolutePath() + "/" + outName;

            NativeStudio.getSoundTouch().applySoundTouch(path, outName);

            return outName;
        }

        /**
         * Marks the stage applied, cancels pending playback, and asks for the new main length, so
         * the time text follows the processed file.
         */
        @Override
        protected void onPostExecute(String result) {
            diracApplied = true;
            asynctaskInProgress = false;
            waitingToPlay = false;

            if (soundTouchRec != null){
                threadIds.append(soundTouchRec.calculateLength(currentUrl()), MAIN_AUDIO_LENGTH);
            }

            reloadPlayer();
        }
    }

    /**
     * Stops playback before the activity goes away.
     */
    @Override
    public void onDestroy(){
        soundTouchRec.stopPlay();
        super.onDestroy();
    }

    @Override
    public void activateTwitter(boolean twitterActive) {

    }

    @Override
    public void activateFacebook(boolean facebookActive) {

    }


    /**
     * Stops playback and returns the edit to the caller: the newest stage's file name, tempo,
     * pitch, both selections with their names, and the trim in seconds. Fractions become seconds
     * again through the intent's "duration", so offset 0.2 and inset 0.8 on "10" give 2.0 and 8.0.
     * Float.valueOf throws on a missing "duration", so the intent must carry it.
     */
    public void sendResult(View v){
        soundTouchRec.stopPlay();
        float audioMin = offset*Float.valueOf(getIntent().getStringExtra("duration"));
        float audioMax = inset*Float.valueOf(getIntent().getStringExtra("duration"));
        final Intent intent = new Intent();
        intent.putExtra("audio_path", currentUrl());
        intent.putExtra("speed_selected", speedVar);
        intent.putExtra("pitch_selected", pitchVar);
        intent.putExtra("sound_selected", soundSelected);
        intent.putExtra("back_selected", backSoundSelected);
        intent.putExtra("sound_name", selectedAudio);
        intent.putExtra("back_name", backSoundAttachSelected);
        intent.putExtra("trim_offset", audioMin);
        intent.putExtra("trim_inset", audioMax);
        setResult(RESULT_OK, intent);
        finish();
    }

    static {
        // Loads the native library once, when the class is first initialized, so it is in place
        // before onCreate runs.
        System.loadLibrary("hyhy-jni");
    }

}
