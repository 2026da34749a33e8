/*
 * Text view that sets a bundled font from assets and a fixed link color in every constructor.
 */
package com.calvira.android.hhbase.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CalviRaTextView extends TextView {

    public CalviRaTextView(Context context) {
        super(context);
        setFont();
    }
    public CalviRaTextView(Context context, AttributeSet attr){
        super(context, attr);
        setFont();
    }
    public CalviRaTextView(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);
        setFont();
    }

    /**
     * Loads the font file anew for each view created. It is skipped in the layout editor's
     * preview, which then shows the default font and link color. A missing asset makes
     * createFromAsset throw, so the view fails to build.
     */
    private void setFont() {

        if(!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/benton_sans_book.ttf");
            setTypeface(font);
            setLinkTextColor(Color.parseColor("#d4bc78"));
        }
    }
}
