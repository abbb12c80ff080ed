/*
 * Robolectric tests that drive MainActivity through clicks and touches, then check its views, its
 * preferences and the rows of the alarm_list, alarm_play and voice_list tables. setUp resets the
 * fake Backend and the static preference handles, and launch builds a fresh activity into m, which
 * every view helper reads. The main looper is paused, so idle advances its clock after each click
 * to let posted flips and playbacks finish before anything is asserted. Voices and an alarm are
 * seeded with raw SQL, and rows reads tables back as plain text. pickVoice plays the whole round
 * trip through VlistActivity: it captures the started intent, builds that activity, clicks a row
 * and feeds the result back.
 */
package kr.cyberel.projectA.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.Backend;
import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.timepicker.WheelView;
import kr.cyberel.projectA.vlist.VlistActivity;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** The main clock, new alarms (recorded, picked or vibrate-only voice) and the alarm detail. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by launch. Every view helper reads it, so they can only run after launch.
	 */
	private MainActivity m;

	@Before
	public void setUp() {
		// Static fields keep their values from one test to the next, so the preference handles are
		// cleared along with the backend.
		Backend.reset();
		Common.Pref = null;
		Common.PrefEdit = null;
	}

	private void launch() {
		// setup() takes the activity through create, start and resume until it is visible, so its
		// clock thread and lists already exist here.
		m = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void click(int id) {
		m.findViewById(id).performClick();
		// Clicks are followed by idle because the paused main looper would otherwise leave the
		// page changes they post unrun.
		idle();
	}

	/** Runs two seconds of the main looper's clock: flips, the flying clock and short playbacks end. */
	private static void idle() {
		// Every task due within those two seconds runs, including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private int visibility(int id) {
		return m.findViewById(id).getVisibility();
	}

	private String text(int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((Checkable) m.findViewById(id)).isChecked();
	}

	private int background(int id) {
		// getCreatedFromResId gives the drawable resource the background was loaded from, so skins
		// can be compared as R.drawable ids rather than by pixels.
		return ((ShadowDrawable) Shadow.extract(m.findViewById(id).getBackground())).getCreatedFromResId();
	}

	/** The rows of a query, columns joined by commas, one row per line. */
	private static String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		// The cursor is closed by try-with-resources. No rows yield "", and a null column prints
		// as "null".
		try (Cursor c = Common.DB.getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "," : "").append(c.getString(i));
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private static void voice(int vsrl, String label) {
		// vtime is stored as '3'. The label goes in unquoted, so it must contain no apostrophe.
		Common.DB.query("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) VALUES (" + vsrl + ",'" + label
				+ "','3','me',datetime())");
	}

	/** Alarm 1, "Nap" at 7:05 with voice 1, switched on. */
	private static void alarm(String days, int type) {
		// days fills daymon through daysun in that order. asrl and vsrl are 1, snoozetime is 5,
		// and switch_on is 0, which the detail test shows as the checked switch.
		Common.DB.query("insert into alarm_list(asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,"
				+ "atype,vsrl,snoozetime,switch_on,regdate,acal)values(1,'Nap',7,5," + days + "," + type + ",1,5,0,datetime(),0)");
	}

	private void record() {
		click(R.id.record_start);
		click(R.id.record_stop);
	}

	/** Taps the clock at the given position of the alarm list strip. */
	private void tapClock(int position) {
		ViewGroup list = m.findViewById(R.id.list_alarm);
		View clock = list.getChildAt(position);
		// getLeft and getTop are relative to the strip, so this is the child's centre in the
		// coordinates the strip's own touch handling receives.
		float x = clock.getLeft() + clock.getWidth() / 2f, y = clock.getTop() + clock.getHeight() / 2f;
		// A down and an up at the same point with no move between them make a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Clicks the view, picks a row of the voice list it opens and hands the result back; returns the VSRL. */
	private int pickVoice(int clickedId, String beforePage, int row) {
		m.findViewById(clickedId).performClick();
		// getNextStartedActivityForResult takes the intent off the queue, so each pick needs its
		// own click.
		Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
		// "main_1" comes from the new-alarm window and "main_2" from the alarm detail.
		assertEquals(beforePage, request.getStringExtra("before_page"));
		// The copy carries the request's extras, so the list sees the same before_page.
		VlistActivity list = Robolectric.buildActivity(VlistActivity.class, new Intent(request)).setup().get();
		shadowOf((ListView) list.findViewById(R.id.vlist_myview)).performItemClick(row);
		assertTrue(list.isFinishing());
		// The list's result code and intent are delivered to the main activity's onActivityResult.
		shadowOf(m).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// -1 if the list put no VSRL extra in its result.
		return shadowOf(list).getResultIntent().getIntExtra("VSRL", -1);
	}

	@Test
	public void clockTicksInTheChosenOrRandomSkin() {
		// Skin 3 is saved before launch so the first layout already uses it.
		FileFunction.SaveIntPreference(RuntimeEnvironment.getApplication(), "PREF_SETTING_SKIN_COLOR", 3);
		launch();
		((TextView) m.findViewById(R.id.clock1)).setText("");
		// Taking the time before and after the wait means a minute that rolls over during the wait
		// still matches.
		String before = new SimpleDateFormat("hh:mm a").format(new Date());
		// The clock was emptied first, so non-empty text shows that the ticking thread wrote it
		// again. The wait is bounded by 5000.
		Host.idleUntil(() -> text(R.id.clock1).length() > 0, 5000); // the next tick
		String after = new SimpleDateFormat("hh:mm a").format(new Date());
		// ampm is upper-cased to match the "a" pattern's "AM" or "PM".
		String shown = text(R.id.clock1) + " " + text(R.id.ampm).toUpperCase();
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(R.id.date));
		assertEquals(3, Common.SKIN_COLOR);
		assertEquals(m.getColor(R.color.bg3), ((TextView) m.findViewById(R.id.clock1)).getCurrentTextColor());
		assertEquals(R.drawable.btn_alarm_new_3, background(R.id.btn1));

		// -1 asks for a random skin. It is stored back as 0, and SKIN_COLOR is drawn from 1 to 5.
		FileFunction.SaveIntPreference(m, "PREF_SETTING_SKIN_COLOR", -1);
		launch();
		assertEquals(0, FileFunction.GetIntPreference(m, "PREF_SETTING_SKIN_COLOR"));
		assertTrue(Common.SKIN_COLOR >= 1 && Common.SKIN_COLOR <= 5);
		// This relies on btn_alarm_new_1 through _5 being consecutive resource ids.
		assertEquals(R.drawable.btn_alarm_new_1 + Common.SKIN_COLOR - 1, background(R.id.btn1));
	}

	@Test
	public void newAlarmWithARecordedVoice() {
		launch();
		click(R.id.btn1);
		assertEquals(View.VISIBLE, visibility(R.id.ImageView02));
		WheelView hours = m.findViewById(R.id.hour), mins = m.findViewById(R.id.mins);
		// The expected values are taken before the buttons move the wheels. For example, hour item
		// 23 gives h 0 and minute item 0 gives min 59.
		int h = (hours.getCurrentItem() + 1) % 24, min = (mins.getCurrentItem() + 59) % 60;
		click(R.id.btn_hour_dn);
		click(R.id.btn_min_up);
		click(R.id.btn_set_alarm);
		((TextView) m.findViewById(R.id.txt_alarm_name)).setText("Wake up");
		// In the row checked below, this click turns daymon from 1 to 0 while the other days stay
		// 1.
		click(R.id.checkBox2);
		click(R.id.btn_save);
		click(R.id.btn2);
		assertEquals(View.VISIBLE, visibility(R.id.ImageView03));
		record();
		// The 1000 ms media info lets ShadowMediaPlayer prepare the recording. The later
		// two-second idle outlasts it, so replay ends and the play button returns.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m, Uri.parse(AFunction.getVoiceFilePath("1"))),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		m.findViewById(R.id.record_replay).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.record_replaystop));
		idle();
		assertEquals(View.VISIBLE, visibility(R.id.record_replay));
		click(R.id.btn_remove_voice);
		assertEquals(View.VISIBLE, visibility(R.id.record_start));
		// The second recording still becomes voice 1, and voice_list holds a single row, so the
		// removed recording left no row behind.
		record();
		click(R.id.record_complete);
		assertEquals(View.VISIBLE, visibility(R.id.ImageView01));
		assertEquals("1,Wake up," + h + "," + min + ",0,1,1,1,1,1,1,0,1,5,0\n",
				rows("SELECT asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl,snoozetime,switch_on FROM alarm_list"));
		assertEquals("", rows("SELECT * FROM alarm_play"));
		// A recorded voice gets the label Voice_1, vtime 0 and actor Person.
		assertEquals("1,Voice_1,0,Person\n", rows("SELECT vsrl,vlabel,vtime,vactor FROM voice_list"));
		assertEquals(1, ((ViewGroup) m.findViewById(R.id.list_alarm)).getChildCount());
	}

	@Test
	public void newAlarmWithAnExistingVoice() {
		voice(4, "Morning");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("file://" + AFunction.getVoiceFilePath("4"))), new ShadowMediaPlayer.MediaInfo(3000, 0));
		launch();
		click(R.id.btn1);
		click(R.id.btn2);
		assertEquals(4, pickVoice(R.id.btn_other, "main_1", 0));
		// The 3000 ms of the media info are shown as 00:03.
		assertEquals("00:03", text(R.id.record_time));
		click(R.id.record_complete);
		// The picked voice is reused as vsrl 4, and no new voice row is made.
		assertEquals("4,0\n", rows("SELECT vsrl,atype FROM alarm_list"));
		assertEquals("4\n", rows("SELECT vsrl FROM voice_list"));
	}

	@Test
	public void vibrateOnlyAlarmCompletesOnTheTimePage() {
		FileFunction.SaveIntPreference(RuntimeEnvironment.getApplication(), "PREF_SETTING_SKIN_COLOR", 2);
		launch();
		click(R.id.btn1);
		// With skin 2 the second button uses the skin's next drawable. After a vibrate-only save
		// it becomes the complete drawable.
		assertEquals(R.drawable.btn_next_2, background(R.id.btn2));
		click(R.id.btn_set_alarm);
		click(R.id.chk_detail_alarmtype_vibe);
		click(R.id.btn_save);
		assertEquals(R.drawable.btn_complete_2, background(R.id.btn2));
		click(R.id.btn2);
		assertEquals(View.VISIBLE, visibility(R.id.ImageView01));
		// atype 1 is vibrate, and vsrl -1 marks that no voice is attached.
		assertEquals("1,-1\n", rows("SELECT atype,vsrl FROM alarm_list"));
		assertEquals("", rows("SELECT * FROM voice_list"));
	}

	@Test
	public void alarmDetailShowsEditsSwitchesAndDeletes() {
		voice(1, "Morning");
		voice(2, "Evening");
		alarm("1,1,1,1,1,1,1", 0);
		// A matching alarm_play row is seeded so the switch test can watch it removed and written
		// again.
		Common.DB.query("insert into alarm_play(asrl,alabel,hour,min,atype,vsrl,switch_on) values(1,'Nap',7,5,0,1,0)");
		launch();
		tapClock(0);
		assertEquals(View.VISIBLE, visibility(R.id.alarm_detail));
		// Hour 7 and minute 5 are shown as "07:05 am".
		assertEquals("Nap|07:05 am|Morning", text(R.id.txt_alarm_name) + "|" + text(R.id.txt_detail_alarmtime) + "|"
				+ text(R.id.txt_detail_voice));
		assertTrue(checked(R.id.chk_detail_alarmtype_bell) && checked(R.id.chk_switch_alarm));

		// Switching off stores switch_on 1 and empties alarm_play. Switching back on stores 0 and
		// rewrites the play row from the alarm.
		click(R.id.chk_switch_alarm);
		assertEquals("1\n", rows("SELECT switch_on FROM alarm_list"));
		assertEquals("", rows("SELECT * FROM alarm_play"));
		click(R.id.chk_switch_alarm);
		assertEquals("0\n", rows("SELECT switch_on FROM alarm_list"));
		assertEquals("1,7,5,1\n", rows("SELECT asrl,hour,min,vsrl FROM alarm_play"));

		click(R.id.btn_d_edit);
		((TextView) m.findViewById(R.id.txt_alarm_name)).setText("Gym");
		((WheelView) m.findViewById(R.id.d_hour)).setCurrentItem(18);
		click(R.id.checkBox2);
		// "both" is stored as atype 2.
		click(R.id.chk_detail_alarmtype_both);
		assertEquals(2, pickVoice(R.id.txt_detail_voice, "main_2", 1));
		assertEquals("Evening", text(R.id.txt_detail_voice));
		click(R.id.btn_save);
		assertEquals("Gym,18,5,0,1,2,2\n", rows("SELECT alabel,hour,min,daymon,daythe,atype,vsrl FROM alarm_list"));
		// Saving an edit leaves alarm_play empty.
		assertEquals("", rows("SELECT * FROM alarm_play"));

		tapClock(0);
		assertEquals("06:05 pm", text(R.id.txt_detail_alarmtime));
		click(R.id.btn_d_remove);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idleFor(0) runs the work the dialog's button posted before the table is read.
		Host.idleFor(0);
		assertEquals("", rows("SELECT * FROM alarm_list"));
		// With no alarms left, the add button is shown.
		assertEquals(View.VISIBLE, visibility(R.id.btn_aadd));
	}

	@Test
	public void theNewAlarmWindowDeletesNothing() {
		alarm("1,1,1,1,1,1,1", 0);
		launch();
		click(R.id.btn1);
		click(R.id.btn_set_alarm);
		// Confirming delete from the new-alarm window must leave the existing alarm 1 in place.
		click(R.id.btn_d_remove);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		assertEquals("1\n", rows("SELECT asrl FROM alarm_list"));
	}

	@Test
	public void theClockThreadEndsWithTheScreen() throws InterruptedException {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// The full teardown is what should end the clock thread.
		screen.pause().stop().destroy();
		// The join is bounded to three seconds, so a thread that never ends fails the test rather
		// than hanging it.
		screen.get().mThread.join(3000);
		assertFalse(screen.get().mThread.isAlive());
	}

	@Test
	public void newAlarmKeepsNothingOfAViewedAlarmNorOfAVoicePickedBefore() {
		voice(4, "Morning");
		// The viewed alarm has daymon 0 and vibrate type, both of which the new alarm must not
		// inherit.
		alarm("0,1,1,1,1,1,1", 1);
		launch();
		tapClock(0);
		assertTrue(checked(R.id.chk_detail_alarmtype_vibe) && checked(R.id.checkBox2));
		click(R.id.btn_close_detailwindow);
		click(R.id.btn1);
		click(R.id.btn2);
		// Voice 4 is picked and then removed, so the new recording becomes voice 5.
		pickVoice(R.id.btn_other, "main_1", 0);
		click(R.id.btn_remove_voice);
		record();
		click(R.id.record_complete);
		// The new alarm is asrl 2 with every day on, bell type and the recorded voice 5.
		assertEquals("1,1,1,1,1,1,1,0,5\n", rows("SELECT daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl FROM alarm_list WHERE asrl=2"));
		assertEquals("2\n", rows("SELECT asrl FROM alarm_play"));
		// Removing the picked voice from the alarm does not delete voice 4 itself.
		assertEquals("4\n5\n", rows("SELECT vsrl FROM voice_list ORDER BY vsrl"));
	}
}
