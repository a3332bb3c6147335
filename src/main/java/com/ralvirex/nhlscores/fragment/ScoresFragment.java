/*
 * Shows hockey results scraped from a scoresway JSON block, one page at a time. A scrapData task
 * first clears the list. It then builds a request URL from currentRoundId, page, shiftNext and
 * shiftPrev and downloads it in the background. Finally it parses the HTML inside the JSON reply
 * into {matchId, homeId, awayId, result, date, highlight} rows for ScoreAdapter. The arrows change
 * page and the shift values before starting a new task, swipe-to-refresh reloads only page 0, and
 * tapping a row opens ScoreDetailActivity for that match.
 */
package com.ralvirex.nhlscores.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.activity.ScoreDetailActivity;
import com.ralvirex.nhlscores.adapter.ScoreAdapter;
import com.ralvirex.nhlscores.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScoresFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

	private ArrayList<String[]> scores = new ArrayList<>();	
	private ScoreAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout ivLeftArrow, ivRightArrow;
	private TextView tvWait;
	/**
	 * page is 0 for the first page loaded and goes negative as the left arrow steps back.
	 */
	private int currentRoundId = 6673, page = 0, roundIdx = 0;
	private int[] roundId = new int[]{6673,6674};
	private long[] dateArr = new long[]{1538607600000L};
	/**
	 * Both shift values are spliced into the JSON text unquoted, so "null" becomes a JSON null.
	 */
	private String shiftNext = "32", shiftPrev = "null";
	private String[] month = new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};


	public ScoresFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_scores, container, false);


		final ListView lv = rootView.findViewById(R.id.list);

		swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		tvWait = rootView.findViewById(R.id.tv_wait);

		ivLeftArrow = rootView.findViewById(R.id.img_left);
		ivRightArrow = rootView.findViewById(R.id.img_right);

		// roundIdx counts the timestamps already passed and indexes roundId, so roundId needs one
		// more entry than dateArr. With one timestamp: before it the round is 6673, after it 6674.
		// It starts again from 0 each time the view is created.
		roundIdx = 0;
		for(long timestamp:dateArr){
			if(System.currentTimeMillis()>timestamp)roundIdx++;
		}
		currentRoundId = roundId[roundIdx];

		ivLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				page--;
				// Once page is below 0, the right arrow is shown so the user can step forward
				// again.
				if(page<0)ivRightArrow.setVisibility(View.VISIBLE);
				shiftNext = "12";
				shiftPrev = "13";
					
				new scrapData().execute();
			}
		});
	

		ivRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(page<=0)page++;
				
				// Reaching 0 restores the shift values of the first load, so that page is
				// requested exactly as at start-up, and the right arrow is hidden.
				if(page==0){
					shiftNext = "32";
					shiftPrev = "null";
					ivRightArrow.setVisibility(View.GONE);
				}				
				new scrapData().execute();

			}
		});

		adapter = new ScoreAdapter(getActivity(), R.layout.item_score, scores);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String[] scoreInfo = scores.get(position);

				String matchUrl = "http://www.scoresway.com/?sport=hockey&page=match&id=" + scoreInfo[0];
				Intent newIntent = new Intent(getActivity(), ScoreDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("link", matchUrl);
				// scoreInfo[5] is the string "true" or "false", taken from the row's highlight
				// class.
				b.putString("highlight", scoreInfo[5]);
				newIntent.putExtras(b);
				startActivity(newIntent);
			}
		});

		swipeRefreshLayout.setOnRefreshListener(this);		

		// Posting delays the first load until the view has been laid out, and the refresh spinner
		// is switched on at the same moment.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);	
				new scrapData().execute();
			}
		});

		return rootView;
	}

	@Override
	public void onRefresh() {

		// Other pages are not reloaded; the spinner is simply stopped.
		if(page==0){
			new scrapData().execute();
		}
		else	swipeRefreshLayout.setRefreshing(false);

	}

	/**
	 * Retrieving data from scoresway site
	 * 
	 */
	private class scrapData extends AsyncTask<Void, Void, Integer> {
		private String scrapedHtml;
		
		@Override
		protected void onPreExecute() {
			scores.clear();
			adapter.notifyDataSetChanged();
			tvWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {

				Calendar c = Calendar.getInstance();  

				String baseUrl = "http://www.scoresway.com/a/block_competition_matches?sport=hockey&block_id=block_competition_matches_fixtures_results_d41d8cd98f00b204e9800998ecf8427e&service_id=block.competition_matches.fixtures_results&callback_params={\"p\":0,\"competition_id\":0,\"season_id\":0,";
				String roundPart = "\"round_id\":"+currentRoundId+",\"group_id\":0,\"shift_next\":"+shiftNext+",\"shift_prev\":"+shiftPrev+"}";		
				// Appending the current time makes each request URL differ from the last.
				String endPart = "&action=changePage&params={\"p\":"+page+"}&time="+c.getTime();
				String url = baseUrl+roundPart+endPart;
				// If the download fails, scrapedHtml stays null. The JSON parse then throws, and
				// the update ends with an error message.
				scrapedHtml = Utils.downloadUrl(url);
			} 
			catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer taskResult) {

			try {

				JSONObject jObj = new JSONObject(scrapedHtml);
				
				JSONArray jArray = jObj.getJSONArray("commands");
				
				// commands[1] carries the paging flag for the left arrow. commands[0] carries the
				// HTML of the result rows.
				boolean hasLeft = jArray.getJSONObject(1).getJSONObject("parameters").getJSONObject("attributes").getBoolean("has_previous_page");
				
				if(hasLeft) ivLeftArrow.setVisibility(View.VISIBLE);
				else ivLeftArrow.setVisibility(View.GONE);

				String content  = jArray.getJSONObject(0).getJSONObject("parameters").getString("content");		
				Element ref;
				Document xmlData = Jsoup.parse(content);
				Elements elements = xmlData.getElementsByTag("tr");	
				// Rows are reversed, so the last row of the block becomes the first list item.
				Collections.reverse(elements);
				Pattern p = Pattern.compile("\\d+");
				for (Element element : elements) {	
					String homeId="", awayId="", matchId="", date="", result="";
					String highlight = "false";
					// count is the 1-based index of the current cell. It ends at 1 only when a row
					// is dropped or has no cells, and that is what decides the add at the bottom.
					int count = 1;
					Elements e2 = element.getElementsByTag("td");
					String classname = element.className();
					if(classname.contains("highlight")) highlight = "true";

					for (Element e : e2) {

						if(count==1){					
							// first cell is skipped
						}
						else 	
							if(count==2){
								String dateTxt[] = e.text().trim().split("/");
								int m = Integer.parseInt(dateTxt[1].trim());
								// Splitting the cell text on '/' gives day, month and two-digit
								// year. For example, month 3 maps to month[2], 'Mar', and the year
								// gets a '20' prefix.
								date = dateTxt[0]+" "+month[m-1]+" 20"+dateTxt[2];
							}
							else  if(count==3){
								Matcher m = p.matcher(e.html());
								// The first run of digits in the cell's HTML is taken as the team
								// id.
								if(m.find()) homeId = m.group();
							}
							else  if(count==4){
								String score = e.text().trim();
								// A result needs a '-' and more than one character, so a lone '-'
								// does not count.
								if(score.length()>1 && score.contains("-")){
									result = score;
									ref  = e.select("a").first();
									Matcher m1 = p.matcher(ref!=null ? ref.attr("href") : "");
									// The match id is the first run of digits in the score link's
									// href. Without a link it stays empty.
									if(m1.find()) matchId = m1.group();
								}
								else {
									// no result yet: the row is dropped
									count = 1;
									break;
								}
							}
							else  if(count==5){
								Matcher m = p.matcher(e.html());
								if(m.find()) awayId = m.group();
							}
							else break;
						count++;
					}

					// A row that stops before cell 4 is still added, with its missing fields left
					// empty.
					if(count!=1) scores.add(new String[]{matchId, homeId, awayId, result, date, highlight});
				}					
				adapter.notifyDataSetChanged();	
			} 
			catch (Exception ignored) {
				Toast.makeText(tvWait.getContext(), R.string.str_error, Toast.LENGTH_SHORT).show();
			}
			// Both run after success or failure, so the spinner and the wait label are always
			// cleared.
			swipeRefreshLayout.setRefreshing(false);
			tvWait.setVisibility(View.GONE);
		}		
	}
}
