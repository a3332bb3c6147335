package com.ralvirex.nhlscores;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ralvirex.nhlscores.sqliteasset.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each public call of AppDatabase answers from, or writes to, the bundled "nhl" database. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
	private final AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());

	@Test
	public void readHelpersAnswerFromTheBundledDatabase() {
		assertEquals(4, db.getAllTeamColor().getCount());
		Cursor color = db.getTeamColor("Boston Bruins");
		assertEquals("#FFB81C", color.getString(color.getColumnIndex("color_code")));
		Cursor score = db.getTeamScore(1);
		assertEquals(2, score.getInt(score.getColumnIndex("teamA_score")));
		assertEquals(3, score.getInt(score.getColumnIndex("teamB_score")));
		assertEquals(4, db.getSchedules().getCount());
		assertEquals(6, db.getScores().getCount());
		assertEquals(3, db.getStandings().getCount());

		// the four matches from 23:00 UTC on 20/10/18, in time order
		Cursor day = db.getSchedulesByDate(1540076400L - 3600);
		assertEquals(4, day.getCount());
		assertEquals(1540076400L, day.getLong(day.getColumnIndex("date_time")));
		// the window takes in both its ends: the next day's first matches too
		assertEquals(6, db.getScoresByDate(1538607600L).getCount());
		assertEquals(1540076400L, db.getStartUpdateTime());
	}

	@Test
	public void writeHelpersChangeTheBundledDatabase() {
		db.saveScores();
		Cursor saved = db.getReadableDatabase().rawQuery("select teamA, teamB from scores", null);
		saved.moveToFirst();
		assertEquals(1, saved.getCount());
		assertEquals("Brazil", saved.getString(0));

		db.updateDB("update matches set teamA_score = 1, teamB_score = 4 where _id = 7;"
				+ "update matches set teamA_score = 2, teamB_score = 0 where _id = 8");
		assertEquals(6 + 2, db.getScores().getCount());
		Cursor score = db.getTeamScore(7);
		assertEquals(4, score.getInt(score.getColumnIndex("teamB_score")));
		// the first of the matches not yet played
		assertEquals(1540080000L, db.getStartUpdateTime());
	}
}
