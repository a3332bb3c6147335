/*
 * Keeps one lazily built, process-wide table of teams. The private constructor fills two sparse
 * maps keyed by the same team id: one holds the abbreviation and full name, the other the logo
 * drawable. getInstance hands out that single object. Callers look up an id in both teamInfo and
 * teamLogo, so each id has to go through add to be present in both.
 */
package com.ralvirex.nhlscores.utils;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ralvirex.nhlscores.R;

/**
 * The clubs of the 2018-19 season by team id, in the alphabetical order of their full names, as
 * the site's links and the bundled database number them. Id 0 is a team not known.
 */
public class Constants {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static Constants instance;

	/**
	 * Team id to {abbreviation, name}.
	 */
	public SparseArray<String[]> teamInfo = new SparseArray<>();
	/**
	 * Team id to the drawable id of its logo.
	 */
	public SparseIntArray teamLogo = new SparseIntArray();

	/**
	 * Ids run 0 to 31 with no gaps, 32 entries in all; looking up any other id gives null from
	 * teamInfo and 0 from teamLogo, the defaults of SparseArray and SparseIntArray.
	 */
	private Constants() {
		add(0, "", "Unknown", R.drawable.logo_unknown);
		add(1, "ANA", "Anaheim Ducks", R.drawable.logo_ana);
		add(2, "ARI", "Arizona Coyotes", R.drawable.logo_ari);
		add(3, "BOS", "Boston Bruins", R.drawable.logo_bos);
		add(4, "BUF", "Buffalo Sabres", R.drawable.logo_buf);
		add(5, "CGY", "Calgary Flames", R.drawable.logo_cgy);
		add(6, "CAR", "Carolina Hurricanes", R.drawable.logo_car);
		add(7, "CHI", "Chicago Blackhawks", R.drawable.logo_chi);
		add(8, "COL", "Colorado Avalanche", R.drawable.logo_col);
		add(9, "CBJ", "Columbus Blue Jackets", R.drawable.logo_cbj);
		add(10, "DAL", "Dallas Stars", R.drawable.logo_dal);
		add(11, "DET", "Detroit Red Wings", R.drawable.logo_det);
		add(12, "EDM", "Edmonton Oilers", R.drawable.logo_edm);
		add(13, "FLA", "Florida Panthers", R.drawable.logo_fla);
		add(14, "LAK", "Los Angeles Kings", R.drawable.logo_lak);
		add(15, "MIN", "Minnesota Wild", R.drawable.logo_min);
		add(16, "MTL", "Montreal Canadiens", R.drawable.logo_mtl);
		add(17, "NSH", "Nashville Predators", R.drawable.logo_nsh);
		add(18, "NJD", "New Jersey Devils", R.drawable.logo_njd);
		add(19, "NYI", "New York Islanders", R.drawable.logo_nyi);
		add(20, "NYR", "New York Rangers", R.drawable.logo_nyr);
		add(21, "OTT", "Ottawa Senators", R.drawable.logo_ott);
		add(22, "PHI", "Philadelphia Flyers", R.drawable.logo_phi);
		add(23, "PIT", "Pittsburgh Penguins", R.drawable.logo_pit);
		add(24, "SJS", "San Jose Sharks", R.drawable.logo_sjs);
		add(25, "STL", "St. Louis Blues", R.drawable.logo_stl);
		add(26, "TBL", "Tampa Bay Lightning", R.drawable.logo_tbl);
		add(27, "TOR", "Toronto Maple Leafs", R.drawable.logo_tor);
		add(28, "VAN", "Vancouver Canucks", R.drawable.logo_van);
		add(29, "VGK", "Vegas Golden Knights", R.drawable.logo_vgk);
		add(30, "WSH", "Washington Capitals", R.drawable.logo_wsh);
		add(31, "WPG", "Winnipeg Jets", R.drawable.logo_wpg);
	}

	/**
	 * Synchronized so two threads arriving first at once cannot build two instances; later calls
	 * only read the field.
	 */
	public static synchronized Constants getInstance() {
		if (instance == null) instance = new Constants();
		return instance;
	}

	/**
	 * Writes the same id into both maps so they stay aligned; a repeated id replaces the earlier
	 * entry in each.
	 */
	private void add(int id, String abbreviation, String name, int logo) {
		teamInfo.put(id, new String[]{abbreviation, name});
		teamLogo.put(id, logo);
	}
}
