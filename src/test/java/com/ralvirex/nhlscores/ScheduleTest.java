/*
 * Seeds the bundled database with three matches around the device's current day, then drives
 * SchedulesFragment. One test pages by day with the arrows. The other sets an alarm through the
 * bell's dialog, fires it to post the notification, and removes it again. Both depend on the rows
 * added before each test: 101 and 102 start tomorrow at 19:00 and 22:00 local time, and 100 at
 * today's midnight, already past.
 */
package com.ralvirex.nhlscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralvirex.nhlscores.fragment.SchedulesFragment;
import com.ralvirex.nhlscores.sqliteasset.AppDatabase;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * Tomorrow's local midnight in epoch seconds, kept for the alarm-time check.
	 */
	private long tomorrow;

	/** Today: a match already started; tomorrow: two matches not yet started. */
	@Before
	public void matchesNearToday() {
		// Keeps today's date but sets the clock to 00:00:00; milliseconds are not reset, and the
		// division by 1000 drops them.
		Calendar day = Calendar.getInstance();
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long today = day.getTimeInMillis() / 1000;
		// Adds 86400 seconds, one day.
		tomorrow = today + 24 * 60 * 60;
		// Three statements in one call, separated by semicolons, the form updateDB takes. The team
		// ids follow Constants, and the last value of each row is the start in epoch seconds.
		new AppDatabase(RuntimeEnvironment.getApplication()).updateDB(
				"insert into matches values (100, 3, 27, 3, null, null, " + today + ");"
						+ "insert into matches values (101, 30, 23, 30, null, null, " + (tomorrow + 19 * 3600) + ");"
						+ "insert into matches values (102, 24, 1, 24, null, null, " + (tomorrow + 22 * 3600) + ")");
	}

	/**
	 * Reads the teamA text of a laid-out row, so the position must be one the list has drawn.
	 */
	private static String teamA(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.teamA)).getText().toString();
	}

	@Test
	public void scheduleListsOneDayAndArrowsMoveADay() throws Exception {
		// Section 1 is the schedule, the second case in MainActivity's switch.
		View schedule = TestApp.fragment(TestApp.open(1), SchedulesFragment.class).getView();
		ListView list = schedule.findViewById(android.R.id.list);
		TextView date = schedule.findViewById(R.id.tvDate);
		// Exactly one row, since today holds only match 100.
		TestApp.until(() -> list.getChildCount() == 1);
		// Toronto is team 27, the second id in match 100's row.
		assertEquals("Toronto Maple Leafs", teamA(list, 0));
		// the match has started: no bell
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_alarm).getVisibility());
		// Kept to check that going right and then back left restores the same date label.
		String today = date.getText().toString();
		// Today's cursor, captured before the move so that its closing can be checked.
		Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();

		// The right arrow moves the list one day forward.
		schedule.findViewById(R.id.img_right).performClick();
		// the day left behind lets go of its cursor
		assertTrue(shown.isClosed());
		// Tomorrow holds 101 and 102 in start order: Pittsburgh (23) at 19:00, then Anaheim (1) at
		// 22:00.
		TestApp.until(() -> list.getChildCount() == 2);
		assertEquals("Pittsburgh Penguins", teamA(list, 0));
		assertEquals("Anaheim Ducks", teamA(list, 1));
		assertTrue(!today.equals(date.getText().toString()));

		schedule.findViewById(R.id.img_left).performClick();
		TestApp.until(() -> list.getChildCount() == 1);
		assertEquals(today, date.getText().toString());
	}

	@Test
	public void bellSetsTheAlarmWhichPostsTheNotificationAndRemoveCancelsIt() throws Exception {
		View schedule = TestApp.fragment(TestApp.open(1), SchedulesFragment.class).getView();
		ListView list = schedule.findViewById(android.R.id.list);
		// Moves to tomorrow, where neither match has started, so the bell shows.
		schedule.findViewById(R.id.img_right).performClick();
		TestApp.until(() -> list.getChildCount() == 2);
		ImageView bell = list.getChildAt(0).findViewById(R.id.iv_alarm);
		assertEquals(View.VISIBLE, bell.getVisibility());

		// The bell opens the dialog whose hour and minute pickers set how long before the start to
		// notify.
		bell.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notify me:", shadowOf(dialog).getTitle().toString());
		((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(1);
		((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(3);
		// The positive button sets the alarm; the single looper idle lets the queued UI work
		// finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.until(() -> true);

		AlarmManager am = (AlarmManager) schedule.getContext().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		long start = (tomorrow + 19 * 3600) * 1000L;
		// start is match 101's start in milliseconds, the unit AlarmManager uses; the alarm is due
		// 90 minutes before it.
		assertEquals(start - 90 * 60 * 1000, alarm.getTriggerAtMs());
		int alarmColor = ContextCompat.getColor(schedule.getContext(), R.color.alarm);
		// Once an alarm is set the bell is tinted with the alarm color, compared through the
		// filter's equals.
		assertEquals(new PorterDuffColorFilter(alarmColor, PorterDuff.Mode.SRC_ATOP), bell.getColorFilter());
		assertEquals("Notification updated for Pittsburgh Penguins @ Washington Capitals", ShadowToast.getTextOfLatestToast());

		// Sends the alarm's PendingIntent by hand, as the firing would, which reaches
		// AlarmReceiver and posts under match id 101.
		alarm.operation.send();
		TestApp.until(() -> true);
		NotificationManager nm = (NotificationManager) schedule.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(101);
		assertNotNull(posted);
		// The title is teamA @ teamH, the way AlarmReceiver builds it.
		assertEquals("Pittsburgh Penguins @ Washington Capitals", posted.extras.getString(Notification.EXTRA_TITLE));

		// A second click on the same bell reopens the dialog with the stored hour.
		bell.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.np_hour)).getValue());
		// The neutral button removes the alarm: no alarm is left scheduled and the bell turns grey
		// again.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestApp.until(() -> true);
		assertNull(shadowOf(am).getNextScheduledAlarm());
		int grey = ContextCompat.getColor(schedule.getContext(), R.color.grey);
		assertEquals(new PorterDuffColorFilter(grey, PorterDuff.Mode.SRC_ATOP), bell.getColorFilter());
	}
}
