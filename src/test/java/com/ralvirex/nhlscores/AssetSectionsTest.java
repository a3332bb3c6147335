/*
 * Opens each asset-backed section through TestApp.table, which waits for the section's WebView to
 * load. It then checks the HTML in the format Utils.generateTable writes: the heading row with the
 * keys in order, and one row copied from the bundled JSON.
 */
package com.ralvirex.nhlscores;

import static org.junit.Assert.assertTrue;

import com.ralvirex.nhlscores.fragment.ArchiveFragment;
import com.ralvirex.nhlscores.fragment.TopWinnersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sections that show a bundled JSON file as a table: archive and top winners. */
@RunWith(RobolectricTestRunner.class)
public class AssetSectionsTest {

	@Test
	public void archiveShowsSeasonWinnerAndRunnerUp() throws Exception {
		// Section 5 is the sixth pager position, ArchiveFragment in MainActivity's switch.
		String table = TestApp.table(5, ArchiveFragment.class);
		assertTrue(table, table.contains("<th bgcolor='#33b5e5'>season</th><th bgcolor='#33b5e5'>winner</th><th bgcolor='#33b5e5'>runner_up</th>"));
		assertTrue(table, table.contains("<tr><td>2017-18</td><td>Washington Capitals</td><td>Vegas Golden Knights</td></tr>"));
	}

	@Test
	public void topWinnersShowTeamAndWins() throws Exception {
		// Position 6 falls to the switch's default, TopWinnersFragment.
		String table = TestApp.table(6, TopWinnersFragment.class);
		assertTrue(table, table.contains("<th bgcolor='#33b5e5'>team</th><th bgcolor='#33b5e5'>wins</th>"));
		assertTrue(table, table.contains("<tr><td>Montreal Canadiens</td><td>24</td></tr>"));
	}
}
