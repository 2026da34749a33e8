/*
 * Hosts three explore pages (highlights, users, tags) in a ViewPager under a sliding tab strip,
 * with a search field above them. Every edit of the field is sent to the page being shown through
 * onTypeSearch. Switching pages sends the current non-empty text to the newly selected page, so it
 * filters by the same query. Pages are not held as fields; they are looked up each time by the tag
 * FragmentPagerAdapter gives them.
 */
package com.calvira.android.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvira.android.R;
import com.calvira.android.Widgets.SlidingTabLayout;
import com.calvira.android.hhbase.Fragments.CalviRaFragment;

/**
 * The explore tab: highlights, people and tags in a pager, with a search field whose text goes to
 * the page shown (and to a page when it is shown).
 */
public class ExploreTabFragment extends Fragment {

	private static final int[] TITLES = { R.string.explore_heys, R.string.explore_users, R.string.explore_tags };
	private ViewPager pager;
	private EditText search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_explore_tabs, container, false);
		pager = (ViewPager) root.findViewById(R.id.explore_pager);
		// The limit equals the page count, so all three fragments stay alive and page(position)
		// can find any of them, not only the neighbours of the one shown.
		pager.setOffscreenPageLimit(TITLES.length);
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new ExploreHeysFragment();
				case 1:
					return new ExploreUsersFragment();
				// Position 2 and any other index give the tags page.
				default:
					return new ExploreTagsFragment();
				}
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(TITLES[position]);
			}
		});
		search = (EditText) root.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			public void afterTextChanged(Editable s) {
				// Sent on every change, including when the text becomes empty, so clearing the
				// field reaches the page as an empty query.
				page(pager.getCurrentItem()).onTypeSearch(true, s.toString());
			}
		});
		SlidingTabLayout tabs = (SlidingTabLayout) root.findViewById(R.id.sliding_tabs);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only a non-empty query is sent again; with an empty field the new page is left
				// as it is.
				if (search.length() > 0) {
					page(position).onTypeSearch(true, search.getText().toString());
				}
			}
		});
		return root;
	}

	/**
	 * The page's fragment, found under the tag FragmentPagerAdapter gives it, so that a restored
	 * fragment is found too.
	 */
	private CalviRaFragment page(int position) {
		// The tag is FragmentPagerAdapter's own naming of "android:switcher:", the pager's id, ":"
		// and the position. It needs pager set, so this works only after onCreateView.
		return (CalviRaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
	}
}
