/*
 * Robolectric tests for AlarmPopup, opened with ASRL and DB extras. They reuse AlarmServiceTest's
 * clockAt and row helpers to fix the local time and write alarm rows. Each test then checks the
 * label and the clock shown, the ringing state in AlarmService's player and the vibrator, and the
 * alarm_list and alarm_play rows left afterwards. The player is read from the service after Host
 * delivers the intents the popup sent, so that read has to come after the popup opens. After each
 * test the default time zone is restored, undoing clockAt.
 */
package kr.cyberel.voice;

import static kr.cyberel.voice.AlarmServiceTest.clockAt;
import static kr.cyberel.voice.AlarmServiceTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.alist.Alarm;

/** The alarm popup rings, stops or snoozes; AlarmReceiver opens it for a snoozed alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPopupTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() {
		// Common's static preference fields are cleared so each test starts from the same state.
		Common.Pref = null;
		Common.PrefEdit = null;
	}

	@After
	public void realClock() {
		// clockAt moves the default time zone; null restores the JVM's own default for later
		// tests.
		TimeZone.setDefault(null);
	}

	/**
	 * Builds the popup with an explicit component and the ASRL and DB extras; setup takes it
	 * through create, start and resume. In these tests DB 0 goes with alarm_list rows and DB 1
	 * with alarm_play rows.
	 */
	private ActivityController<AlarmPopup> popup(int asrl, int db) {
		Intent intent = new Intent().setClassName("kr.cyberel.voice", "kr.cyberel.voice.AlarmPopup");
		return Robolectric.buildActivity(AlarmPopup.class, intent.putExtra("ASRL", asrl).putExtra("DB", db)).setup();
	}

	/** Hands the intents the app sent to AlarmService to its running instance; its player. */
	private MediaPlayer player() {
		Host.startServices();
		Host.idleFor(0);
		// mediaPlayer is private, so it is read by reflection from the instance Host created.
		return ReflectionHelpers.getField(Host.running(AlarmService.class), "mediaPlayer");
	}

	private Alarm only(String sql) {
		// Fails unless exactly one row matches, then returns that row.
		assertEquals(1, Common.DB.selectAlarmList(sql).size());
		return Common.DB.selectAlarmList(sql).get(0);
	}

	@Test
	public void ringsTheVoiceInALoopAndVibratesUntilStop() {
		clockAt(7, 30);
		// A type 2 alarm ringing today at 7:30, plus a 7:35 alarm_play row that stopping should
		// clear.
		row("alarm_list", 1, 7, 30, 2, 0);
		row("alarm_play", 1, 7, 35, 2);
		// The row's voice serial is 7, so that voice file is registered, three seconds long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(AFunction.getVoiceFilePath("7"))),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		AudioManager audio = app.getSystemService(AudioManager.class);
		// No volume preference is saved in this test, and the assertion below shows the popup
		// leaves the stream at 5.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		ActivityController<AlarmPopup> controller = popup(1, 0);
		AlarmPopup popup = controller.get();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals("label1", ((TextView) popup.findViewById(R.id.alarm_label)).getText().toString());
		assertEquals("07:30", ((TextView) popup.findViewById(R.id.clock1)).getText().toString());
		MediaPlayer player = player();
		assertTrue(player.isPlaying() && player.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
		ShadowVibrator vibrator = shadowOf((Vibrator) popup.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());

		popup.findViewById(R.id.btn_alarmstop).performClick();
		controller.pause();
		assertTrue(popup.isFinishing());
		assertFalse(player().isPlaying());
		assertFalse(vibrator.isVibrating());
		// A call ringing after stop must not snooze it; alarm_play has to stay empty.
		shadowOf(popup.mTelMgr).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// After stop the row's switch reads 1 and the snooze row is gone.
		assertEquals(1, only("select * from alarm_list").aSwich);
		assertEquals(0, Common.DB.selectAlarmList("select * from alarm_play").size());
		// The popup schedules the repeating 30-second check again.
		assertEquals(30000, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().interval);
	}

	@Test
	public void snoozeLeavingAndACallEachSnoozeAcrossMidnight() {
		// At 23:58 a snooze of 5 minutes crosses midnight: 23:58 plus 5 gives 00:03, so the
		// minutes wrap and the hour goes to 0.
		clockAt(23, 58);
		for (int asrl = 1; asrl <= 3; asrl++) {
			row("alarm_list", asrl, 23, 58, 1, 0);
		}
		// A saved volume of 3 is applied to the alarm stream when the popup opens.
		FileFunction.SaveIntPreference(app, "PREF_SETTING_VOLUMN", 3);
		AlarmPopup called = popup(1, 0).get();
		assertEquals(3, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_ALARM));
		// A ringing call closes this popup and snoozes it; the call state goes back to idle so the
		// next popup is not closed the same way.
		shadowOf(called.mTelMgr).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(called.isFinishing());
		shadowOf(called.mTelMgr).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AlarmPopup snoozed = popup(2, 0).get();
		snoozed.findViewById(R.id.btn_alarm_snooze).performClick();
		assertTrue(snoozed.isFinishing());
		// The third popup is only paused, as when the user leaves it, and that too must snooze.
		popup(3, 0).pause();
		for (int asrl = 1; asrl <= 3; asrl++) {
			Alarm snooze = only("select * from alarm_play where asrl=" + asrl);
			assertEquals("00:03", String.format("%02d:%02d", snooze.aHour, snooze.aMin));
		}
	}

	@Test
	public void aGoneAlarmsPopupClosesAndTheReceiverOpensOneForASnoozedAlarm() {
		clockAt(8, 0);
		// Serial 4 has no row in either table yet, and the popup finishes once it is paused.
		ActivityController<AlarmPopup> gone = popup(4, 1);
		gone.pause();
		assertTrue(gone.get().isFinishing());
		// Call state changes after the popup has closed must write no snooze.
		shadowOf(gone.get().mTelMgr).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(gone.get().mTelMgr).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, Common.DB.selectAlarmList("select * from alarm_play").size());

		// Once a snoozed row exists, the receiver given its serial starts a popup showing that
		// row.
		row("alarm_play", 4, 8, 0, 1);
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("ASRL", 4));
		Host.idleFor(0);
		AlarmPopup popup = (AlarmPopup) Host.startNextActivity();
		assertEquals("label4", ((TextView) popup.findViewById(R.id.alarm_label)).getText().toString());
		assertEquals("08:00", ((TextView) popup.findViewById(R.id.clock1)).getText().toString());
	}
}
