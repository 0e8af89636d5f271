/*
 * Supplies the two pages of the home screen pager, a store page and a talent zone page, each built
 * with the Main activity and titled for its tab.
 */
package com.bit.thansin.adapter;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bit.thansin.Main;
import com.bit.thansin.fragments.FragmentHomeScreen;
import com.bit.thansin.talentzone.TalentZoneFragment;

/**
 * FragmentStatePagerAdapter calls getItem only when a page must be created, and may destroy
 * off-screen pages while keeping their saved state.
 */
public class HomeFragmentAdapter extends FragmentStatePagerAdapter {

	private Main main;
	private final TabLayout tabLayout;

	public HomeFragmentAdapter(FragmentManager fm, Main main, TabLayout tabLayout) {
		super(fm);
		this.main = main;
		this.tabLayout = tabLayout;
	}

	@Override
    public int getCount() { return 2; }

	@Override
    public Fragment getItem(int position) {
		// Positions other than 0 and 1 fall through the switch and return null.
		Fragment fragment = null;
        switch (position) {
            case 0:
				fragment = FragmentHomeScreen.newInstance(main);
                break;
            case 1:
				fragment = TalentZoneFragment.newInstance(main);
                break;
        }
        return fragment;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		// Position 0 gives "Store", 1 gives "Talent Zone", and any other position an empty string.
		String pageTitle = "";
		switch (position) {
			case 0:
				pageTitle = "Store";
				break;
			case 1:
				pageTitle = "Talent Zone";
				break;
		}
		return pageTitle;
	}

}
