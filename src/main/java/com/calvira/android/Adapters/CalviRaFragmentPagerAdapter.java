package com.calvira.android.Adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter whose tabs may show an image instead of a title (SlidingTabLayout.Type.IMAGE).
 */
public abstract class CalviRaFragmentPagerAdapter extends FragmentPagerAdapter {

	public CalviRaFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract Drawable getTitleImage(int position);
}
