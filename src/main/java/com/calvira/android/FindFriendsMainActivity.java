/*
 * Shows a two-page pager, Facebook at page 0 and Twitter at page 1, under a tab strip set to image
 * tabs and a toolbar with an up arrow. The inner adapter builds each page's fragment and gives
 * each tab a drawable, while its text titles stay empty. Analytics receives a screen event on
 * every resume and a tab event when the screen is created and each time a page is selected.
 */
package com.calvira.android;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.calvira.android.Adapters.CalviRaFragmentPagerAdapter;
import com.calvira.android.Fragments.FacebookFragment;
import com.calvira.android.Fragments.TwitterFragment;
import com.calvira.android.Widgets.SlidingTabLayout;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.Widgets.CalviRaViewPager;

/**
 * Find friends: a Facebook tab and a Twitter tab, each listing the friends who use the app (to
 * follow) and the others (to invite). Opened from the notifications menu.
 */
public class FindFriendsMainActivity extends CalviRaBaseAppCompatActivity {

	/**
	 * Page index of the Facebook tab; getItem, getTitleImage and trackTab treat every other index
	 * as Twitter.
	 */
	private static final int FACEBOOK = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_friends);

		CalviRaViewPager viewPager = (CalviRaViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FriendsPagerAdapter(getSupportFragmentManager()));

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		// The adapter's page titles are empty strings, so the tabs depend on the images from
		// getTitleImage.
		slidingTabLayout.setType(SlidingTabLayout.Type.IMAGE);
		slidingTabLayout.setCustomTabView(R.layout.attach_tab, R.id.attach_logo);
		slidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#ff7f00"));
		slidingTabLayout.setSelectIndicatorThickness(4);
		slidingTabLayout.setViewPager(viewPager);
		// Each page the user moves to sends its own tab event through trackTab.
		slidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				trackTab(position);
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_find_friends);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			// Upper-cased with the device's default locale.
			setTitle(getString(R.string.find_friends).toUpperCase());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// ViewPager does not call onPageSelected for the page shown first, so the Facebook tab's
		// event is sent here.
		trackTab(FACEBOOK);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on every resume, including a return from another screen, unlike the tab events,
		// which follow page changes.
		AnalyticsHelper.trackEvent(this, EventFactory.findFriendsScreenViewedEvent(this));
	}

	private void trackTab(int position) {
		AnalyticsHelper.trackEvent(this, position == FACEBOOK ? EventFactory.facebookFriendsScreenViewedEvent(this) : EventFactory.twitterFriendsScreenViewedEvent(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just closes this screen and returns to whatever is below it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void activateFacebook(boolean isActive) {
		//not used on this screen: each tab has its own
	}

	@Override
	public void activateTwitter(boolean isActive) {
		//not used on this screen: each tab has its own
	}

	@Override
	public View setMessageView() {
		// This screen gives the base activity no message view.
		return null;
	}

	private class FriendsPagerAdapter extends CalviRaFragmentPagerAdapter {

		FriendsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet,
			// so each tab's fragment is built once and then reused.
			return position == FACEBOOK ? new FacebookFragment() : new TwitterFragment();
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Empty, so the strip has no text to show beside each image.
			return "";
		}

		@Override
		public Drawable getTitleImage(int position) {
			// Picks the drawable by the same index rule as getItem, so each tab's image matches
			// its page.
			return getResources().getDrawable(position == FACEBOOK ? R.drawable.findfriendsselectfriendstablegroupheaderfacebook : R.drawable.findfriendsselectfriendstablegroupheadertwitter);
		}
	}
}
