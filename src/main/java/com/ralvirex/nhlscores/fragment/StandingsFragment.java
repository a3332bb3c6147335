/*
 * Downloads a hockey standings web page with Jsoup on a background thread and builds the standings
 * as nested LinearLayouts inside the fragment's content area. onCreateView inflates the layout and
 * starts the AsyncTask. onPreExecute shows a wait message, and doInBackground stores the parsed
 * page in the doc field. onPostExecute, on the UI thread, replaces the wait message with one card
 * per "leaguetable" element (division title plus column titles), followed by one boxed row per
 * team. Team logos and names come from Constants lookups keyed by a number taken from each row's
 * link.
 */
package com.ralvirex.nhlscores.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.utils.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StandingsFragment extends Fragment {
	/**
	 * Parent of every view this fragment adds; only the task callbacks add to it, after
	 * onCreateView has set it.
	 */
	LinearLayout lytContent;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute afterwards, which
	 * AsyncTask orders; stays null when the fetch fails.
	 */
	private Document doc;
	private Constants mConstants;
	/**
	 * Labels tables in page order; a fifth "leaguetable" would index past this array and stop
	 * rendering through the catch in onPostExecute, which shows an error message.
	 */
	private String[] group = {
			"ATLANTIC DIVISION",
			"CENTRAL DIVISION",
			"METROPOLITAN DIVISION",
			"PACIFIC DIVISION"};

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_main, container, false);

		lytContent = mainView.findViewById(R.id.contentLayout);
		// Set before the task starts, so onPostExecute can rely on it when it looks up logos and
		// team info.
		mConstants = Constants.getInstance();
		new scrapData().execute();

		return mainView;
	}

	/**
	 * The Integer result carries nothing: doInBackground returns null and onPostExecute ignores
	 * it.
	 */
	private class scrapData extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Full width and height so the centered wait text sits in the middle of the content
			// area.
			LinearLayout.LayoutParams fullLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			TextView tv_wait = new TextView(getActivity());
			tv_wait.setTextColor(Color.BLACK);
			tv_wait.setGravity(Gravity.CENTER);
			tv_wait.setLayoutParams(fullLayoutParam);
			tv_wait.setText(R.string.str_wait);
			// This placeholder stays until removeAllViews at the start of onPostExecute.
			lytContent.addView(tv_wait);

		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String url = "http://www.scoresway.com/?sport=hockey&page=round&id=6674&view=tables";
				// A timeout of 0 makes Jsoup wait without limit. On any failure doc stays null,
				// and onPostExecute ends in its catch with the content area empty and an error
				// message.
				doc = Jsoup.connect(url).timeout(0).ignoreContentType(true).get();
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Removes the wait message. If anything later throws, the views added up to that
				// point remain.
				lytContent.removeAllViews();

				// Used only for the division title so it can stretch inside its horizontal heading
				// row.
				LinearLayout.LayoutParams fullLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						1f);

				// Column weights line up header and team rows. The header uses rank 1 + team 5 +
				// five stats at 2 = 16. A team row uses rank 1 + logo 1 + team 4 + 10 = 16, so the
				// logo plus name take the same share as the "team" header.
				LinearLayout.LayoutParams rankParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
				LinearLayout.LayoutParams teamParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4f);
				LinearLayout.LayoutParams teamHeaderParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
				LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

				// Jsoup's first() gives null when no element matches; that, or a null doc, throws
				// here or below and lands in the catch.
				Element element, tablesBlock = doc.getElementsByClass("block_competition_tables").first();
				Elements leagues, linkElements;
				LinearLayout itemLayout, textLayout, headingLayout;
				ImageView image;
				String[] teamInfo;
				// Matches a run of digits; reused for every row's link.
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher;

				leagues = tablesBlock.getElementsByClass("leaguetable");

				int leagueCount = 0;
				for (Element league : leagues) {
					TextView tv_group = new TextView(getActivity());
					tv_group.setText(group[leagueCount]);
					tv_group.setGravity(Gravity.START);
					tv_group.setTextColor(Color.WHITE);
					tv_group.setLayoutParams(fullLayoutParam);
					// Incremented after the label is read, so the first table gets index 0.
					leagueCount++;

					TextView tv_rank = new TextView(getActivity());
					tv_rank.setText("#");
					tv_rank.setGravity(Gravity.START);
					tv_rank.setTextColor(Color.BLACK);
					tv_rank.setLayoutParams(rankParam);

					TextView tv_team = new TextView(getActivity());
					tv_team.setText(R.string.str_team);
					tv_team.setGravity(Gravity.START);
					tv_team.setTextColor(Color.BLACK);
					tv_team.setLayoutParams(teamHeaderParam);

					TextView tv_play = new TextView(getActivity());
					tv_play.setText(R.string.str_gp);
					tv_play.setGravity(Gravity.CENTER);
					tv_play.setTextColor(Color.BLACK);
					tv_play.setLayoutParams(itemParam);

					TextView tv_win = new TextView(getActivity());
					tv_win.setText("W");
					tv_win.setGravity(Gravity.CENTER);
					tv_win.setTextColor(Color.BLACK);
					tv_win.setLayoutParams(itemParam);

					TextView tv_loss = new TextView(getActivity());
					tv_loss.setText("L");
					tv_loss.setGravity(Gravity.CENTER);
					tv_loss.setTextColor(Color.BLACK);
					tv_loss.setLayoutParams(itemParam);

					TextView tv_diff = new TextView(getActivity());
					tv_diff.setText(R.string.str_diff);
					tv_diff.setGravity(Gravity.CENTER);
					tv_diff.setTextColor(Color.BLACK);
					tv_diff.setLayoutParams(itemParam);

					TextView tv_pct = new TextView(getActivity());
					tv_pct.setText(R.string.str_pct);
					tv_pct.setGravity(Gravity.CENTER);
					tv_pct.setTextColor(Color.BLACK);
					tv_pct.setLayoutParams(itemParam);

					headingLayout = new LinearLayout(getActivity());
					headingLayout.setBackgroundResource(R.drawable.background);
					headingLayout.setLayoutParams(headerParam);
					headingLayout.setOrientation(LinearLayout.HORIZONTAL);
					headingLayout.addView(tv_group);

					textLayout = new LinearLayout(getActivity());
					textLayout.setLayoutParams(headerParam);
					textLayout.setOrientation(LinearLayout.HORIZONTAL);
					textLayout.addView(tv_rank);
					textLayout.addView(tv_team);
					textLayout.addView(tv_play);
					textLayout.addView(tv_win);
					textLayout.addView(tv_loss);
					textLayout.addView(tv_diff);
					textLayout.addView(tv_pct);

					// The card holds only the division title and the column titles. Team rows are
					// added afterwards straight to lytContent as separate boxes, not inside this
					// card.
					itemLayout = new LinearLayout(getActivity());
					itemLayout.setBackgroundResource(R.drawable.item_box);
					itemLayout.setLayoutParams(headerParam);
					itemLayout.setOrientation(LinearLayout.VERTICAL);
					itemLayout.addView(headingLayout);
					itemLayout.addView(textLayout);
					lytContent.addView(itemLayout);

					// Each table's first tr is taken as its title row and skipped. Every following
					// tr must hold all the cells read below.
					boolean isHeader = true;
					for (Element leagueItem : league.getElementsByTag("tr")) {

						if (isHeader) {
							isHeader = false;
							continue;
						}

						// Every cell lookup takes first(). A row missing one of these classes
						// makes element null, and the resulting exception stops all further
						// rendering.
						element = leagueItem.getElementsByClass("rank").first();
						tv_rank = new TextView(getActivity());
						tv_rank.setText(element.text());
						tv_rank.setGravity(Gravity.START);
						tv_rank.setTextColor(Color.BLACK);
						tv_rank.setLayoutParams(rankParam);

						linkElements = leagueItem.select("a");
						int teamId;

						// the first number in the row's link identifies the team
						matcher = pattern.matcher(linkElements.get(0).attr("href"));
						// find() takes only the first digit run. For an href whose first digits
						// are 56, teamId is 56, even if more numbers follow.
						if (matcher.find()) {
							teamId = Integer.parseInt(matcher.group());
						} else {
							// With no digits in the link, 0 becomes the key for both lookups
							// below. get(0) on the links throws earlier when the row has no link
							// at all.
							teamId = 0;
						}

						image = new ImageView(getActivity());
						image.setPadding(0, 0, 10, 0);
						image.setAdjustViewBounds(true);
						// The logo gets the rank column's weight of 1, which the team name gives
						// up (4 instead of 5).
						image.setLayoutParams(rankParam);
						image.setImageResource(mConstants.teamLogo.get(teamId));

						teamInfo = mConstants.teamInfo.get(teamId);

						tv_team = new TextView(getActivity());
						// Element 1 of the Constants entry is what is shown as the team name.
						tv_team.setText(teamInfo[1]);
						tv_team.setGravity(Gravity.START);
						tv_team.setTextColor(Color.BLACK);
						tv_team.setLayoutParams(teamParam);

						element = leagueItem.getElementsByClass("mp").first();
						tv_play = new TextView(getActivity());
						tv_play.setText(element.text());
						tv_play.setGravity(Gravity.CENTER);
						tv_play.setTextColor(Color.BLACK);
						tv_play.setLayoutParams(itemParam);

						element = leagueItem.getElementsByClass("won").first();
						tv_win = new TextView(getActivity());
						tv_win.setText(element.text());
						tv_win.setGravity(Gravity.CENTER);
						tv_win.setTextColor(Color.BLACK);
						tv_win.setLayoutParams(itemParam);

						element = leagueItem.getElementsByClass("lost").first();
						tv_loss = new TextView(getActivity());
						tv_loss.setText(element.text());
						tv_loss.setGravity(Gravity.CENTER);
						tv_loss.setTextColor(Color.BLACK);
						tv_loss.setLayoutParams(itemParam);

						element = leagueItem.getElementsByClass("gd").first();
						tv_diff = new TextView(getActivity());
						tv_diff.setText(element.text());
						tv_diff.setGravity(Gravity.CENTER);
						tv_diff.setTextColor(Color.BLACK);
						tv_diff.setLayoutParams(itemParam);

						element = leagueItem.getElementsByClass("pct").first();
						tv_pct = new TextView(getActivity());
						tv_pct.setText(element.text());
						tv_pct.setGravity(Gravity.CENTER);
						tv_pct.setTextColor(Color.BLACK);
						tv_pct.setLayoutParams(itemParam);

						// Each team row gets its own boxed wrapper, added after the division card
						// in page order.
						itemLayout = new LinearLayout(getActivity());
						itemLayout.setLayoutParams(headerParam);
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);
						itemLayout.addView(tv_rank);
						itemLayout.addView(image);
						itemLayout.addView(tv_team);
						itemLayout.addView(tv_play);
						itemLayout.addView(tv_win);
						itemLayout.addView(tv_loss);
						itemLayout.addView(tv_diff);
						itemLayout.addView(tv_pct);

						textLayout = new LinearLayout(getActivity());
						textLayout.setBackgroundResource(R.drawable.item_box);
						textLayout.setLayoutParams(headerParam);
						textLayout.setOrientation(LinearLayout.VERTICAL);
						textLayout.addView(itemLayout);
						lytContent.addView(textLayout);
					}
				}
			} catch (Exception e) {
				// Uses the layout's context, not getActivity(), for the error toast.
				Toast.makeText(lytContent.getContext(), R.string.str_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
