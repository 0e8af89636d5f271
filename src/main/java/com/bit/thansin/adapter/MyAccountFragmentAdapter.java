/*
 * Feeds a ViewPager exactly one page, so the account screen fills the same pager slot as Main's
 * other sections.
 */
package com.bit.thansin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bit.thansin.fragments.FragmentMyAccount;

/**
 * Main's "My Account" pager: a single page, FragmentMyAccount. Main hides the tabs for it.
 */
public class MyAccountFragmentAdapter extends FragmentStatePagerAdapter {

	public MyAccountFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
    public int getCount() { return 1; }

	@Override
    public Fragment getItem(int position) {
		// Position is always 0 because getCount returns 1, and the page comes from
		// FragmentMyAccount's own getInstance factory.
		return FragmentMyAccount.getInstance();
    }

}
