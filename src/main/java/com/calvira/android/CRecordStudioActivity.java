/*
 * Runs the editing screen for one Record, which arrives in the launching intent under "Record". A
 * range seek bar trims it, two rows of image buttons pick one beginning sound and one ending
 * sound, and restoreDefaults clears the effects. Each edit disables the controls, shows the
 * progress bar and passes the record to the CalviRaStudio singleton. The matching onFinish
 * callback then swaps in the record it receives and turns the controls, duration label and restore
 * button back on through runOnUiThread. Each button's tag is a sound index that is sent to the
 * studio and compared with the record's selected sound, where -1 means none. sendResult returns
 * the current record under the same key.
 */
package com.calvira.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calvira.android.Interfaces.CalviRaStudioCommunicationInterface;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.calvira.android.hhsound.NativeStudio;
import com.calvira.android.hhsound.Widgets.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Studio screen for one Record: trims it with a range seek bar and adds a beginning and an ending
 * sound. The work runs in CalviRaStudio, which reports back through the
 * CalviRaStudioCommunicationInterface callbacks. Each callback hands over the processed record,
 * which replaces the field.
 */
public class CRecordStudioActivity extends CalviRaBaseAppCompatActivity implements RangeSeekBar.OnRangeSeekBarChangeListener<Float>,
        View.OnClickListener, CalviRaStudioCommunicationInterface {
    // labels
    private CalviRaTextView duration;
    // buttons panel
    private ImageButton restoreButton;
    
    /**
     * Its image switches between the play and stop drawables in onStartPlaying and
     * onFinishPlaying.
     */
    private ImageButton playButton;
    
    /**
     * Disabled together with the other controls while the studio is processing, so the record
     * cannot be sent back halfway through an edit.
     */
    private CalviRaTextView sendButton;
    // seekbar
    private RangeSeekBar<Float> rangeBar;
    
    /**
     * Filled by getBeginningSoundList, one view per studio beginning sound up to eight. Each
     * view's tag is its index, which is what resetEffect and selectEffect match against
     * record.getBeginningSound().
     */
    private List<ImageView> beginningSoundButtons;
    
    /**
     * Filled by getEndingSoundList, up to ten views tagged 0 to 9. resetBGEffect and
     * selectBGEffect match these tags against record.getEndingSound().
     */
    private List<ImageView> endingSoundButtons;
    // model
    private Record record;

    /**
     * Shared singleton that is set up in onCreate with this activity as both context and callback
     * target. It is ended in onDestroy and in sendResult.
     */
    private CalviRaStudio studio;

    /**
     * Made visible while an edit is in progress and hidden again when a finish callback arrives.
     */
    private ProgressBar emptyProgressBar;

    private static final float ERROR_MARGIN = 15.749999f;

    private String effectDurationValue = null;

    static {
        // Loaded once, when the class initializes, so the native library is in place before
        // onCreate calls into NativeStudio.
        System.loadLibrary("hyhy-jni");
    }

    @Override
    public void onResume() {
        // Each resume re-initializes analytics and refreshes the user details before the
        // screen-viewed event is tracked, so the event carries current user information.
        super.onResume();
        AnalyticsHelper.initialize(this);

        UserData user = new UserData(this.getApplicationContext());
        AnalyticsHelper.updateUserInformation(this, user);
        AnalyticsHelper.trackEvent(this, EventFactory.postEffectScreenViewedEvent(this));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run before anything else touches the studio, because it registers this
        // activity to receive the playback and processing callbacks.
        studio = CalviRaStudio.getInstance();
        studio.init(this, this);
        final Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a parcelable Record under "Record". Without
        // them, getExtras returns null and this line throws.
        record = (Record) extras.getParcelable("Record");

        // Debug log only; it calls into the native sound library but its result is not used.
        Log.d("SOUNDTOUCH", NativeStudio.getSoundTouch().monkeyFromJNI() + " " + NativeStudio.getSoundTouch().stringFromJNI());

        setContentView(R.layout.activity_cstudio);

        restoreButton = (ImageButton) findViewById(R.id.restore);
        playButton = (ImageButton) findViewById(R.id.studio_play_button);

        duration = (CalviRaTextView) findViewById(R.id.duration);
        sendButton = (CalviRaTextView) findViewById(R.id.close_button_ok);

        emptyProgressBar = (ProgressBar) findViewById(R.id.smoothProgressBar);
        // Has to run before the listener lines below, because it creates rangeBar and both sound
        // button lists. Until then those fields are null, and so are the views that enableViews
        // touches.
        setViewsFromRecord();

        // listeners
        rangeBar.setOnRangeSeekBarChangeListener(this);
        playButton.setOnClickListener(this);

        // The progress bar stays hidden until the first edit starts.
        emptyProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the record's current effects and applies them to the views. Range values stay 0 when
     * there is no TRIM effect, and sound indices stay -1 when the sound effect is absent, so no
     * button tag matches and every button shows its inactive image.
     */
    private void setViewsFromRecord() {
        // RANGE SEEKBAR settings
        float minRange = 0.0f;
        if (record.hasEffect(Record.Effect.TRIM)) {
            minRange = record.getOffset();
        }

        float maxRange = 0.0f;
        if (record.hasEffect(Record.Effect.TRIM)) {
            maxRange = record.getInset();
        }

        // SOUND EFFECTS settings
        int beginningSound = -1;
        if (record.hasEffect(Record.Effect.BEGINNING_SOUND)) {
            beginningSound = record.getBeginningSound();
        }

        int endingSound = -1;
        if (record.hasEffect(Record.Effect.ENDING_SOUND)) {
            endingSound = record.getEndingSound();
        }

        setRangeData(minRange, maxRange);
        setSoundsData(beginningSound, endingSound);
        updateResetButton();
    }


    /**
     * The restore button is enabled exactly when the record has at least one of the three effects,
     * so a record with no effects cannot be reset.
     */
    private void updateResetButton() {
        if (record.hasEffect(Record.Effect.TRIM)
                || record.hasEffect(Record.Effect.BEGINNING_SOUND)
                || record.hasEffect(Record.Effect.ENDING_SOUND)) {
            restoreButton.setEnabled(true);
        } else {
            restoreButton.setEnabled(false);
        }
    }

    /**
     * The bar always spans 0 to the record's original duration, whatever trim is already applied.
     * The stored offset and inset are multiplied by that duration to place the thumbs. For
     * example, a 20-unit record with offset 0.25 and inset 0.75 starts with its thumbs at 5 and
     * 15. Without TRIM the bar keeps its default selection.
     */
    private void setRangeData(float minRange, float maxRange) {
        // set range data
        final float defaultMinRange = 0.0f;
        // set min/max with original audio length
        final float defaultMaxRange = (float) record.getOriginalDuration();

        // Builds a new Typeface from the bundled asset font on each call, then shows the current
        // duration followed by the time label.
        duration.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf"));

        final String durationText = record.getCurrentDurationText();
        duration.setText(durationText + " " + getString(R.string.record_studio_time));

        // set range seekbar
        rangeBar = new RangeSeekBar<Float>(this);
        rangeBar.setRangeValues(defaultMinRange, defaultMaxRange);

        if (record.hasEffect(Record.Effect.TRIM)) {
            rangeBar.setSelectedMinValue((float) record.getOriginalDuration() * minRange);
            rangeBar.setSelectedMaxValue((float) record.getOriginalDuration() * maxRange);
        }

        final LinearLayout layout = (LinearLayout) findViewById(R.id.seekbar_placeholder);
        layout.addView(rangeBar);

    }

    /**
     * Each list is replaced by the result of its builder, which also sets each button's tag and
     * its active or inactive image from the given index.
     */
    private void setSoundsData(int beginningSound, int endingSound) {
        // set effects data
        beginningSoundButtons = new ArrayList<>();
        beginningSoundButtons = getBeginningSoundList(beginningSound);

        endingSoundButtons = new ArrayList<>();
        endingSoundButtons = getEndingSoundList(endingSound);
    }

    /**
     * Fires with absolute values on the 0 to original-duration scale, not fractions. The controls
     * are locked and the restore button is enabled before the trim starts. The trimmed record
     * arrives in onFinishTrimming, which unlocks the controls.
     */
    @Override
    public void onRangeSeekBarValuesChanged(final RangeSeekBar<?> bar,
                                            final Float minValue, final Float maxValue) {
        enableViews(false);
        showProgressBar(true);
        changeDurationText(true);
        restoreButton.setEnabled(true);
        // start processing
        studio.trimRecord(record, minValue, maxValue);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.studio_play_button:
                studio.playRecord(record);
                break;
            default:
                break;
        }
    }

    /**
     * Loops once for each entry in the studio's beginning sound list, but only indices 0 to 7 map
     * to a layout view. With ten studio sounds, indices 8 and 9 hit the default branch and the
     * list holds eight buttons. The view whose index equals selectedButton gets the active image,
     * and -1 marks none.
     */
    private List<ImageView> getBeginningSoundList(final int selectedButton) {
        final List<ImageView> buttonList = new ArrayList<>();
        for (int i = 0; i < studio.getBeginningSounds().size(); i++) {
            // Each case finds a fixed view, stores its index as the tag and picks its image by
            // view id, because the bitmap helpers take the view id, not the tag.
            switch (i) {
                case 0:
                    // Bang
                    final ImageView bang = (ImageView) findViewById(R.id.buttonBang);
                    bang.setTag(0);
                    if (selectedButton == i) {
                        bang.setImageBitmap(getActiveBeginningSound(bang.getId()));
                    } else {
                        bang.setImageBitmap(getBeginningSound(bang.getId()));
                    }
                    buttonList.add(bang);
                    break;
                case 1:
                    // Diamond
                    final ImageView diamond = (ImageView) findViewById(R.id.buttonDiamond);
                    diamond.setTag(1);
                    if (selectedButton == i) {
                        diamond.setImageBitmap(getActiveBeginningSound(diamond.getId()));
                    } else {
                        diamond.setImageBitmap(getBeginningSound(diamond.getId()));
                    }
                    buttonList.add(diamond);
                    break;
                case 2:
                    final ImageView disturbia = (ImageView) findViewById(R.id.buttonDisturbia);
                    disturbia.setTag(2);
                    if (selectedButton == i) {
                        disturbia.setImageBitmap(getActiveBeginningSound(disturbia.getId()));
                    } else {
                        disturbia.setImageBitmap(getBeginningSound(disturbia.getId()));
                    }
                    buttonList.add(disturbia);
                    break;
                case 3:
                    // Evolution
                    final ImageView evolution = (ImageView) findViewById(R.id.buttonEvolution);
                    evolution.setTag(3);
                    if (selectedButton == i) {
                        evolution.setImageBitmap(getActiveBeginningSound(evolution.getId()));
                    } else {
                        evolution.setImageBitmap(getBeginningSound(evolution.getId()));
                    }
                    buttonList.add(evolution);
                    break;
                case 4:
                    final ImageView fireworks = (ImageView) findViewById(R.id.buttonFireworks);
                    fireworks.setTag(4);
                    if (selectedButton == i) {
                        fireworks.setImageBitmap(getActiveBeginningSound(fireworks.getId()));
                    } else {
                        fireworks.setImageBitmap(getBeginningSound(fireworks.getId()));
                    }
                    buttonList.add(fireworks);
                    break;
                case 5:
                    final ImageView runaway = (ImageView) findViewById(R.id.buttonRunaway);
                    runaway.setTag(5);
                    if (selectedButton == i) {
                        runaway.setImageBitmap(getActiveBeginningSound(runaway.getId()));
                    } else {
                        runaway.setImageBitmap(getBeginningSound(runaway.getId()));
                    }
                    buttonList.add(runaway);
                    break;
                case 6:
                    final ImageView space = (ImageView) findViewById(R.id.buttonSpace);
                    space.setTag(6);
                    if (selectedButton == i) {
                        space.setImageBitmap(getActiveBeginningSound(space.getId()));

                    } else {
                        space.setImageBitmap(getBeginningSound(space.getId()));
                    }
                    buttonList.add(space);
                    break;
                case 7:
                    final ImageView trouble = (ImageView) findViewById(R.id.buttonTrouble);
                    trouble.setTag(7);
                    if (selectedButton == i) {
                        trouble.setImageBitmap(getActiveBeginningSound(trouble.getId()));
                    } else {
                        trouble.setImageBitmap(getBeginningSound(trouble.getId()));
                    }
                    buttonList.add(trouble);
                    break;
                default:
                    break;
            }
        }
        return buttonList;
    }

    /**
     * Same pattern as getBeginningSoundList, bounded by the length of the studio's ending sound
     * name array. Cases 0 to 9 cover ten views, and any index past 9 is skipped.
     */
    private List<ImageView> getEndingSoundList(int selectedButton) {
        final List<ImageView> buttonList = new ArrayList<>();
        // If the studio reports fewer names than ten, the later views are never tagged.
        // resetBGEffect and selectBGEffect then leave them out of the list.
        for (int i = 0; i < studio.getEndingSoundNames().length; i++) {
            switch (i) {
                case 0:
                    final ImageView antidote = (ImageView) findViewById(R.id.buttonAntidote);
                    antidote.setTag(0);
                    if (selectedButton == i) {
                        antidote.setImageBitmap(getActiveEndingSound(antidote.getId()));
                    } else {
                        antidote.setImageBitmap(getEndingSound(antidote.getId()));
                    }
                    buttonList.add(antidote);
                    break;
                case 1:
                    final ImageView blood = (ImageView) findViewById(R.id.buttonBlood);
                    blood.setTag(1);
                    if (selectedButton == i) {
                        blood.setImageBitmap(getActiveEndingSound(blood.getId()));
                    } else {
                        blood.setImageBitmap(getEndingSound(blood.getId()));
                    }
                    buttonList.add(blood);
                    break;
                case 2:
                    final ImageView breath = (ImageView) findViewById(R.id.buttonBreath);
                    breath.setTag(2);
                    if (selectedButton == i) {
                        breath.setImageBitmap(getActiveEndingSound(breath.getId()));
                    } else {
                        breath.setImageBitmap(getEndingSound(breath.getId()));
                    }
                    buttonList.add(breath);
                    break;
                case 3:
                    final ImageView delirious = (ImageView) findViewById(R.id.buttonDelirious);
                    delirious.setTag(3);
                    if (selectedButton == i) {
                        delirious.setImageBitmap(getActiveEndingSound(delirious.getId()));
                    } else {
                        delirious.setImageBitmap(getEndingSound(delirious.getId()));
                    }
                    buttonList.add(delirious);
                    break;
                case 4:
                    final ImageView eyes = (ImageView) findViewById(R.id.buttonEyes);
                    eyes.setTag(4);
                    if (selectedButton == i) {
                        eyes.setImageBitmap(getActiveEndingSound(eyes.getId()));
                    } else {
                        eyes.setImageBitmap(getEndingSound(eyes.getId()));
                    }
                    buttonList.add(eyes);
                    break;
                case 5:
                    final ImageView insane = (ImageView) findViewById(R.id.buttonInsane);
                    insane.setTag(5);
                    if (selectedButton == i) {
                        insane.setImageBitmap(getActiveEndingSound(insane.getId()));
                    } else {
                        insane.setImageBitmap(getEndingSound(insane.getId()));
                    }
                    buttonList.add(insane);
                    break;
                case 6:
                    final ImageView neon = (ImageView) findViewById(R.id.buttonNeon);
                    neon.setTag(6);
                    if (selectedButton == i) {
                        neon.setImageBitmap(getActiveEndingSound(neon.getId()));

                    } else {
                        neon.setImageBitmap(getEndingSound(neon.getId()));
                    }
                    buttonList.add(neon);
                    break;
                case 7:
                    final ImageView night = (ImageView) findViewById(R.id.buttonNight);
                    night.setTag(7);
                    if (selectedButton == i) {
                        night.setImageBitmap(getActiveEndingSound(night.getId()));
                    } else {
                        night.setImageBitmap(getEndingSound(night.getId()));
                    }
                    buttonList.add(night);
                    break;
                case 8:
                    final ImageView push = (ImageView) findViewById(R.id.buttonPush);
                    push.setTag(8);
                    if (selectedButton == i) {
                        push.setImageBitmap(getActiveEndingSound(push.getId()));
                    } else {
                        push.setImageBitmap(getEndingSound(push.getId()));
                    }
                    buttonList.add(push);
                    break;
                case 9:
                    final ImageView time = (ImageView) findViewById(R.id.buttonTime);
                    time.setTag(9);
                    if (selectedButton == i) {
                        time.setImageBitmap(getActiveEndingSound(time.getId()));
                    } else {
                        time.setImageBitmap(getEndingSound(time.getId()));
                    }
                    buttonList.add(time);
                    break;
                default:
                    break;
            }

        }
        return buttonList;

    }

    /**
     * enable is the enabled state to set, so true enables the buttons. Each change is posted to the
     * UI thread, so this may be called from studio callbacks.
     */
    private void setEffectButtonsEnabled(final boolean enable) {
        // Each button gets its own posted Runnable, so the changes happen on the UI thread whether
        // enableViews is called from a click or from inside a callback's Runnable.
        for (final ImageView button : beginningSoundButtons) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setEnabled(enable);
                }
            });
        }
    }

    /**
     * Same as setEffectButtonsEnabled, for the ending sound buttons.
     */
    private void setBGButtonsEnabled(final boolean enable) {
        // Loops over the ending sound buttons instead of the beginning ones, posting each change
        // to the UI thread in the same way.
        for (final ImageView button : endingSoundButtons) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setEnabled(enable);
                }
            });
        }
    }

    /**
     * Callers pass the view id, not its tag. An id that matches no branch yields a null bitmap.
     */
    private Bitmap getActiveBeginningSound(int buttonId) {
        // Tries the eight beginning-sound view ids in order and decodes the matching highlighted
        // drawable.
        Bitmap image = null;
        if (buttonId == R.id.buttonBang) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundbangactive);
        } else if (buttonId == R.id.buttonDiamond) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosounddiamondactive);
        } else if (buttonId == R.id.buttonDisturbia) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosounddisturbiaactive);
        } else if (buttonId == R.id.buttonEvolution) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundevolutionactive);
        } else if (buttonId == R.id.buttonFireworks) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundfireworksactive);
        } else if (buttonId == R.id.buttonRunaway) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundrunawayactive);
        } else if (buttonId == R.id.buttonSpace) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundspaceactive);
        } else if (buttonId == R.id.buttonTrouble) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundtroubleactive);
        }
        return resizeEffectImage(image);
    }

    /**
     * The inactive counterpart of getActiveBeginningSound, with the same eight ids. An unknown id
     * also gives null here.
     */
    private Bitmap getBeginningSound(final int buttonId) {
        Bitmap image = null;
        if (buttonId == R.id.buttonBang) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundbang);
        } else if (buttonId == R.id.buttonDiamond) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosounddiamond);
        } else if (buttonId == R.id.buttonDisturbia) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosounddisturbia);
        } else if (buttonId == R.id.buttonEvolution) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundevolution);
        } else if (buttonId == R.id.buttonFireworks) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundfireworks);
        } else if (buttonId == R.id.buttonRunaway) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundrunaway);
        } else if (buttonId == R.id.buttonSpace) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundspace);
        } else if (buttonId == R.id.buttonTrouble) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiointrosoundtrouble);
        }
        return resizeEffectImage(image);
    }

    /**
     * Covers the ten ending-sound view ids and decodes the highlighted drawable for the one that
     * matches. Any other id returns null.
     */
    private Bitmap getActiveEndingSound(int buttonId) {
        Bitmap image = null;
        if (buttonId == R.id.buttonAntidote) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundantidoteactive);
        } else if (buttonId == R.id.buttonBlood) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundbloodactive);
        } else if (buttonId == R.id.buttonBreath) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundbreathactive);
        } else if (buttonId == R.id.buttonDelirious) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosounddeliriousactive);
        } else if (buttonId == R.id.buttonEyes) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundeyesactive);
        } else if (buttonId == R.id.buttonInsane) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundinsaneactive);
        } else if (buttonId == R.id.buttonNeon) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundneonactive);
        } else if (buttonId == R.id.buttonNight) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundnightactive);
        } else if (buttonId == R.id.buttonPush) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundpushactive);
        } else if (buttonId == R.id.buttonTime) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundtimeactive);
        }
        return resizeEffectImage(image);
    }

    /**
     * The inactive counterpart of getActiveEndingSound. resetBGEffect also calls it to undo a
     * highlight.
     */
    private Bitmap getEndingSound(int buttonId) {
        Bitmap image = null;
        if (buttonId == R.id.buttonAntidote) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundantidote);
        } else if (buttonId == R.id.buttonBlood) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundblood);
        } else if (buttonId == R.id.buttonBreath) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundbreath);
        } else if (buttonId == R.id.buttonDelirious) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosounddelirious);
        } else if (buttonId == R.id.buttonEyes) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundeyes);
        } else if (buttonId == R.id.buttonInsane) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundinsane);
        } else if (buttonId == R.id.buttonNeon) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundneon);
        } else if (buttonId == R.id.buttonNight) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundnight);
        } else if (buttonId == R.id.buttonPush) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundpush);
        } else if (buttonId == R.id.buttonTime) {
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.studiooutrosoundtime);
        }
        return resizeEffectImage(image);
    }

    /**
     * Returns the bitmap it is given unchanged. All four image lookups pass through this single
     * point.
     */
    private Bitmap resizeEffectImage(final Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Locks or unlocks every editing control at once: the send button, both sound rows, play and
     * the range bar. The two sound rows are updated through posted Runnables, while the other
     * three are set directly on the calling thread.
     */
    public void enableViews(boolean status) {
        sendButton.setEnabled(status);
        setEffectButtonsEnabled(status);
        setBGButtonsEnabled(status);
        playButton.setEnabled(status);
        rangeBar.setEnabled(status);
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its layout space and the screen does not shift
     * when it appears.
     */
    private void showProgressBar(boolean status) {
        if (status) {
            emptyProgressBar.setVisibility(View.VISIBLE);
        } else {
            emptyProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true shows the processing text. false resets the text colour and shows the record's current
     * duration with the time label, read from the record field. Callbacks therefore call this only
     * after they have replaced that field.
     */
    public void changeDurationText(boolean status) {
        if (status) {
            duration.setText(getString(R.string.record_studio_processing));
        } else {
            duration.setTextColor(getResources().getColor(R.color.studio_text));
            duration.setText(record.getCurrentDurationText() + " " + getString(R.string.record_studio_time));
        }
    }

    /**
     * This method shall be called when defaults is pressed; removes all effects
     * from the record and resets the views
     *
     * @param v the pressed view
     */
    public void restoreDefaults(final View v) {

        // Shows the processing text first; the duration text is restored at the end of this
        // method, from the reset record.
        changeDurationText(true);

        // Read before resetRecord replaces the field, because these indices from the old record
        // are needed to turn the previously highlighted buttons back to their inactive images.
        final int beginningSound = record.getBeginningSound();
        final int endingSound = record.getEndingSound();

        // Unlike the other edits, this call returns the new record directly rather than through a
        // callback, so the field is replaced right away.
        record = studio.resetRecord(record);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restoreButton.setEnabled(false);
            }
        });

        // Moves the thumbs to cover the whole reset record, from 0 to its current duration. It
        // then clears the old highlights; an index of -1 matches no tag and changes nothing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rangeBar.setSelectedMinValue(0f);
                rangeBar.setSelectedMaxValue((float) record.getCurrentDurationNumber());
                resetEffect(beginningSound);
                resetBGEffect(endingSound);
            }
        });
        changeDurationText(false);
    }

    /**
     * Finds the first beginning-sound button whose tag equals effectTag and posts a switch to its
     * inactive image. The Integer tag is unboxed for the comparison, so a button without a tag
     * would throw here.
     */
    private void resetEffect(final int effectTag) {
        for (final ImageView button : beginningSoundButtons) {
            if (effectTag == (Integer) button.getTag()) {

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setImageBitmap(getBeginningSound(button.getId()));
                    }
                });

                break;
            }
        }

    }

    /**
     * Does the same for the ending-sound buttons, stopping at the first tag that matches.
     */
    private void resetBGEffect(final int effectTag) {
        for (final ImageView button : endingSoundButtons) {
            if (effectTag == (Integer) button.getTag()) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setImageBitmap(getEndingSound(button.getId()));
                    }
                });

                break;
            }
        }

    }

    /*
     * This method is for selecting and deselecting effects; if an image is
     * selected it deselected and viceversa
     *
     * @param v the item is selected by the user
     */
    public void selectEffect(final View v) {
        selectEffect(v, false);
    }

    /**
     * Synchronized on the activity, so two calls cannot overlap. The controls stay locked until
     * onFinishAddingBeginningSound unlocks them.
     */
    public synchronized void selectEffect(final View v, boolean reload) {

        enableViews(false);
        showProgressBar(true);

        final ImageView button = (ImageView) v;
        final int tag = (Integer) button.getTag();


        // A new choice turns off the old highlight and highlights the tapped button. For example,
        // with sound 2 selected, tapping tag 5 resets button 2 and makes button 5 active. Tapping
        // the selected tag again shows it inactive. Either way, the tag is passed to the studio
        // below.
        if (record.getBeginningSound() != tag) {
            if (record.getBeginningSound() != -1) {
                resetEffect(record.getBeginningSound());
                restoreButton.setEnabled(false);
            }
            button.setImageBitmap(getActiveBeginningSound(button.getId()));
        } else {
            button.setImageBitmap(getBeginningSound(button.getId()));
        }

        studio.addBeginningSound(record, tag);


    }

    /**
     * This method is for selecting and deselecting background sound effects; if
     * an image is selected it deselected and viceversa
     *
     * @param v the item is selected by the user
     */
    public void selectBGEffect(final View v) {
        selectBGEffect(v, false);
    }

    /**
     * Mirrors selectEffect for the ending sounds and waits for onFinishAddingEndingSound to unlock
     * the controls.
     */
    public synchronized void selectBGEffect(final View v, boolean reload) {

        enableViews(false);
        showProgressBar(true);


        final ImageView button = (ImageView) v;
        final int tag = (Integer) button.getTag();

        // For example, if ending sound 3 is selected and tag 7 is tapped, button 3 is reset and
        // button 7 is highlighted. Tapping tag 3 again only shows it inactive before the studio
        // call.
        if (record.getEndingSound() != tag) {
            if (record.getEndingSound() != -1) {
                resetBGEffect(record.getEndingSound());
                restoreButton.setEnabled(false);
            }
            button.setImageBitmap(getActiveEndingSound(button.getId()));
        } else {
            button.setImageBitmap(getEndingSound(button.getId()));
        }

        studio.addEndingSound(record, tag);

    }

    @Override
    public void onDestroy() {
        // Ends the shared studio session before the framework tears down the activity, so the
        // singleton stops sending callbacks to this instance.
        studio.end();
        super.onDestroy();
    }

    @Override
    public View setMessageView() {
        return null;
    }

    /**
     * Callback from the studio. The image change is posted with runOnUiThread, so it lands on the
     * UI thread whichever thread calls back.
     */
    @Override
    public void onStartPlaying() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.studioplayerstopbutton));
            }
        });
    }

    @Override
    public void onFinishPlaying() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.studioplayerplaybutton));
            }
        });
    }

    @Override
    public void onFinishTrimming(final Record record) {
        Log.d("onFinishTrimming", "length: " + record.getCurrentDurationText());
        this.record = record;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableViews(true);
                showProgressBar(false);
                changeDurationText(false);
                updateResetButton();
            }
        });
    }

    @Override
    public void onFinishAddingBeginningSound(final Record record) {
        Log.d("FinishAddingBeginSound", "beginning sound selected: " + record.getBeginningSound());
        this.record = record;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableViews(true);
                showProgressBar(false);
                changeDurationText(false);
                updateResetButton();
            }
        });
    }

    @Override
    public void onFinishAddingEndingSound(final Record record) {
        Log.d("FinishAddingEndingSound", "ending sound selected: " + record.getEndingSound());
        this.record = record;


        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableViews(true);
                showProgressBar(false);
                changeDurationText(false);
                updateResetButton();
            }
        });
    }

    @Override
    public void activateTwitter(boolean status) {
    }

    @Override
    public void activateFacebook(boolean status) {
    }

    /**
     * Sends the record back to the previous activity and finishes
     *
     * @param v the pressed view
     */
    public void sendResult(final View v) {
        // Ends the studio before the result is set. onDestroy calls end again after finish.
        studio.end();

        Intent recordIntent = new Intent();
        // Sent back under the same "Record" key that onCreate reads, with every applied effect.
        // The caller receives it with RESULT_OK.
        recordIntent.putExtra("Record", record);
        setResult(Activity.RESULT_OK, recordIntent);
        finish();
    }

}
