/*
 * Opens the prepackaged SQLite database "nhl" through SQLiteAssetHelper and offers queries on
 * team_colors, matches and standings, plus two write methods. Each query method builds a
 * SQLiteQueryBuilder over the readable database and calls moveToFirst on the result. It then hands
 * the cursor to the caller, who must close it; getStartUpdateTime is the one query method that
 * closes its own cursor. The date queries cover a window of 86400 units from the given value.
 */
package com.ralvirex.nhlscores.sqliteasset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class AppDatabase extends SQLiteAssetHelper {
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "nhl";

	public AppDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Cursor getAllTeamColor() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"_id", "team_name", "color_code"};
		String sqlTables = "team_colors";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
		// moveToFirst's result is dropped. An empty result comes back as is, so callers must check
		// getCount before reading.
		c.moveToFirst();

		return c;
	}

	public Cursor getTeamColor(String team) {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"_id", "color_code"};
		String sqlWhere = "team_name=?";
		String sqlTables = "team_colors";

		qb.setTables(sqlTables);
		// The team name is bound as a selection argument rather than pasted into the SQL.
		Cursor c = qb.query(db, sqlSelect, sqlWhere, new String[]{String.valueOf(team)}, null, null, null);
		c.moveToFirst();

		return c;
	}

	public Cursor getTeamScore(int id) {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"_id", "teamA_score", "teamB_score"};
		// The id is an int, so the concatenated clause can only hold a number.
		String sqlWhere = "_id=" + id;
		String sqlTables = "matches";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
		c.moveToFirst();

		return c;
	}

	public Cursor getSchedules() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// substr takes the first character of each team name and returns it under the aliases
		// teamA_logo and teamB_logo.
		String[] sqlSelect = {"_id", "substr(teamA, 1, 1) as teamA_logo", "teamA", "substr(teamB, 1, 1) as teamB_logo", "teamB", "date_time"};
		// A null teamA_score marks an unplayed match. getScores uses the opposite test, so every
		// match row falls in exactly one of the two lists.
		String sqlWhere = "teamA_score is null";
		String sqlTables = "matches";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
		c.moveToFirst();

		return c;
	}

	public Cursor getSchedulesByDate(long ts) {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"_id", "teamH", "teamA", "date_time"};
		// Both ends are inclusive. For ts = 1000 the window is 1000..87400, so a match at exactly
		// ts + 86400 is returned for this day and also for a query starting at that time.
		String sqlWhere = "date_time>=" + ts + " and date_time<=" + (ts + (24 * 60 * 60));
		String sqlTables = "matches";

		qb.setTables(sqlTables);
		// Sorted by date_time; getScoresByDate passes no order.
		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "date_time");
		c.moveToFirst();

		return c;
	}

	public Cursor getScores() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"_id", "substr(teamA, 1, 1) as teamA_logo", "teamA", "teamA_score", "substr(teamB, 1, 1) as teamB_logo", "teamB", "teamB_score"};
		String sqlWhere = "teamA_score is not null";
		String sqlTables = "matches";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
		c.moveToFirst();

		return c;
	}

	public Cursor getScoresByDate(long ts) {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"_id", "substr(teamA, 1, 1) as teamA_logo", "teamA", "teamA_score", "substr(teamB, 1, 1) as teamB_logo", "teamB", "teamB_score"};
		// Same inclusive window as getSchedulesByDate, limited to matches that have a score.
		String sqlWhere = "date_time>=" + ts + " and date_time<=" + (ts + (24 * 60 * 60)) + " and teamA_score is not null";
		String sqlTables = "matches";

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, null);
		c.moveToFirst();

		return c;
	}

	public Cursor getStandings() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"_id", "league_key", "league_title", "rank", "team",
				"match_played", "match_wins", "match_losses", "match_behind", "winning_percentage"};
		String sqlTables = "standings";

		qb.setTables(sqlTables);
		// Returns every standings row, with no filter or order.
		Cursor c = qb.query(db, sqlSelect, null, null, null, null, null);
		c.moveToFirst();

		return c;
	}

	/**
	 * Reads the date_time of the first row of unplayed matches in time order; returns 0 when there
	 * is none.
	 */
	public long getStartUpdateTime() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = {"date_time"};
		String sqlWhere = "teamA_score is null";
		String sqlTables = "matches";

		qb.setTables(sqlTables);
		// Ascending date_time order, so the first row is the earliest unplayed match.
		Cursor c = qb.query(db, sqlSelect, sqlWhere, null, null, null, "date_time");

		try {
			if (c.moveToFirst()) {
				return c.getLong(c.getColumnIndex("date_time"));
			} else {
				return 0L;
			}
		} finally {
			// Runs after either return value has been read, so this cursor never leaks.
			c.close();
		}
	}

	/**
	 * Inserts one fixed row into the "scores" table and closes the database handle. A later
	 * getReadableDatabase or getWritableDatabase call opens it again.
	 */
	public void saveScores() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("teamA", "Brazil");
		cv.put("teamA_score", "1");
		cv.put("teamB", "Argentina");
		cv.put("teamB_score", "2");
		cv.put("day", "Thu");
		cv.put("date", "16/06/2014");
		cv.put("match_link", "http://google.com");

		db.insert("scores", null, cv);
		db.close();
	}

	public void updateDB(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		// Splits on every ';'. A statement may not contain ';' inside a string literal. A trailing
		// ';' adds nothing, since String.split drops trailing empty strings: "A;B;" gives two
		// statements.
		String[] sqls = sql.split(";");

		for (String s : sqls) {
			// Statements run one by one with no transaction, so an exception partway leaves the
			// earlier ones applied and skips the close below.
			db.execSQL(s);
		}

		db.close();
	}
}
