/*
 * A two-tab screen lets the user pick a sound to attach: a SoundCloud track is returned at once,
 * while a podcast album opens PodcastActivity so an episode can be chosen. onCreate sets up the
 * pager, the toolbar and a search box whose text goes to the current tab's fragment, and
 * onWindowFocusChanged binds the sliding tabs and the page listener. The pager adapter stores each
 * fragment it creates or restores, by position, in a sparse array of weak references. The page
 * listener takes the new currentFragment from that array, changes the hint and replays the last
 * search. A selection leaves with RESULT_OK and a serialized track in the extras, while back and
 * up leave with RESULT_CANCELED.
 */
package com.calvira.android.AttachSound;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvira.android.Adapters.CalviRaFragmentPagerAdapter;
import com.calvira.android.Fragments.AttachFragment;
import com.calvira.android.Interfaces.AttachSoundListener;
import com.calvira.android.R;
import com.calvira.android.REST.ItunesAlbum;
import com.calvira.android.REST.RESTfulModels.Track;
import com.calvira.android.REST.RESTfulModels.TracksResponse;
import com.calvira.android.Widgets.SlidingTabLayout;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.CalviRaBaseAppCompatActivity;
import com.calvira.android.hhbase.Widgets.CalviRaViewPager;

import java.lang.ref.WeakReference;

public class AttachSoundActivity extends CalviRaBaseAppCompatActivity implements AttachSoundListener{

	//activities
	private int ACTIVITY_PODCAST = 998;
	
	//enums
	public static enum Attach { SOUND_CLOUD, PODCAST }
	
