/*
 * Draws a horizontal progress line by hand instead of through ProgressBar's drawable. The line has
 * a full-width background, a main bar from the left edge to the main progress, a short thick
 * marker at its end, and in DUAL mode a secondary bar and marker drawn on top. Colors, mode,
 * starting progress and line width come from XML attributes, which the constructors read before
 * init() builds the paints from them. The progress setters store values in fields that onDraw
 * reads, then request a redraw. setMax also keeps a double copy of the max for the fraction.
 */
package com.calvira.android.hhbase.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.calvira.android.hhbase.R;

public final class CalviRaPlayerSeekBar extends ProgressBar {

    /**
     * RANGE is accepted from XML, but onDraw only treats DUAL differently, so RANGE draws exactly
     * like DEFAULT.
     */
    private BarMode mode = BarMode.DEFAULT;
    private Paint backgroundPaint , mainPaint
            , secondaryPaint, markerPaint
            , labelPaint;

    private int backgroundColor = Color.parseColor("#40FFFFFF")
            , mainBarColor = Color.parseColor("#00FF00")
            , secondaryColor = Color.parseColor("#00FFFF")
            ,markerColor = Color.parseColor("#FFFFFF");

    private boolean showLabel = false;
    private int positionView = R.layout.default_calvira_seek_bar_position_view;

    /**
     * Field initializers run after ProgressBar's constructor. Any value passed through the
     * overridden setSecondaryProgress during that constructor is therefore reset to 0 here, before
     * setAttributes reads the XML value.
     */
    private int secondaryProgress = 0, mainProgress = 0;
    /**
     * Kept as a double so mainProgress / maxProgress is floating-point division, not integer
     * division that would give 0 below the max. No initializer: ProgressBar's constructor sets it
     * through setMax (100, or the layout's max) before this class's initializers run.
     */
    private double maxProgress;
    /**
     * Stroke width in pixels for the bars. The marker is this long and twice this thick.
     */
    private float lineWidth = 10;


    public CalviRaPlayerSeekBar(Context context) {
        super(context);
        init();
    }

    public CalviRaPlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init(), because init() copies the colors and line width
        // into the paints. Changing those fields later does not reach the paints.
        setAttributes(context, attrs);
        init();
    }

    public CalviRaPlayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(context, attrs);
        init();
    }

    private void setAttributes(Context ctx, AttributeSet attrs) {
        // The defStyle given to the three-argument constructor is not passed here, so these values
        // come only from the layout's attribute set and the theme.
        TypedArray attributes = ctx.getTheme().obtainStyledAttributes(attrs , R.styleable.CalviRaPlayerSeekBar, 0, 0);

        try {
            // toBarMode turns unknown integers into DEFAULT.
            mode = BarMode.toBarMode(attributes.getInt(R.styleable.CalviRaPlayerSeekBar_type, 0));
            backgroundColor = attributes.getColor(R.styleable.CalviRaPlayerSeekBar_backgroundColor, backgroundColor);
            mainBarColor = attributes.getColor(R.styleable.CalviRaPlayerSeekBar_colorBar, mainBarColor);
            secondaryColor = attributes.getColor(R.styleable.CalviRaPlayerSeekBar_secondaryColor, secondaryColor);
            showLabel = attributes.getBoolean(R.styleable.CalviRaPlayerSeekBar_showPositionLabel,false);
            positionView = attributes.getInt(R.styleable.CalviRaPlayerSeekBar_positionLabel,positionView);
            markerColor = attributes.getColor(R.styleable.CalviRaPlayerSeekBar_markerColor, markerColor);
            secondaryProgress = attributes.getInt(R.styleable.CalviRaPlayerSeekBar_secondaryProgress, 0);
            mainProgress = attributes.getInt(R.styleable.CalviRaPlayerSeekBar_mainProgress, 0);
            lineWidth = attributes.getFloat(R.styleable.CalviRaPlayerSeekBar_barWidth, lineWidth);
        } finally {
            // Recycled in finally, so the TypedArray is released even if a lookup throws.
            attributes.recycle();
        }
    }

    private void init() {

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStrokeWidth(lineWidth);
        backgroundPaint.setColor(backgroundColor);

        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setStrokeWidth(lineWidth);
        mainPaint.setColor(mainBarColor);

        secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setStrokeWidth(lineWidth);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(markerColor);
        markerPaint.setStrokeWidth(lineWidth * 2);

    }

    /**
     * Does not call super.onDraw, so ProgressBar's own drawable is never shown. Later lines paint
     * over earlier ones, so the marker sits on top of the main bar, and in DUAL mode the secondary
     * bar covers the main one where they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int centerY = getHeight() / 2;
        canvas.drawLine(0, centerY, getWidth(), centerY, backgroundPaint);

        // With width 400, mainProgress 25 and maxProgress 100, 25 / 100.0 is 0.25, so the bar ends
        // at x = 100. The int cast truncates toward zero.
        int mainProgressW = (int)(getWidth() * (mainProgress / maxProgress));
        int secondaryProgressW = (int)(getWidth() * (secondaryProgress / maxProgress));

        canvas.drawLine(0, centerY, getWidth(), centerY, backgroundPaint);
        canvas.drawLine(0, centerY, mainProgressW, centerY, mainPaint);
        // The marker spans lineWidth pixels ending at the progress point. With lineWidth 10 and
        // the point at 100, it covers x 90 to 100 at stroke 20, and it starts left of 0 when
        // progress is near 0.
        canvas.drawLine(mainProgressW - lineWidth, centerY, mainProgressW, centerY, markerPaint);

        if(mode == BarMode.DUAL){
            canvas.drawLine(0, centerY, secondaryProgressW, centerY, secondaryPaint);
            canvas.drawLine(secondaryProgressW - lineWidth, centerY, secondaryProgressW, centerY, markerPaint);
        }
    }


    public void setMainProgress(int progress){
        this.mainProgress = progress;
        // Uses postInvalidate rather than invalidate, so progress can be set from a thread other
        // than the UI thread.
        postInvalidate();
    }

    public int getMainProgress() {
        return mainProgress;
    }

    @Override
    public synchronized void setMax(int max) {
        // Stores the double copy first, then updates ProgressBar's own max and requests a redraw.
        this.maxProgress = max;
        super.setMax(max);
        postInvalidate();
    }

    /**
     * Does not call super, so the value lives only in this class's field, which onDraw reads.
     * ProgressBar's own secondary progress is left unchanged.
     */
    @Override
    public void setSecondaryProgress(int progress) {
        this.secondaryProgress = progress;
        postInvalidate();
    }

    private enum BarMode{
        DEFAULT,
        RANGE,
        DUAL;

        /**
         * Maps the XML integers 0, 1 and 2 to DEFAULT, RANGE and DUAL, and any other value to
         * DEFAULT.
         */
        public static BarMode toBarMode(int value){
            BarMode mode;
            switch (value){
                case 0:
                    mode = DEFAULT;
                    break;
                case 1:
                    mode = RANGE;
                    break;
                case 2:
                    mode = DUAL;
                    break;
                default:
                    mode = DEFAULT;
                    break;
            }
            return mode;
        }
    }
}
