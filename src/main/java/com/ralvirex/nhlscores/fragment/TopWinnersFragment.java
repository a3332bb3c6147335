/*
 * Loads top_winner.json from the app's assets on a background thread, turns it into HTML with
 * Utils.generateTable, and shows the result in a WebView inside the content area. The json field
 * carries the text from doInBackground to onPostExecute. Exceptions in both steps are caught and
 * ignored, so a failure leaves no message.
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

public class TopWinnersFragment extends Fragment {
	/**
	 * Set on the worker thread and read in onPostExecute; stays null if loading failed.
	 */
	private String json;
	private LinearLayout lytContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_main, container, false);

		lytContent = mainView.findViewById(R.id.contentLayout);
		new scrapData().execute();

		return mainView;
	}

	private class scrapData extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// A failed load is swallowed here, and onPostExecute still runs with json null.
				json = Utils.loadJSONFromAsset(getContext(), "top_winner.json");
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Runs before building, so a later exception leaves the content area empty.
				lytContent.removeAllViews();

				LinearLayout.LayoutParams fullLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						1f);

				// "team" and "wins" are passed to Utils.generateTable together with the JSON text.
				String html = Utils.generateTable(json, new String[]{"team", "wins"});

				WebView webView = new WebView(getActivity());
				webView.setLayoutParams(fullLayoutParam);
				// Loads the string as UTF-8 HTML with empty base and history URLs.
				webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				lytContent.addView(webView);
			} catch (Exception e) {

			}
		}
	}
}
