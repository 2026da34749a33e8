/*
 * Restyles the header row of a preference category when the framework creates its view. The row
 * fills the parent's width, wraps its height and gets a fixed light background, and the title text
 * is made smaller and given its own color.
 */
package com.calvira.android.hhbase.Widgets;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CalviRaPreferenceCategory extends PreferenceCategory {

    public CalviRaPreferenceCategory(Context context) {
        super(context);
    }

    public CalviRaPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalviRaPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.parseColor("#F5F8FA"));
        // Assumes the layout from super holds a TextView with id android.R.id.title. Without one,
        // categoryTitle is null and the next line throws a NullPointerException.
        TextView categoryTitle = (TextView) view.findViewById(android.R.id.title);
        // The single-argument setTextSize takes scaled pixels, so the size follows the user's
        // font-scale setting.
        categoryTitle.setTextSize(13);
        categoryTitle.setTextColor(Color.parseColor("#801E2D2b"));


        return view;
    }
}
