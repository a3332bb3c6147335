/*
 * Shows a fixed archive table. A background task reads the bundled archive.json asset into the
 * json field. Back on the main thread, Utils.generateTable turns it into HTML with the columns
 * season, winner and runner_up, and a WebView shows that HTML inside contentLayout. The task
 * starts once each time the view is created.
 */
package com.ralvirex.nhlscores.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.utils.Utils;

public class ArchiveFragment extends Fragment{
	private LinearLayout lytContent;
	private String json;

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
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			try {
				// Runs off the main thread. If reading fails, json keeps its previous value, which
				// is null on the first run.
				json = Utils.loadJSONFromAsset(getContext(),"archive.json");
			} 
			catch (Exception e) {}
			return null;				
		}

		@Override
		protected void onPostExecute(Integer result) {

			try {
				
				lytContent.removeAllViews();


				// Weight 1 lets the WebView take the spare space in contentLayout.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
                           
				String[] tableTitle  = new String[]{"season","winner","runner_up"};
				String table = Utils.generateTable(json,tableTitle);

				WebView webView = new WebView(getActivity());
				webView.setLayoutParams(param);
				webView.loadDataWithBaseURL("", table, "text/html", "UTF-8", "");
				lytContent.addView(webView);
			}
			catch (Exception e) {				 
				e.printStackTrace(); 
			}
		}		
	}
}
