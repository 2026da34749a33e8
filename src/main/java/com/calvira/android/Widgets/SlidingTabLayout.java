/*
 * setViewPager builds the tabs once from the pager's adapter. It also wraps the pager's page
 * events so that selecting a page redraws the indicator. onDraw places the indicator under the tab
 * whose index matches the pager's current item. The tab type and custom tab view are read only
 * while the tabs are being built, so they must be set before setViewPager.
 */
package com.calvira.android.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.android.Adapters.CalviRaFragmentPagerAdapter;

/**
 * A strip of tabs, one per page of a ViewPager, showing each page's title (TEXT) or the image of
 * CalviRaFragmentPagerAdapter.getTitleImage (IMAGE), with a line under the selected tab. Tapping
 * a tab selects its page; page events go on to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Set the type before setViewPager, because it is read only while the tabs are built.
	 */
	public enum Type { TEXT, IMAGE }

	private final LinearLayout tabStrip;
	private final Paint indicatorPaint = new Paint();
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private Type type = Type.TEXT;
	/**
	 * A layout id of 0 means no custom tab, so a plain TextView or ImageView is created instead.
	 */
	private int tabViewLayoutId;
	private int tabViewId;
	/**
	 * Colours are picked by page index modulo their count. For example, with two colours and three
	 * pages, page 2 uses the first colour again.
	 */
	private int[] indicatorColors = { 0xff33b5e5 };
	/**
	 * The thickness is in pixels, measured up from the bottom edge of the strip.
	 */
	private int indicatorThickness = 2;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport lets the strip take the full width so the tab weights can share it.
		// setWillNotDraw(false) is needed because a scroll view otherwise skips onDraw, where the
		// indicator is painted.
		setFillViewport(true);
		setWillNotDraw(false);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setCustomTabView(int layoutResId, int viewId) {
		tabViewLayoutId = layoutResId;
		tabViewId = viewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		indicatorColors = colors;
		invalidate();
	}

	public void setSelectIndicatorThickness(int thickness) {
		indicatorThickness = thickness;
		invalidate();
	}

	/**
	 * The wrapper reads this field on every event, so the listener can be set or replaced at any
	 * time.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setViewPager(ViewPager pager) {
		// The old tabs are removed first, so a second call rebuilds the strip instead of adding to
		// it. Passing null leaves the strip empty.
		tabStrip.removeAllViews();
		viewPager = pager;
		if (pager == null) {
			return;
		}
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// Redrawing on selection moves the indicator. It jumps between tabs and does not
				// follow the scroll offset.
				invalidate();
				if (listener != null) listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (listener != null) listener.onPageScrollStateChanged(state);
			}
		});
		// The pager must already have its adapter. The tabs are built from its count once and are
		// not rebuilt when that count changes.
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			View content;
			if (tabViewLayoutId != 0) {
				tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
				// With a custom layout, the title or image goes into the child whose id was given
				// to setCustomTabView, not into the root view.
				content = tab.findViewById(tabViewId);
			} else {
				tab = type == Type.IMAGE ? new ImageView(getContext()) : new TextView(getContext());
				content = tab;
			}
			// In IMAGE mode with any other adapter, the tab is left empty, because an ImageView
			// fails the TextView check. In IMAGE mode with a custom layout, the view found by id
			// must be an ImageView.
			if (type == Type.IMAGE && adapter instanceof CalviRaFragmentPagerAdapter) {
				((ImageView) content).setImageDrawable(((CalviRaFragmentPagerAdapter) adapter).getTitleImage(i));
			} else if (content instanceof TextView) {
				((TextView) content).setText(adapter.getPageTitle(i));
			}
			// The loop index is copied into a final variable so that each click listener keeps its
			// own page number.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// A width of 0 with weight 1 gives every tab an equal share of the strip's width.
			tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setViewPager has built at least one tab.
		if (viewPager == null || tabStrip.getChildCount() == 0) {
			return;
		}
		int selected = viewPager.getCurrentItem();
		// The indicator spans the selected tab's full bounds. For example, with three equal tabs
		// on a 300 px strip and page 1 selected, it runs from 100 px to 200 px.
		View tab = tabStrip.getChildAt(selected);
		indicatorPaint.setColor(indicatorColors[selected % indicatorColors.length]);
		canvas.drawRect(tab.getLeft(), getHeight() - indicatorThickness, tab.getRight(), getHeight(), indicatorPaint);
	}
}
