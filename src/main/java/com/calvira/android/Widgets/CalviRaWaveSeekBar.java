package com.calvira.android.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A post's wave form as a progress bar: one vertical bar per element (a digit 0-9, the bar's
 * height in tenths), the bars up to the progress in the progress colour, the rest in the default
 * colour. Progress and max are kept here, as in CalviRaPlayerSeekBar.
 */
public class CalviRaWaveSeekBar extends View {

    private int[] elements = new int[0];
    private int max = 100, progress = 0;
    private final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG), progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalviRaWaveSeekBar(Context context) {
        this(context, null);
    }

    public CalviRaWaveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.WHITE);
    }

    public void setElementsOnBar(int[] elements) {
        this.elements = elements;
        postInvalidate();
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setDefaultColor(int color) {
        defaultPaint.setColor(color);
        postInvalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        postInvalidate();
    }

    /**
     * Number of bars drawn in the progress colour.
     */
    private int getPlayedBars() {
        return max <= 0 ? 0 : (int) ((long) elements.length * progress / max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (elements.length == 0) {
            return;
        }
        float step = (float) getWidth() / elements.length;
        float centerY = getHeight() / 2f;
        int played = getPlayedBars();
        for (int i = 0; i < elements.length; i++) {
            float half = getHeight() * (elements[i] + 1) / 20f;
            canvas.drawRect(i * step + step / 4, centerY - half, (i + 1) * step - step / 4, centerY + half, i < played ? progressPaint : defaultPaint);
        }
    }
}
