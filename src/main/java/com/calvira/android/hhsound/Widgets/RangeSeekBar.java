/*
 * Draws a grey track with a coloured span between two round thumbs. The selection is held as the
 * fractions min and max of the track and mapped to and from the caller's values through
 * absoluteMin and absoluteMax, so setRangeValues must come before the setters or any release.
 * Touch down picks a thumb, later events drag it with clamping, and only a release reports values.
 */
package com.calvira.android.hhsound.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between two Float or Double values. The listener
 * hears the selected range each time a thumb is let go.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb radius in pixels, also the track's inset at each end and, halved, the line width.
     */
    private final float radius;
    private T absoluteMin, absoluteMax;
    /**
     * The thumbs' places as fractions of the bar, 0 at its start and 1 at its end.
     */
    private double min = 0, max = 1;
    /**
     * 0 while no thumb is held, -1 while the min thumb is held, 1 for the max thumb.
     */
    private int held = 0;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
        radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMin = minValue;
        absoluteMax = maxValue;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped to [0, max], so a value past the max thumb lands on it: with range 0..10 and max
        // at 0.5, the value 8 gives min 0.5.
        min = Math.max(0, Math.min(fraction(value), max));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to [min, 1], so a value below the min thumb lands on it.
        max = Math.min(1, Math.max(fraction(value), min));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a height of three radii so the thumbs fit, and takes whatever width the parent
        // offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One radius is left at each end so thumbs at 0 or 1 stay inside the view: a 300 px view
        // with a 24 px radius gets a track from 24 to 276.
        float width = getWidth() - 2 * radius, y = getHeight() / 2f;
        float from = radius + (float) min * width, to = radius + (float) max * width;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, radius + width, y, paint);
        int color = isEnabled() ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY;
        paint.setColor(color);
        canvas.drawLine(from, y, to, y, paint);
        // The held thumb is drawn darker, and a free thumb in the span's colour.
        paint.setColor(held < 0 ? Color.rgb(0x0D, 0x47, 0xA1) : color);
        canvas.drawCircle(from, y, radius, paint);
        paint.setColor(held > 0 ? Color.rgb(0x0D, 0x47, 0xA1) : color);
        canvas.drawCircle(to, y, radius, paint);
    }

    /**
     * A touch takes the nearer thumb, which follows the finger until it is let go.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        // The finger's place as an unclamped fraction of the track, so touches past either end
        // give values below 0 or above 1.
        double at = (event.getX() - radius) / (getWidth() - 2 * radius);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken, and a tie goes to max. When both thumbs sit together,
                // a touch left of them takes min and any other touch takes max.
                held = at - min < max - at ? -1 : 1;
                break;
            // A cancelled gesture lets go of the thumb without moving it and without telling the
            // listener.
            case MotionEvent.ACTION_CANCEL:
                held = 0;
                break;
        }
        // This also runs on touch down, so the chosen thumb jumps to the finger at once. The
        // clamps keep min no greater than max, both inside [0, 1].
        if (held < 0)
            min = Math.max(0, Math.min(at, max));
        else if (held > 0)
            max = Math.min(1, Math.max(at, min));
        // Only the release of a held thumb reports, so the listener hears each drag once.
        if (held != 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
            held = 0;
            if (listener != null)
                listener.onRangeSeekBarValuesChanged(this, value(min), value(max));
        }
        invalidate();
        // Claiming the event keeps the later MOVE and UP events coming to this view.
        return true;
    }

    private double fraction(T value) {
        double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // A zero or inverted range maps every value to 0 rather than dividing by zero. For range
        // 10..20, the value 15 gives 0.5.
        return range > 0 ? (value.doubleValue() - absoluteMin.doubleValue()) / range : 0;
    }

    @SuppressWarnings("unchecked")
    private T value(double fraction) {
        double value = absoluteMin.doubleValue() + fraction * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        // Float bounds give a Float and any other bounds a Double: for bounds 0f..4f, the fraction
        // 0.25 yields 1.0f.
        return (T) (absoluteMin instanceof Float ? (Number) (float) value : (Number) value);
    }
}
