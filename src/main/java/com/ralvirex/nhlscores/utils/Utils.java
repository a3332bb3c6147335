package com.ralvirex.nhlscores.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class Utils {

	/**
	 * The time of day of millis in the device's time zone, e.g. "19:00".
	 */
	public static String getTimeInCurrentTimeZone(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		format.setTimeZone(TimeZone.getDefault());
		return format.format(new Date(millis));
	}

	public static String loadJSONFromAsset(Context context, String name) throws IOException {
		InputStream is = context.getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
		is.close();
		return out.toString("UTF-8");
	}

	/**
	 * An HTML table of a JSON array of objects: a heading row of the keys, then one row per object
	 * with its values for those keys, in the keys' order.
	 */
	public static String generateTable(String json, String[] keys) throws JSONException {
		JSONArray array = new JSONArray(json);
		String table = "<table border='1' bordercolor='#33b5e5' style='border-collapse:collapse' width='100%'><tr>";
		for (String key : keys) table += "<th bgcolor='#33b5e5'>" + key + "</th>";
		table += "</tr>";
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			table += "<tr>";
			for (String key : keys) table += "<td>" + item.optString(key) + "</td>";
			table += "</tr>";
		}
		return table + "</table>";
	}

	/**
	 * The body of a GET of url. Jsoup encodes the raw spaces, quotes and braces the address holds.
	 */
	public static String downloadUrl(String url) throws IOException {
		return Jsoup.connect(url).timeout(0).ignoreContentType(true).execute().body();
	}
}
