/*
 * Supplies the five test pages of a pager. Each fragment is built on demand by its position, and
 * each page is named from a fixed title array.
 */
package com.tallefen.car.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment1;
import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment2;
import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment3;
import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment4;
import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment5;

/**
 * Pages of the advanced test screen (FaultAdvancedActivity), one test fragment each; the page
 * title becomes the screen title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = {"车灯测试", "转向灯测试", "开关测试", "车灯位置", "综合测试"};

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Indexes 0 to 3 each map to their own fragment. Any other position, including 4, gives
		// the fifth one.
		switch (position) {
			case 0:
				return AdvancedTestFragment1.newInstance();
			case 1:
				return AdvancedTestFragment2.newInstance();
			case 2:
				return AdvancedTestFragment3.newInstance();
			case 3:
				return AdvancedTestFragment4.newInstance();
			default:
				return AdvancedTestFragment5.newInstance();
		}
	}

	@Override
	public int getCount() {
		// The page count is the title array's length, so the titles and the switch must be kept to
		// the same five entries.
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
