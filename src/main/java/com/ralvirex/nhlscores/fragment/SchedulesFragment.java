/*
 * Shows the games stored in the local database for one day at a time. The day lives in cal. It
 * starts at today, or at the fixed season start if today is earlier, and the left and right arrows
 * move it by one day. Each change updates the date label, then passes the day's start in epoch
 * seconds to getSchedulesByDate, and the resulting cursor feeds a new ScheduleAdapter. The cursor
 * and the database stay open until onDestroyView.
 */
package com.ralvirex.nhlscores.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.adapter.ScheduleAdapter;
import com.ralvirex.nhlscores.sqliteasset.AppDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SchedulesFragment extends ListFragment{

	private AppDatabase db;
	private ScheduleAdapter adapter;
	private Cursor schedules;
	private View rootView;
	/**
	 * Renders the full weekday name, the full month name and the day number, in the device's
	 * default language.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
	private Calendar cal = Calendar.getInstance();
	private Calendar seasonStart = Calendar.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
		db = new AppDatabase(getActivity());

		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		try {
			seasonStart.setTime(formatter.parse("15/09/2018"));
			// Days before the season start are moved forward to it; later days keep today.
			if(cal.before(seasonStart))cal.setTime(formatter.parse("15/09/2018"));
		} catch (ParseException ignored) {}


		// Needs rootView, so it must follow the inflate call above.
		setWeekDate();

		ImageView ivPrev = rootView.findViewById(R.id.img_left);
		ivPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each move closes the cursor, then re-queries and replaces both the cursor and the
				// adapter for the new day.
				cal.add(Calendar.DATE, -1);
				setWeekDate();
				schedules.close();
				schedules = db.getSchedulesByDate(getStartTimeInSeconds());
				adapter = new ScheduleAdapter(getActivity(),schedules,0);
				setListAdapter(adapter);
			}
		});

		ImageView ivNext = rootView.findViewById(R.id.img_right);
		ivNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cal.add(Calendar.DATE, 1);
				setWeekDate();
				schedules.close();
				schedules = db.getSchedulesByDate(getStartTimeInSeconds());
				adapter = new ScheduleAdapter(getActivity(),schedules,0);
				setListAdapter(adapter);
			}
		});
		
		schedules = db.getSchedulesByDate(getStartTimeInSeconds());
		adapter = new ScheduleAdapter(getActivity(),schedules,0);
		setListAdapter(adapter);
		
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		schedules.close();
		db.close();
	}

	private long getStartTimeInSeconds() {

		Calendar nowDayStart = Calendar.getInstance(TimeZone.getDefault());

		// set() leaves the millisecond field at its current value. Integer division by 1000 drops
		// it, so a time of 00:00:00.734 still yields the exact second of midnight.
		nowDayStart.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return nowDayStart.getTimeInMillis() / 1000;
	}
	
	private void setWeekDate(){
		((TextView)rootView.findViewById(R.id.tvDate)).setText(dateFormat.format(cal.getTime()));
	}
}
