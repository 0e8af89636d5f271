/*
 * Feeds a ViewPager exactly one page, so the shelf of bought and downloaded audio fills the same
 * pager slot as Main's other sections.
 */
package com.bit.thansin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bit.thansin.fragments.addon.FragmentBoughtAudio;

/**
 * Main's "My Playlists" pager: a single page, the bought/downloaded shelf FragmentBoughtAudio.
 * Main hides the tabs for it.
 */
public class MyBookShelfFragmentAdapter extends FragmentStatePagerAdapter {

	public MyBookShelfFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
    public int getCount() { return 1; }

	@Override
    public Fragment getItem(int position) {
		// Position is always 0 because getCount returns 1, and each call builds a new page through
		// newInstance.
		return FragmentBoughtAudio.newInstance();
    }

}
