/*
 * Drives the scores section and ScoreDetailActivity. For scores it checks results paged by the
 * arrows, newest first; a live match shown in red; pull to refresh; loading into a view rebuilt
 * after the pager drops it; and a failed download. A tapped row opens the detail activity, which
 * loads the box score and fetches it again on a pull only when the row was highlighted.
 */
package com.ralvirex.nhlscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.nhlscores.activity.MainActivity;
import com.ralvirex.nhlscores.activity.ScoreDetailActivity;
import com.ralvirex.nhlscores.fragment.ScoresFragment;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	/**
	 * Each list item is a String[]: index 0 holds an id, 4 the date and 5 "true" for a live match,
	 * as the asserts below read them.
	 */
	private static String[] row(ListView list, int position) {
		return (String[]) list.getAdapter().getItem(position);
	}

	@Test
	public void scoresListResultsPageByArrowsAndShowALiveScoreInRed() throws Exception {
		// Section 0, scores, is the page the pager starts on.
		MainActivity activity = TestApp.open(0);
		ListView list = activity.findViewById(R.id.list);
		View older = activity.findViewById(R.id.img_left), newer = activity.findViewById(R.id.img_right);
		TestApp.until(() -> list.getCount() > 0);

		// page 0: the newest results, newest first; the match not yet played is left out
		assertEquals(3, list.getCount());
		// Each page starts with an older id: "1010" on the first page, "1007" on the second,
		// "1003" on the third.
		assertEquals("1010", row(list, 0)[0]);
		assertEquals("05 Oct 2018", row(list, 0)[4]);
		assertEquals("true", row(list, 0)[5]);
		assertEquals("false", row(list, 1)[5]);
		// A null convertView makes the adapter build a fresh row, independent of what is on
		// screen.
		View live = list.getAdapter().getView(0, null, list);
		assertEquals("Edmonton Oilers", ((TextView) live.findViewById(R.id.teamH)).getText().toString());
		int red = ContextCompat.getColor(activity, R.color.red_light);
		// The live row's home score is drawn in red_light, and the finished row below it is not.
		assertEquals(red, ((TextView) live.findViewById(R.id.teamH_score)).getCurrentTextColor());
		View done = list.getAdapter().getView(1, null, list);
		assertTrue(red != ((TextView) done.findViewById(R.id.teamH_score)).getCurrentTextColor());
		// On the newest page only the older arrow is offered.
		assertEquals(View.VISIBLE, older.getVisibility());
		assertEquals(View.GONE, newer.getVisibility());

		older.performClick();
		TestApp.until(() -> list.getCount() > 0);
		assertEquals("1007", row(list, 0)[0]);
		assertEquals(View.VISIBLE, newer.getVisibility());

		// pull-to-refresh on an older page only stops the spinner
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
		// onRefresh is called directly, as the layout's listener would call it.
		ScoresFragment scores = TestApp.fragment(activity, ScoresFragment.class);
		swipe.setRefreshing(true);
		// On an older page the call returns at once, so the asserts need no wait.
		scores.onRefresh();
		assertFalse(swipe.isRefreshing());
		assertEquals("1007", row(list, 0)[0]);

		older.performClick();
		TestApp.until(() -> list.getCount() > 0);
		// The third page is the oldest, so the older arrow hides.
		assertEquals("1003", row(list, 0)[0]);
		assertEquals(View.GONE, older.getVisibility());

		// Two clicks on the newer arrow go back from the third page to the first.
		newer.performClick();
		TestApp.until(() -> list.getCount() > 0);
		newer.performClick();
		TestApp.until(() -> list.getCount() > 0);
		assertEquals("1010", row(list, 0)[0]);
		assertEquals(View.GONE, newer.getVisibility());

		// on the newest page it reloads it
		scores.onRefresh();
		// A reload empties the list first, so the count is 0 right after the call and before the
		// download.
		assertEquals(0, list.getCount());
		TestApp.until(() -> list.getCount() > 0);
		assertEquals("1010", row(list, 0)[0]);
	}

	@Test
	public void scoresLoadInAViewMadeAgainAndTellAFailedDownload() throws Exception {
		MainActivity activity = TestApp.open(0);
		ScoresFragment scores = TestApp.fragment(activity, ScoresFragment.class);
		TestApp.until(() -> ((ListView) scores.getView().findViewById(R.id.list)).getCount() > 0);
		// far enough for the pager to drop the view, then back, where it is made again
		ViewPager pager = activity.findViewById(R.id.pager);
		// The pager's default offscreen limit keeps one page on each side, so position 3 is
		// outside it for page 0.
		pager.setCurrentItem(3, false);
		pager.setCurrentItem(0, false);
		// Read after the return, so this is the newly made view.
		View root = scores.getView();
		// The wait text going away marks the end of the load in the new view.
		TestApp.until(() -> root.findViewById(R.id.tv_wait).getVisibility() == View.GONE);
		assertEquals("1010", row(root.findViewById(R.id.list), 0)[0]);

		// no site to answer: the spinner stops, the wait text goes and the user is told
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_refresh_layout);
		swipe.setRefreshing(true);
		scores.onRefresh();
		// Waits for any toast to appear, then checks its text.
		TestApp.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(swipe.isRefreshing());
		assertEquals(View.GONE, root.findViewById(R.id.tv_wait).getVisibility());
	}

	@Test
	public void tappedResultOpensItsBoxScoreAndALiveOneRefreshes() throws Exception {
		MainActivity activity = TestApp.open(0);
		ListView list = activity.findViewById(R.id.list);
		TestApp.until(() -> list.getCount() > 0);
		// Position 0 is the live row on the newest page.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoreDetailActivity.class.getName(), intent.getComponent().getClassName());

		// The recorded intent is built into the detail activity by hand, since Robolectric records
		// a start rather than running it.
		ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
		WebView box = detail.findViewById(R.id.box_score);
		// The box score comes from an AsyncTask, and tasksDone waits for it and its onPostExecute.
		TestApp.tasksDone();
		String table = shadowOf(box).getLastLoadDataWithBaseURL().data;
		// The loaded table holds the period cell and a team's line.
		assertTrue(table, table.contains("<td rowspan='3' style='font-size:12px'>2nd</td>"));
		assertTrue(table, table.contains("<td style='font-size:12px'>Edmonton Oilers</td><td style='font-size:12px'>0</td>"));

		// the row was highlighted, so pulling fetches the box score again
		box.loadDataWithBaseURL("", "old", "text/html", "UTF-8", "");
		// The content was set to "old" just before, so the wait below can pass only on a fresh
		// load.
		detail.onRefresh();
		TestApp.until(() -> shadowOf(box).getLastLoadDataWithBaseURL().data.contains("Edmonton Oilers"));
	}

	@Test
	public void finishedOrUnknownMatchDetailDoesNotRefetch() throws Exception {
		TestApp.open(0);
		// "false" marks a row that is not highlighted, and the first load of this link ends in the
		// error text checked below.
		Intent intent = new Intent().putExtra("highlight", "false")
				.putExtra("link", "http://www.scoresway.com/?sport=hockey&page=match&id=999");
		ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
		WebView box = detail.findViewById(R.id.box_score);
		TestApp.tasksDone();
		assertEquals("Something went wrong. Please try again.", shadowOf(box).getLastLoadDataWithBaseURL().data);

		SwipeRefreshLayout swipe = detail.findViewById(R.id.swipe_refresh_layout);
		box.loadDataWithBaseURL("", "old", "text/html", "UTF-8", "");
		swipe.setRefreshing(true);
		detail.onRefresh();
		// Without a highlight, onRefresh only stops the spinner; after the tasks run, the "old"
		// content is still there.
		assertFalse(swipe.isRefreshing());
		TestApp.tasksDone();
		assertEquals("old", shadowOf(box).getLastLoadDataWithBaseURL().data);
	}
}
