/*
 * Robolectric tests of the daily notifications. Pausing RandomQuotes schedules one repeating alarm
 * whose intent carries seven quote rows. Handing that intent to AlertReceiver posts the
 * notification for the row dated today, and opening the notification shows that quote and clears
 * it. Two further tests check that no alarm is left when there are no quotes or when About turns
 * notifications off. The fields hold shadows of the application's alarm and notification services,
 * which each test reads.
 */
package com.syranix.jaaminhaavodizia;

import static com.syranix.jaaminhaavodizia.TestSupport.playing;
import static com.syranix.jaaminhaavodizia.TestSupport.sql;
import static com.syranix.jaaminhaavodizia.TestSupport.start;
import static com.syranix.jaaminhaavodizia.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The daily notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * JUnit makes a fresh instance for each test, so these shadows are fetched again each time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Test
	public void aDailyAlarmCarriesTheNextSevenQuotesAndPostsTodaysOne() {
		ActivityController<RandomQuotes> controller = playing();
		// The alarm is set on pause, not when the screen opens.
		controller.pause();
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The rows travel as extras: a count, plus one string array per row under
		// ARRAY_NOTIFS_INDEX followed by the row index.
		Intent rows = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(7, rows.getIntExtra(Constants.ARRAY_NOTIFS_COUNT, 0));
		// Index 6 is the seventh and last row; element 1 holds the quote text and element 3 holds
		// a 0 flag.
		String[] last = rows.getStringArrayExtra(Constants.ARRAY_NOTIFS_INDEX + 6);
		assertEquals("Find a new quote every day in Quotes of the Ancients.", last[1]);
		assertEquals("0", last[3]);

		// The host delivers the alarm on the day of the fourth row.
		String[] today = rows.getStringArrayExtra(Constants.ARRAY_NOTIFS_INDEX + 3);
		Calendar now = Calendar.getInstance();
		// Element 2 is the row's date as year-month-day and a time. Month adds 1 because Calendar
		// months start at 0, and no field is zero-padded.
		today[2] = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + " 12:00";
		rows.putExtra(Constants.ARRAY_NOTIFS_INDEX + 3, today);
		// Calls the receiver directly, as the system would when the alarm fires.
		new AlertReceiver().onReceive(app, rows);
		Notification notification = notifications.getNotification(Constants.NOTIFY_ME_ID);
		assertEquals(R.drawable.widget_quote_icon, notification.icon);
		// The ticker text is element 0 of today's row.
		assertEquals(today[0], notification.tickerText);

		// Opening the notification starts RandomQuotes with that row's text, and afterwards no
		// notification remains.
		RandomQuotes quotes = (RandomQuotes) start(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(today[1], text(quotes, R.id.quoteTv));
		assertEquals(0, notifications.size());
	}

	@Test
	public void withoutQuotesLeavingSetsNoAlarm() {
		sql("DELETE FROM quotes");
		// With no quotes there is nothing to schedule on pause.
		playing().pause();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void withNotificationsOffNoAlarmStays() {
		ActivityController<RandomQuotes> controller = playing();
		controller.pause();
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Turns notifications off in About; pausing About stores the setting, as ScreensTest.about
		// shows.
		shadowOf(controller.get()).clickMenuItem(R.id.item_acerca);
		ActivityController<About> about = Robolectric.buildActivity(About.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup();
		about.get().findViewById(R.id.checkBoxNotifications).performClick();
		about.pause();

		// The next resume and pause of RandomQuotes read the setting and remove the earlier alarm.
		controller.resume().pause();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
