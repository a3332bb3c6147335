/*
 * Shows a table of hockey players ranked by goals, scraped from a scoresway block. onPreExecute
 * puts a centred wait label into contentLayout, and the background step downloads the page with
 * Jsoup into xmlData. onPostExecute then clears the layout, rebuilds each data row as Player, Team
 * and Value cells of an HTML table, and shows it in a WebView. Any failure while building ends in
 * a short error toast.
 */
package com.ralvirex.nhlscores.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.nhlscores.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PlayersFragment extends Fragment{
	/**
	 * Set by the background step and read only in onPostExecute.
	 */
	Document xmlData;
	LinearLayout lytContent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		lytContent = rootView.findViewById(R.id.contentLayout);
		new scrapData().execute();
		return rootView;
	}
	
	private class scrapData extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// The label fills the layout, so its centred text sits in the middle of the content
			// area.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			TextView tvWait = new TextView(getActivity());
			tvWait.setTextColor(Color.BLACK);
			tvWait.setGravity(Gravity.CENTER);
			tvWait.setLayoutParams(param);
			tvWait.setText(R.string.str_wait);
			lytContent.addView(tvWait);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {		
				// With a timeout of 0 there is no time limit. On failure xmlData stays null.
				// onPostExecute then throws after removing the wait label, and shows an error
				// message.
				xmlData = Jsoup.connect("http://www.scoresway.com/b/block.competition_players?p=0&season_id=2279&player_stat_type=goals&sport=hockey").timeout(0).ignoreContentType(true).get();	
			} 
			catch (Exception e) {	
				e.printStackTrace();    
			}	
			return null;				
		}

		@Override
		protected void onPostExecute(Integer result) {

			try {
				
				lytContent.removeAllViews();


				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);

				Elements list = xmlData.getElementsByTag("tr");
				String table = "<table border='1' bordercolor='#33b5e5' style='border-collapse:collapse' width='100%'><tr><th bgcolor='#33b5e5'>Player</th><th bgcolor='#33b5e5'>Team</th><th bgcolor='#33b5e5'>Value</th></tr>";
				boolean isHeader = true;
                for (Element ele:list){
					// The first tr of the page is skipped, because the table string already
					// carries its own header row.
					if (isHeader) {isHeader=false; continue;}
					Elements player = ele.getElementsByClass("player");
					Elements team = ele.getElementsByClass("team");
					Elements value = ele.getElementsByClass("value");
					// Elements.text() joins the text of every matching cell with spaces. It gives
					// an empty string when a row has no element with that class.
					table += "<tr><td>"+player.text()+"</td><td>"+team.text()+"</td><td>"+value.text()+"</td></tr>";
				}
				table +="</table>";

				WebView webView = new WebView(getActivity());
				webView.setLayoutParams(param);
				// The empty base URL and the UTF-8 encoding let the HTML string render as it is.
				webView.loadDataWithBaseURL("", table, "text/html", "UTF-8", "");
				lytContent.addView(webView);
			}
			catch (Exception ignored) {
				Toast.makeText(lytContent.getContext(), R.string.str_error, Toast.LENGTH_SHORT).show();
			}
		}		
	}
}
