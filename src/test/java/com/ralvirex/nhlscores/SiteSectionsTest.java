/*
 * Checks the three sections that read remote pages. Standings appear as heading blocks and team
 * rows in a LinearLayout, players as an HTML table of goal scorers, and news as a list whose rows
 * open the article in a browser. Each test waits through TestApp.until for the background load to
 * reach the views before reading them.
 */
package com.ralvirex.nhlscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.nhlscores.activity.MainActivity;
import com.ralvirex.nhlscores.fragment.NewsFragment;
import com.ralvirex.nhlscores.fragment.PlayersFragment;
import com.ralvirex.nhlscores.fragment.StandingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sections that read the scores and news sites: standings, players and news. */
@RunWith(RobolectricTestRunner.class)
public class SiteSectionsTest {

	/**
	 * Text of the given child of a row; the row must be a ViewGroup and that child a TextView.
	 */
	private static String text(View row, int child) {
		return ((TextView) ((ViewGroup) row).getChildAt(child)).getText().toString();
	}

	@Test
	public void standingsShowTheFourDivisionTables() throws Exception {
		// Section 2 is standings.
		View root = TestApp.fragment(TestApp.open(2), StandingsFragment.class).getView();
		// The wait below needs exactly 35 children, 4 headings plus 31 teams, or until fails on
		// its timeout.
		LinearLayout content = root.findViewById(R.id.contentLayout);
		// a heading block per division and a row per team
		TestApp.until(() -> content.getChildCount() == 4 + 31);

		// Each child of contentLayout wraps its content one level down, hence getChildAt(0) twice.
		View atlantic = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("ATLANTIC DIVISION", text(atlantic, 0));
		// Child 1, right after the Atlantic heading, is that division's top team: its children are
		// rank, logo and name, with columns 4 and 5 reading "1" and "0".
		View leader = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		assertEquals("1", text(leader, 0));
		assertNotNull(((ImageView) ((ViewGroup) leader).getChildAt(1)).getDrawable());
		assertEquals("Toronto Maple Leafs", text(leader, 2));
		assertEquals("1", text(leader, 4));
		assertEquals("0", text(leader, 5));
		// Index 9 follows the Atlantic heading at 0 and its eight team rows at 1 to 8.
		View central = ((ViewGroup) content.getChildAt(9)).getChildAt(0);
		assertEquals("CENTRAL DIVISION", text(central, 0));
	}

	@Test
	public void playersShowTheGoalScorersMostFirst() throws Exception {
		// Section 3 is players.
		String table = TestApp.table(3, PlayersFragment.class);
		assertTrue(table, table.contains("<tr><td>Alex Ovechkin</td><td>Washington Capitals</td><td>5</td></tr>"));
		// Positions in the HTML show the order: Tavares comes before McDavid in a list sorted by
		// goals, most first.
		assertTrue(table.indexOf("John Tavares") < table.indexOf("Connor McDavid"));
		// Splitting on "<tr>" gives one piece more than there are rows, so the table holds six
		// rows: the heading and five players.
		assertEquals(1 + 5, table.split("<tr>").length - 1);
	}

	@Test
	public void newsListsArticlesWithImagesAndATapOpensTheBrowser() throws Exception {
		// Section 4 is news.
		MainActivity activity = TestApp.open(4);
		View root = TestApp.fragment(activity, NewsFragment.class).getView();
		ListView list = root.findViewById(android.R.id.list);
		// Waits for three rows with images loaded in the first and third.
		TestApp.until(() -> list.getChildCount() == 3
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.iv_title)).getDrawable() != null
				&& ((ImageView) list.getChildAt(2).findViewById(R.id.iv_title)).getDrawable() != null);
		// the article without a subhead or anchor is left out; the third has no image and shows the
		// placeholder
		assertEquals("Capitals raise the banner",
				((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// The wait text is gone once the list is filled.
		assertEquals(View.GONE, root.findViewById(R.id.tv_wait).getVisibility());

		// A tap on the second row starts an ACTION_VIEW intent for its link, which Robolectric
		// records instead of opening.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.espn.in/nhl/story/_/id/2", browse.getDataString());
	}
}
