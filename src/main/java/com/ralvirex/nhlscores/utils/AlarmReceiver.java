package com.ralvirex.nhlscores.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvirex.nhlscores.R;

/**
 * Fired by the alarm that ScheduleAdapter sets for a match; posts a notification under the match
 * id naming the match and its start time.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_alarm)
				.setContentTitle(b.getString("teamA") + " @ " + b.getString("teamH"))
				.setContentText(Utils.getTimeInCurrentTimeZone(b.getLong("match_time")))
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.notify(b.getInt("match_id"), notification);
		}
	}
}
