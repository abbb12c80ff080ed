/*
 * Tests AlarmService's next-alarm notification, the repeating check that boot schedules, and the
 * popup opened on the minute tick. The static clockAt and row helpers are shared with
 * AlarmPopupTest: one sets the local time, the other writes alarm rows. run keeps a single service
 * instance for the whole test and returns the text of its last foreground notification. Both
 * alarm_list and alarm_play rows take part in choosing the next alarm.
 */
package kr.cyberel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.CommonFunction;

/** The next-alarm notification and its 30-second check, alarms firing on the minute tick, the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	/**
	 * Makes the local clock read h:m:05 now: java.util.Calendar follows the default time zone.
	 * ShadowAlarmManager restores, after each test, the zone it saw when first loaded, so it is
	 * loaded before the zone changes.
	 */
	static void clockAt(int h, int m) {
		RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		// Epoch millis are whole UTC days plus the time of day, so modulo a day only the time of
		// day counts. For example, with UTC now 10:00:00.000 and target 12:00, 43205000 minus
		// 36000000 gives 7205000 ms; for a 07:30 target the value goes negative and floorMod wraps
		// it to 77405000.
		long offset = Math.floorMod(h * 3600000L + m * 60000L + 5000 - System.currentTimeMillis(), 86400000L);
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	/** Writes a switched-on alarm row ringing at h:m on the given days (0 today, 1 tomorrow...). */
	static void row(String table, int asrl, int h, int m, int type, int... days) {
		// Values in column order: serial, label, hour, minute, seven day flags from Monday, type,
		// voice serial 7, snooze 5.
		Object[] v = {asrl, "label" + asrl, h, m, 1, 1, 1, 1, 1, 1, 1, type, 7, 5};
		for (int d : days) {
			// The indexing takes GetDayInt to count from Monday as 0; a listed day gets 0, the
			// value the tests treat as ringing.
			v[4 + (CommonFunction.GetDayInt() + d) % 7] = 0;
		}
		Common.DB.getWritableDatabase().execSQL("insert into " + table + "(asrl,alabel,hour,min,daymon,daythe,daywed,"
				+ "daythu,dayfri,daysat,daysun,atype,vsrl,snoozetime,switch_on) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)", v);
	}

	@After
	public void realClock() {
		TimeZone.setDefault(null);
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created on the first run and reused, so successive checks update one instance's
	 * notification.
	 */
	private AlarmService service;

	/** Hands the intent to the one running service; the ongoing notification's text, or null. */
	private String run(Intent intent) {
		if (service == null) {
			service = Robolectric.buildService(AlarmService.class).create().get();
		}
		// Called directly, not through Host, so the test chooses exactly which intent is handled.
		service.onStartCommand(intent, 0, 1);
		Notification n = shadowOf(service).getLastForegroundNotification();
		return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
	}

	private String check() {
		return run(new Intent("kr.cyberel.service_check").setClass(app, AlarmService.class));
	}

	@Test
	public void bootSchedulesTheCheckThatShowsTheNextAlarmOrRemovesIt() {
		clockAt(12, 0);
		row("alarm_list", 1, 12, 30, 0, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idleFor(0);
		ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
		// Boot schedules a repeating alarm every 30 seconds; firing it starts the service with the
		// check intent.
		assertEquals(30000, am.peekNextScheduledAlarm().interval);
		am.fireAlarm(am.peekNextScheduledAlarm());
		assertEquals("The alarm will go off at 12:30.", run(shadowOf(app).getNextStartedService()));
		// With switch_on set to 1 there is no upcoming alarm, and the check leaves no
		// notification.
		Common.DB.query("update alarm_list set switch_on=1");
		am.fireAlarm(am.peekNextScheduledAlarm());
		assertNull(run(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void nextAlarmIsTheFirstDayWithALaterTime() {
		clockAt(12, 0);
		// At 12:00:05 today's 11:00 has passed, so the next listed day, 3 days on, wins.
		row("alarm_list", 1, 11, 0, 0, 0, 3);
		assertEquals("3 days later 11:00 call alarm", check());
		row("alarm_list", 2, 7, 0, 0, 1);
		// Both new rows ring tomorrow; 06:30 beats 07:00 and the day-3 row.
		row("alarm_list", 3, 6, 30, 0, 1);
		assertEquals("1 days later 06:30 call alarm", check());
		// 12:01 is still ahead today, so it wins and the message changes to the clock form; 13:00
		// is later.
		row("alarm_list", 4, 12, 1, 0, 0);
		row("alarm_list", 5, 13, 0, 0, 0);
		assertEquals("The alarm will go off at 12:01.", check());
	}

	@Test
	public void snoozedAlarmsAreMergedInTheEarlierWins() {
		clockAt(12, 0);
		row("alarm_list", 1, 12, 30, 0, 0);
		// Snooze rows list no days: one still ahead counts as today, one already past as tomorrow.
		row("alarm_play", 2, 12, 40, 0);
		assertEquals("The alarm will go off at 12:30.", check());
		row("alarm_play", 3, 12, 20, 0);
		assertEquals("The alarm will go off at 12:20.", check());

		Common.DB.query("delete from alarm_list");
		Common.DB.query("delete from alarm_play");
		row("alarm_list", 1, 7, 0, 0, 1);
		row("alarm_play", 4, 11, 0, 0);
		// The 11:00 snooze has passed, so it counts for tomorrow and loses to 07:00.
		assertEquals("1 days later 07:00 call alarm", check());
		row("alarm_play", 2, 6, 0, 0);
		assertEquals("1 days later 06:00 call alarm", check());
		row("alarm_play", 3, 13, 0, 0);
		// 13:00 is still ahead today, so it beats anything set for tomorrow.
		assertEquals("The alarm will go off at 13:00.", check());
	}

	@Test
	public void minuteTickOpensThePopupForADueAlarmElseADueSnooze() {
		clockAt(9, 15);
		// All three rows are at 9:15: row 1 rings today, row 2 only tomorrow, row 3 is a snooze.
		row("alarm_list", 1, 9, 15, 0, 0);
		row("alarm_list", 2, 9, 15, 0, 1);
		row("alarm_play", 3, 9, 15, 0);
		// The test relies on this created service to handle the minute tick broadcast.
		Robolectric.buildService(AlarmService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Host.idleFor(0);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmPopup.class.getName(), popup.getComponent().getClassName());
		// At the same minute, the list alarm wins over the snooze and opens with DB 0.
		assertEquals(1, popup.getIntExtra("ASRL", -1));
		assertEquals(0, popup.getIntExtra("DB", -1));

		// Once the list row is switched off, the due snooze opens instead, with DB 1.
		Common.DB.query("update alarm_list set switch_on=1");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Host.idleFor(0);
		popup = shadowOf(app).getNextStartedActivity();
		assertEquals(3, popup.getIntExtra("ASRL", -1));
		assertEquals(1, popup.getIntExtra("DB", -1));
	}
}
