/*
 * Walks MainActivity's pager from the first section to the last. It checks that the adapter's
 * count and titles match the seven expected names, and that each position brings up its own
 * fragment type resumed, shown and scrolled into view.
 */
package com.ralvirex.nhlscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ralvirex.nhlscores.activity.MainActivity;
import com.ralvirex.nhlscores.fragment.ArchiveFragment;
import com.ralvirex.nhlscores.fragment.NewsFragment;
import com.ralvirex.nhlscores.fragment.PlayersFragment;
import com.ralvirex.nhlscores.fragment.SchedulesFragment;
import com.ralvirex.nhlscores.fragment.ScoresFragment;
import com.ralvirex.nhlscores.fragment.StandingsFragment;
import com.ralvirex.nhlscores.fragment.TopWinnersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheSevenSectionsAndEachIsReached() throws Exception {
		MainActivity activity = TestApp.open(0);
		ViewPager pager = activity.findViewById(R.id.pager);
		// Parallel arrays in pager order: index i pairs the title with the fragment class that
		// getItem returns at i.
		String[] titles = {"Scores", "Schedule", "Standings", "Players", "News", "Archive", "Top Winners"};
		Class<?>[] sections = {ScoresFragment.class, SchedulesFragment.class, StandingsFragment.class,
				PlayersFragment.class, NewsFragment.class, ArchiveFragment.class, TopWinnersFragment.class};
		assertEquals(titles.length, pager.getAdapter().getCount());

		ListView scores = activity.findViewById(R.id.list);
		// Waits for the scores list to fill before the pager moves, so the first section's load
		// has ended.
		TestApp.until(() -> scores.getCount() > 0);

		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
			// False turns off the smooth scroll so the page is in place at once; until(() -> true)
			// then idles the main looper once to run the pager's pending work.
			pager.setCurrentItem(i, false);
			TestApp.until(() -> true);
			// fragment returns the first fragment of that type the manager holds; asSubclass fits
			// the Class<?> to its generic bound.
			Fragment shown = TestApp.fragment(activity, sections[i].asSubclass(Fragment.class));
			// Resumed and shown together rule out a page the pager has only built offscreen.
			assertTrue(shown.isResumed() && shown.getView().isShown());
			// the section's page is the one in view
			assertEquals(pager.getScrollX(), shown.getView().getLeft());
		}
	}
}
