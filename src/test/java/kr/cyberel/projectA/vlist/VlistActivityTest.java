/*
 * Robolectric tests that drive VlistActivity through clicks on its rows, its tabs and its add
 * button. Setup resets Common's static preference fields, inserts two voices into voice_list and
 * builds the activity. Host then hands started intents to their services and activities and runs
 * the main looper, so the results of each click can be checked. Playback only works because media
 * info is registered with ShadowMediaPlayer for the voice file path before play is pressed. The
 * backend tests prepare server state with Backend and the static helpers from ShopActivityTest
 * before the recommended tab loads.
 */
package kr.cyberel.projectA.vlist;

import static kr.cyberel.projectA.Shop.ShopActivityTest.ask;
import static kr.cyberel.projectA.Shop.ShopActivityTest.login;
import static kr.cyberel.projectA.Shop.ShopActivityTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import backend.Backend;
import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Player.VoicePlayerActivity;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** My voices are listed, previewed through the playback service and open the player; add records a new one. */
@RunWith(RobolectricTestRunner.class)
public class VlistActivityTest {
	/**
	 * Built again before each test; tests reach the activity through get() and move it through its
	 * lifecycle with pause, resume and stop.
	 */
	private ActivityController<VlistActivity> controller;

	@Before
	public void open() {
		// Common's static fields outlive a single test, so they are set before the activity is
		// built, giving every test the same starting values.
		Common.Pref = null;
		Common.PrefEdit = null;
		Common.SKIN_COLOR = 1;
		// Two voices, serials 3 and 4; the tests find serial 4, the one labelled Night, in row 1.
		Common.DB.query("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) VALUES (3,'Morning','5','me','2024-05-01 07:00:00'),"
				+ "(4,'Night','7','me','2024-05-02 22:00:00')");
		controller = Robolectric.buildActivity(VlistActivity.class, new Intent()).setup();
		// Runs whatever setup posted to the main looper before any row is read.
		Host.idleFor(0);
	}

	/**
	 * getChildAt counts from the first visible child, so this matches the adapter position only
	 * while the list is scrolled to the top.
	 */
	private View row(int pos) {
		return ((ListView) controller.get().findViewById(R.id.vlist_myview)).getChildAt(pos);
	}

	/**
	 * After the click, startServices hands any intent it started to its service, for example
	 * playback, and the looper pass lets replies reach the row.
	 */
	private void click(View view, int id) {
		view.findViewById(id).performClick();
		Host.startServices();
		Host.idleFor(0);
	}

	@Test
	public void myVoicesPlayStopAndOpenThePlayer() {
		// Host.texts joins the visible texts one per line; before play the stop button adds
		// nothing.
		assertEquals("Night\n7'\nme\n2024-05-02\nPlay\n", Host.texts(row(1)));
		// The shadow player can only load a path it has info for; this one lasts 5000 ms and
		// prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AFunction.getVoiceFilePath("4")),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(row(1), R.id.btn_list_play);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_list_stop).getVisibility());
		click(row(1), R.id.btn_list_stop);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_list_play).getVisibility());

		((ListView) controller.get().findViewById(R.id.vlist_myview)).performItemClick(row(1), 1, 1);
		// performItemClick records an intent for the player, and startNextActivity builds the
		// player from that intent.
		VoicePlayerActivity player = (VoicePlayerActivity) Host.startNextActivity();
		// A list item opens the player in mode 2, carrying that row's voice data.
		assertEquals(2, player.modePlayer);
		assertEquals("Night", player.voiceTmpData.VLabel);
		// The replay buttons are searched from the player's decor view, not from the list.
		click(player.getWindow().getDecorView(), R.id.record_replay);
		assertEquals(View.VISIBLE, player.findViewById(R.id.record_replaystop).getVisibility());
		click(player.getWindow().getDecorView(), R.id.record_replaystop);
		assertEquals(View.VISIBLE, player.findViewById(R.id.record_replay).getVisibility());
	}

	@Test
	public void aPreviewEndingWhileTheRecommendedTabLoadsLeavesTheListRunning() {
		// Server state is reset and a user logged in so the recommended tab has something to load.
		Backend.reset();
		login("me@x.example");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AFunction.getVoiceFilePath("4")),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(row(1), R.id.btn_list_play);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.btn_list_stop).getVisibility());
		((TabHost) controller.get().findViewById(R.id.mytabhost)).setCurrentTab(1); // Q9 on its way
		// Advances the looper clock six seconds, past the 5000 ms preview, so completion arrives
		// while the tab is loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the preview ends
		// The test passes only if the progress overlay is gone within ten seconds.
		Host.idleUntil(() -> controller.get().findViewById(R.id.id_include_progress).getVisibility() == View.GONE, 10000);
	}

	@Test
	public void aVoicePickerOpensTheRecommendedVoiceInThePlayer() throws Exception {
		Backend.reset();
		// The token from upload goes into the pipe-separated record passed to ask, so the
		// recommended tab has one voice to list.
		String token = upload("a@x.example", "Hello", "SECRET");
		ask("Q10|1|a@x.example|me@x.example|2026-01-01|" + token);
		login("me@x.example");
		// The first list is paused and stopped so that the picker is the only resumed activity.
		controller.pause().stop(); // the list opened before goes behind the picker
		// Built with a before_page extra; the assertions below expect this instance to stay open
		// and start the player with bundle value 3.
		VlistActivity picker = Robolectric.buildActivity(VlistActivity.class, new Intent().putExtra("before_page", "main_1")).setup().get();
		((TabHost) picker.findViewById(R.id.mytabhost)).setCurrentTab(1);
		ListView recomm = picker.findViewById(R.id.vlist_otherview);
		// The recommended list fills asynchronously, so the looper runs until one row appears or
		// ten seconds pass.
		Host.idleUntil(() -> recomm.getChildCount() == 1, 10000);
		recomm.performItemClick(recomm.getChildAt(0), 0, 0);
		assertFalse(picker.isFinishing());
		assertEquals(3, shadowOf(picker).getNextStartedActivity().getBundleExtra("INTENT_KEY_BUNDLE").getInt("BUNDLE_KEY_TO_PLAYER"));
	}

	@Test
	public void addRecordsInThePlayerAndTheListShowsTheNewVoice() {
		// Add opens the player in mode 1, where a recording is started, stopped and then saved.
		controller.get().findViewById(R.id.btn_list_add).performClick();
		VoicePlayerActivity player = (VoicePlayerActivity) Host.startNextActivity();
		assertEquals(1, player.modePlayer);
		player.findViewById(R.id.record_start).performClick();
		player.findViewById(R.id.record_stop).performClick();
		player.findViewById(R.id.btn_save).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		assertTrue(player.isFinishing());
		// Pausing and resuming the list is what the test relies on to show the saved voice in a
		// third row.
		controller.pause().resume();
		Host.idleFor(0);
		// The new row is matched by its prefix, and a failure reports the row's full text.
		assertTrue(Host.texts(row(2)), Host.texts(row(2)).startsWith("Voice_5\n0'\nPerson\n"));
	}
}
