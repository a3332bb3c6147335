/*
 * Lists NHL news scraped from the ESPN NHL page. A background task downloads the page with Jsoup.
 * On the main thread, each article.contentItem becomes a {title, subhead, photo, link} array in
 * newsItems, the list that NewsAdapter shows, and a tap opens that article's link in a browser. A
 * wait label is visible while loading and hidden once parsing ends.
 */
package com.ralvirex.nhlscores.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.adapter.NewsAdapter;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsFragment extends ListFragment {	
	/**
	 * Shared with the adapter. Each entry is {title, subhead, image URL, href}, and
	 * onListItemClick reads index 3.
	 */
	private ArrayList<String[]> newsItems = new ArrayList<>();
	private NewsAdapter adapter;
	private TextView tvWait;
	
	public NewsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		
		tvWait = rootView.findViewById(R.id.tv_wait);
		
		// execute() runs onPreExecute at once, before the adapter exists. onPostExecute runs later
		// on the main thread, after this method has set the adapter, so its notifyDataSetChanged
		// calls find it.
		new scrapData().execute();
		
		adapter = new NewsAdapter(getActivity(),R.layout.item_news, newsItems);
		setListAdapter(adapter);
		
		return rootView;	
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String[] data = 	newsItems.get(position);
		// The href is appended to the site root, so a relative path such as /nhl/story becomes a
		// full URL.
		String url = "http://www.espn.in"+data[3];
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Retrieving data from espn site
	 * 
	 */
	private class scrapData extends AsyncTask<Void, Void, Integer> {
		Document xmlData;
		
		@Override
		protected void onPreExecute() {
			newsItems.clear();
			tvWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			try {
				// A timeout of 0 means Jsoup waits without limit. If the fetch fails, xmlData
				// stays null, the list stays empty and an error message is shown.
				xmlData = Jsoup.connect("http://www.espn.in/nhl/").timeout(0).ignoreContentType(true).get();
				
			} 
			catch (Exception e) {} 
			return null;				
		}

		@Override
		protected void onPostExecute(Integer result) {

			if(xmlData!=null){
				Elements elements = xmlData.select("article.contentItem");	
				
				String title, header, link;
				for (Element element : elements) {					
					String photo = "";
					title  = element.select("h1.contentItem__title").text().trim();
					header = element.select("p.contentItem__subhead").text().trim();				
					Element ref = element.select("img.media-wrapper_image").first();
					// Articles without that image keep an empty photo string.
					if(ref!=null)photo = ref.attr("data-default-src");
					// link stays empty when an article has no anchor.
					link = element.select("a").attr("href");
					// Only articles with both a title and a subhead are kept. Others still take
					// part in the loop but add nothing.
					if(!title.equals("") && !header.equals(""))newsItems.add(new String[]{title,header,photo,link});
						adapter.notifyDataSetChanged();	
				}
			}
			else Toast.makeText(tvWait.getContext(), R.string.str_error, Toast.LENGTH_SHORT).show();
			tvWait.setVisibility(View.GONE);
		}		
	}
}