	//overridden methods
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attach);

		mViewPager = (CalviRaViewPager) findViewById(R.id.pager);
		mPagerAdapter = new AttachPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// FIRST_PAGE (0) is also the position that getItem marks as currentFragment, so the search
		// box has a target before any page change.
		mViewPager.setCurrentItem(FIRST_PAGE);

		searchAttach = (EditText) findViewById(R.id.search_attach);

		searchAttach.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { }

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			// Each change stores the whole text in search and sends it to the current tab's
			// fragment. While currentFragment is still null the text is neither stored nor sent,
			// so onPageSelected has nothing to replay.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && currentFragment != null) {
					search = s.toString();
					currentFragment.onTypeSearch(search);
				}
			}

		});
		
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_attach);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			setTitle(getString(R.string.title_activity_sound_cloud).toUpperCase());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This runs on every focus change, so the tab layout is set up and bound to the pager
		// again each time, not once.
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setType(SlidingTabLayout.Type.IMAGE);
		mSlidingTabLayout.setCustomTabView(R.layout.attach_tab, R.id.attach_logo);
		mSlidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#ff7f00"));
		mSlidingTabLayout.setSelectIndicatorThickness(4);
		// Setting the ViewPager For the SlidingTabsLayout
		mSlidingTabLayout.setViewPager(mViewPager);
		// Without this listener currentFragment would never change, and typed searches would keep
		// going to the first tab's fragment.
		mSlidingTabLayout.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED tells the caller that nothing was chosen.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void activateFacebook(boolean val) {
		//not used on this screen
	}
	
	@Override
	public void activateTwitter(boolean val) {
		//not used on this screen
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results that are not cancelled are handled, and data is used without a null check,
		// so a non-cancelled result must carry extras.
		if(resultCode != RESULT_CANCELED ) {
			Bundle extras = data.getExtras();

			if(requestCode == ACTIVITY_PODCAST) {//these are tracks from the podcast
				Log.d("ATTACHSOUND", "we are back from the podcast activity");
				// The episode is unpacked and rewrapped under the same "PODCASTTRACK" key in a new
				// bundle, and this screen then finishes with it, so the caller gets it as if it
				// were picked here.
				Track pcTrack = (Track) extras.getSerializable("PODCASTTRACK");
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("PODCASTTRACK", pcTrack);

				//return the selected track to the caller
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);

				setResult(RESULT_OK, mIntent);
				finish();

				
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.trackEvent(this, EventFactory.soundtrackSongSelectScreenViewedEvent(this));
	}

	//overridden callbacks
	@Override
	public void onSoundCloudClicked(TracksResponse track) {
		// A SoundCloud pick is returned straight away under "SCTRACK", while a podcast pick comes
		// back under "PODCASTTRACK" through onActivityResult, so the caller tells the two apart by
		// key.
		Bundle bundle = new Bundle();
		bundle.putSerializable("SCTRACK", track);

		//return the selected track to the caller
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);

		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void onPodcastAlbumClicked(ItunesAlbum track) {
		
		// An album is not a final choice: it goes under "PCTRACK", the key PodcastActivity reads
		// to list the album's episodes, and that activity's reply arrives in onActivityResult.
		Bundle bundle = new Bundle();
		bundle.putSerializable("PCTRACK", track);

		//launch the podcast
		Intent mIntent = new Intent(this, PodcastActivity.class);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, ACTIVITY_PODCAST);
	}

	@Override
	public void onPodcastClicked(Track track) {
		//the podcast activity handles this callback
		//you should never get here
	}

	//message stuff
	@Override
	public View setMessageView() {
		//no message view on this screen
		return null;
	}

	//FragmentPagerAdapter for the tabs
	private class AttachPagerAdapter extends CalviRaFragmentPagerAdapter {

		public AttachPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			final AttachFragment attachFragment =  AttachFragment.create(position);
			// The fragment manager calls getItem only when it has no fragment for the position.
			// The weak reference lets the array find the fragment without keeping it alive.
			fragments.append(position, new WeakReference<AttachFragment>(attachFragment));

			if(position == FIRST_PAGE)
				currentFragment = attachFragment;

			return attachFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A recreated pager gets its fragments back from the fragment manager without getItem,
			// so they are recorded here as well.
			AttachFragment attachFragment = (AttachFragment) super.instantiateItem(container, position);
			// put replaces any entry that getItem appended for the same position, so each position
			// keeps one entry. That covers both new fragments and restored ones.
			fragments.put(position, new WeakReference<AttachFragment>(attachFragment));
			if(position == mViewPager.getCurrentItem())
				currentFragment = attachFragment;
			return attachFragment;
		}

		@Override
		public int getCount() {
			return NUMBER_OF_PAGES;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Drawable getTitleImage(int position) {
			Drawable titleImage = null;
			// The position is turned into an Attach value, so position 0 gets the left toggle
			// image and position 1 the right one, as AttachFragment maps them.
			Attach attachType = AttachFragment.attachFromInt(position);

			switch(attachType) {
			case SOUND_CLOUD:
				titleImage = getResources().getDrawable(R.drawable.toggleleftactive);
				break;
			case PODCAST:
				titleImage = getResources().getDrawable(R.drawable.togglerightactive);
				break;
			}

			return titleImage;
		}
	}

	//switch the active fragment and search hint on page change
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			Log.d(AttachSoundActivity.class.getSimpleName(), "onPageSelected: "+position);
			// The fragment being left is told through onChange before currentFragment points at
			// the new page.
			currentFragment.onChange();
			// This relies on instantiateItem having already stored an entry for this position.
			currentFragment = fragments.get(position).get();

			switch(currentFragment.getAttachType()) {
			case SOUND_CLOUD:
				searchAttach.setHint(R.string.souncloud_search_hint);
				break;
			case PODCAST:
				searchAttach.setHint(R.string.pc_search_hint);
				break;
			}

			// Replays the last text, so typing "jazz" on the first tab and then swiping to the
			// second runs the same "jazz" search there.
			if(search != null)
				currentFragment.onTypeSearch(search);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override
		public void onPageScrollStateChanged(int state) { }
	};

	//views
	private CalviRaViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	private SlidingTabLayout mSlidingTabLayout;
	private EditText searchAttach;
	
	//fragments
	private AttachFragment currentFragment;

	//constants
	private final static int NUMBER_OF_PAGES = 2;
	private final static int FIRST_PAGE = 0;

	//variables
	private SparseArray<WeakReference<AttachFragment>> fragments =
			new SparseArray<WeakReference<AttachFragment>>(NUMBER_OF_PAGES);	

	private String search = null;
}
