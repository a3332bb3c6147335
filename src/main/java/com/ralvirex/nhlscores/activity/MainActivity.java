/*
 * Builds the start screen as a ViewPager whose FragmentPagerAdapter makes one section fragment per
 * position. The "sections" string-array supplies both the page count and each tab title, so its
 * length decides how many pages exist.
 */
package com.ralvirex.nhlscores.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.fragment.ArchiveFragment;
import com.ralvirex.nhlscores.fragment.NewsFragment;
import com.ralvirex.nhlscores.fragment.PlayersFragment;
import com.ralvirex.nhlscores.fragment.SchedulesFragment;
import com.ralvirex.nhlscores.fragment.ScoresFragment;
import com.ralvirex.nhlscores.fragment.StandingsFragment;
import com.ralvirex.nhlscores.fragment.TopWinnersFragment;

/**
 * The start: the seven sections in a ViewPager, titled from the "sections" string-array.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Final so the anonymous adapter can read it; adding a title to the array adds a page.
		final String[] titles = getResources().getStringArray(R.array.sections);
		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Positions 0 to 5 each map to a fixed section, and any position from 6 on falls
				// to the default, TopWinnersFragment.
				switch (position) {
					case 0: return new ScoresFragment();
					case 1: return new SchedulesFragment();
					case 2: return new StandingsFragment();
					case 3: return new PlayersFragment();
					case 4: return new NewsFragment();
					case 5: return new ArchiveFragment();
					default: return new TopWinnersFragment();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// The pager asks only for positions below getCount(), the array length, so this
				// index stays in range.
				return titles[position];
			}
		});
	}
}
