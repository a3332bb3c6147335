/*
 * Binds rows of a schedule cursor (match id, date_time in seconds, home and away team ids) to
 * views showing logos, names and local start time, and lets the user set a pre-match notification
 * for an upcoming match. The chosen offset lives in a private SharedPreferences file under the
 * match id plus "a" (alarm set), "h" (hours) and "m" (ten-minute steps). The alarm is a broadcast
 * PendingIntent to AlarmReceiver whose request code is the match id, so setAlarm and cancelAlarm
 * must use the same id and receiver for a cancel to match. Matches whose start has passed hide the
 * icon and drop their keys.
 */
package com.ralvirex.nhlscores.adapter;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.utils.AlarmReceiver;
import com.ralvirex.nhlscores.utils.Constants;
import com.ralvirex.nhlscores.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private Constants mConstants = Constants.getInstance();
    private SharedPreferences sp;
    /**
     * builder and alertView are shared fields overwritten on every click; the dialog listeners
     * work through the captured npHour and npMinute locals instead.
     */
    private AlertDialog.Builder builder;
    private View alertView;
    private int mHour, mMinute;

    public ScheduleAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {

        final int matchId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        // date_time is stored in seconds; multiplying by 1000L as a long gives epoch milliseconds
        // without int overflow, e.g. 3600 becomes 3600000.
        final long matchTime = cursor.getLong(cursor.getColumnIndex("date_time")) * 1000L;

        // The id is stored as text and parsed, so a non-numeric value throws
        // NumberFormatException; it must have entries in both teamInfo and teamLogo, and element
        // [1] of the teamInfo entry is the displayed name.
        final int teamHId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("teamH")));
        final String teamH = mConstants.teamInfo.get(teamHId)[1];
        ((ImageView) view.findViewById(R.id.teamH_logo)).setImageResource(mConstants.teamLogo.get(teamHId));
        ((TextView) view.findViewById(R.id.teamH)).setText(teamH);

        final int teamAId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("teamA")));
        final String teamA = mConstants.teamInfo.get(teamAId)[1];
        ((ImageView) view.findViewById(R.id.teamA_logo)).setImageResource(mConstants.teamLogo.get(teamAId));
        ((TextView) view.findViewById(R.id.teamA)).setText(teamA);

        ((TextView) view.findViewById(R.id.schedule_time)).setText(Utils.getTimeInCurrentTimeZone(matchTime));

        sp = mContext.getSharedPreferences("com.ralvirex.nhlscores.pref_alarm", Context.MODE_PRIVATE);
        // Defaults of 0 hours and 1 ten-minute step mean a match with no saved alarm opens the
        // picker at 10 minutes before.
        mHour = sp.getInt(matchId + "h", 0);
        mMinute = sp.getInt(matchId + "m", 1);
        final ImageView ivAlarm = view.findViewById(R.id.iv_alarm);
        // Grey is reset on every bind because row views are recycled; a row that last showed the
        // alarm colour would otherwise keep it.
        ivAlarm.setColorFilter(ContextCompat.getColor(context, R.color.grey));

        // Once the start time has passed, an alarm can no longer be scheduled, so the icon is
        // hidden and this match's keys are removed.
        if (System.currentTimeMillis() >= matchTime) {
            ivAlarm.setVisibility(View.GONE);
            sp.edit().remove(matchId + "a").remove(matchId + "h").remove(matchId + "m").apply();
        } else {
            if (sp.getBoolean(matchId + "a", false)) {
                ivAlarm.setColorFilter(ContextCompat.getColor(context, R.color.alarm));
            }
            ivAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View vi) {
                    // Reload this match's saved offset; the fields hold the last bound row's values
                    mHour = sp.getInt(matchId + "h", 0);
                    mMinute = sp.getInt(matchId + "m", 1);
                    alertView = mInflater.inflate(R.layout.time_picker, null);
                    final NumberPicker npHour = alertView.findViewById(R.id.np_hour);
                    // Hours run 0–15; minute indexes 0–5 are displayed as 00–50, so a stored m of
                    // 3 means 30 minutes.
                    npHour.setMaxValue(15);
                    npHour.setMinValue(0);
                    npHour.setValue(mHour);
                    final NumberPicker npMinute = alertView.findViewById(R.id.np_minute);
                    npMinute.setDisplayedValues(new String[]{"00", "10", "20", "30", "40", "50"});
                    npMinute.setMinValue(0);
                    npMinute.setMaxValue(5);
                    npMinute.setValue(mMinute);

                    // Build dialog
                    builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Notify me:");
                    builder.setMessage(getAlarmMessage(mHour, mMinute));
                    builder.setView(alertView);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int h = npHour.getValue();
                            int m = npMinute.getValue();
                            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                            // Fire time is start minus h hours minus m×10 minutes, e.g. h=1, m=3
                            // gives 3,600,000 + 1,800,000 ms, i.e. 90 minutes before; with h at
                            // most 15 the int products stay in range.
                            cal.setTimeInMillis(matchTime - (h * 60 * 60 * 1000) - (m * 10 * 60 * 1000));
                            setAlarm(cal.getTimeInMillis(), matchId, teamH, teamA, matchTime);
                            // Saving again for the same match replaces the earlier alarm, because
                            // AlarmManager treats a matching PendingIntent (same receiver and
                            // request code) as the same alarm.
                            sp.edit().putBoolean(matchId + "a", true).putInt(matchId + "h", h).putInt(matchId + "m", m).apply();
                            ivAlarm.setColorFilter(ContextCompat.getColor(mContext, R.color.alarm));
                            Toast.makeText(mContext, "Notification updated for " + teamA + " @ " + teamH, Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancels the scheduled alarm, then clears all three keys so the icon
                            // and picker defaults return to "no alarm".
                            cancelAlarm(matchId);
                            sp.edit().remove(matchId + "a").remove(matchId + "h").remove(matchId + "m").apply();
                            ivAlarm.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                    // The listeners need the created dialog, so they are attached after create;
                    // each rebuilds the message from both pickers' current values.
                    npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            alert.setMessage(getAlarmMessage(newVal, npMinute.getValue()));
                        }
                    });
                    npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            alert.setMessage(getAlarmMessage(npHour.getValue(), newVal));
                        }
                    });
                }
            });
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_schedule, parent, false);
    }

    private void cancelAlarm(int matchId) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        // The intent carries no extras but still matches the one in setAlarm, since PendingIntent
        // matching ignores extras; cancelling through AlarmManager and then the PendingIntent
        // itself removes both the alarm and the token.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, matchId, alarmIntent, 0);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        pendingIntent.cancel();
    }

    /**
     * Examples: (0,0) gives "When match starts"; (2,0) "Before 2 Hours"; (1,3) "Before 1 Hour, 30
     * Minutes"; (0,4) "Before 40 Minutes".
     */
    private String getAlarmMessage(int h, int m) {
        String prefix = "Before ";
        String message = prefix;
        if (h == 0 && m == 0) {
            message = "When match starts";
        } else {
            if (h > 0) {
                if (h == 1) {
                    message = prefix + h + " Hour";
                } else {
                    message = prefix + h + " Hours";
                }
            }
            if (m > 0) {
                if (h == 0) {
                    message = message + m * 10 + " Minutes";
                } else {
                    message = message + ", " + m * 10 + " Minutes";
                }
            }
        }
        return message;
    }

    private void setAlarm(long time, int matchId, String teamH, String teamA, long matchTime) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        Bundle b = new Bundle();
        b.putInt("match_id", matchId);
        b.putString("teamH", teamH);
        b.putString("teamA", teamA);
        b.putLong("match_time", matchTime);
        intent.putExtras(b);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, matchId, intent, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // RTC_WAKEUP uses wall-clock epoch time and wakes the device; a time already in the
            // past makes the alarm fire right away.
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
}
