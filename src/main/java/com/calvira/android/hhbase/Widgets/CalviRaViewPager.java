/*
 * A ViewPager that adds no behaviour of its own and keeps only the constructors used from code and
 * from layout inflation.
 */
package com.calvira.android.hhbase.Widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's tab pager.
 */
public class CalviRaViewPager extends ViewPager {

	public CalviRaViewPager(Context context) {
		super(context);
	}

	public CalviRaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
