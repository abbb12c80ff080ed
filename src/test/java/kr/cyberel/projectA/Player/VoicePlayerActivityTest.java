/*
 * Opens VoicePlayerActivity with the bundle the voice list builds. It drives the record-and-save
 * flow in mode 1 and the edit and remove flows for one of my voices in mode 2, checking each
 * refusal dialog before the path that succeeds. State lives in Common.DB, where rows are inserted
 * straight with SQL, and in the voice files at AFunction's paths. The controller is kept so a test
 * can run the lifecycle to destroy. confirm reads the newest AlertDialog, so each click that
 * raises a dialog must be confirmed before the next one.
 */
package kr.cyberel.projectA.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.vlist.Voice;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** Record and save a new voice; rename or remove one of my voices, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerActivityTest {
	private ActivityController<VoicePlayerActivity> controller;
	private VoicePlayerActivity player;

	@Before
	public void fresh() {
		Common.Pref = null;
		// SKIN_COLOR is static, so each test sets it back to the same value before opening the
		// player.
		Common.SKIN_COLOR = 1;
	}

	/** Opens the player as the list does: mode 1 to record, or a voice of my list in mode 2. */
	private void open(int mode, Voice voice) {
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_KEY_MOD", mode);
		// BUNDLE_KEY_TO_PLAYER is 0 when there is no voice (recording) and 2 for a voice of my
		// list; the voice itself may be null.
		bundle.putInt("BUNDLE_KEY_TO_PLAYER", voice == null ? 0 : 2);
		bundle.putSerializable("BUNDLE_KEY_TO_VOICE_DATA", voice);
		Intent intent = new Intent().putExtra("INTENT_KEY_BUNDLE", bundle);
		controller = Robolectric.buildActivity(VoicePlayerActivity.class, intent).setup();
		player = controller.get();
	}

	private EditText name() {
		return (EditText) player.findViewById(R.id.txt_voice_name);
	}

	/** Checks the latest dialog's message and confirms it. */
	private void confirm(int message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
	}

	private Voice myVoice(String share, String token) {
		// Fixes vsrl 5, which the rename test reads back with getVLabel(5) and the alarm row in
		// the remove test points at; the share right and token are then set only on the returned
		// object.
		Common.DB.query("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) VALUES (5,'Old','4','me',datetime())");
		Voice voice = Common.DB.selectVoiceList().get(0);
		voice.vShareRight = share;
		voice.vServerToken = token;
		return voice;
	}

	@Test
	public void recordAndSaveWritesTheVoiceAndItsFile() throws Exception {
		open(1, null);
		// A new recording is prefilled with the name Voice_1.
		assertEquals("Voice_1", name().getText().toString());
		player.findViewById(R.id.btn_save).performClick();
		// Saving before anything is recorded is refused with no_record_file.
		confirm(R.string.no_record_file);

		player.findViewById(R.id.record_start).performClick();
		// The test writes the 1500-byte recording itself at the path for key "1000". Saving then
		// leaves 1500 bytes at key 1's path and this file gone, as the last two asserts check.
		File recording = new File(AFunction.getVoiceFilePath("1000"));
		try (FileOutputStream out = new FileOutputStream(recording)) {
			out.write(new byte[1500]);
		}
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mRecordVoice"), "recorder");
		// Firing MAX_DURATION_REACHED through the shadow recorder's info listener ends the
		// recording as the limit would: the record_limit toast shows and record_start is visible
		// again.
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(player.getString(R.string.record_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, player.findViewById(R.id.record_start).getVisibility());
		name().setText("");
		player.findViewById(R.id.btn_save).performClick();
		// An empty name is refused with no_lbel, and the check that follows proves nothing was
		// stored.
		confirm(R.string.no_lbel);
		assertTrue(Common.DB.selectVoiceList().isEmpty());

		name().setText("Wake up");
		player.findViewById(R.id.btn_save).performClick();
		confirm(R.string.create_voice_success);
		assertTrue(player.isFinishing());
		Voice saved = Common.DB.selectVoiceList().get(0);
		// The first stored voice takes VSrl 1 and the actor "Person", whatever name was typed.
		assertEquals(1, saved.VSrl);
		assertEquals("Wake up", saved.VLabel);
		assertEquals("Person", saved.VActor);
		assertEquals(1500, new File(AFunction.getVoiceFilePath("1")).length());
		assertFalse(recording.exists());
	}

	@Test
	public void theTickerThreadEndsWithTheScreen() throws InterruptedException {
		open(1, null);
		controller.pause().stop().destroy();
		// The player's mThread must stop once the screen is destroyed; join waits up to 3000 ms,
		// and a thread still alive fails the test.
		player.mThread.join(3000);
		assertFalse(player.mThread.isAlive());
	}

	@Test
	public void editRenamesMyVoice() {
		open(2, myVoice(null, null));
		assertEquals("Old", name().getText().toString());
		// The edit button must be clicked before the name is changed and saved, and the saved
		// label reaches row 5 of voice_list.
		player.findViewById(R.id.btn_v_edit).performClick();
		name().setText("New");
		player.findViewById(R.id.btn_save).performClick();
		confirm(R.string.edit_voice_success);
		assertTrue(player.isFinishing());
		assertEquals("New", Common.DB.getVLabel(5));
	}

	@Test
	public void removeIsRefusedWhilePublicOrUsedByAnAlarm() {
		Voice voice = myVoice("public", "tok5");
		open(2, voice);
		player.findViewById(R.id.btn_v_remove).performClick();
		// A voice whose share right is "public" is refused both remove and edit with the same
		// message.
		confirm(R.string.not_possible_edit_or_delete);
		player.findViewById(R.id.btn_v_edit).performClick();
		confirm(R.string.not_possible_edit_or_delete);

		voice.vShareRight = "private";
		// The same Voice object is reopened with the right set to "private", so only the alarm
		// decides the next refusal.
		open(2, voice);
		// An alarm row using vsrl 5 makes remove show alart_remove_voice and keep the screen open;
		// once the row is deleted, remove asks again and confirming it deletes the voice and
		// finishes.
		Common.DB.query("INSERT INTO alarm_list (asrl, alabel, hour, min, vsrl, switch_on) VALUES (1,'a',7,0,5,0)");
		player.findViewById(R.id.btn_v_remove).performClick();
		confirm(R.string.alart_remove_voice);
		assertFalse(player.isFinishing());
		Common.DB.query("DELETE FROM alarm_list");
		player.findViewById(R.id.btn_v_remove).performClick();
		confirm(R.string.remove);
		assertTrue(player.isFinishing());
		assertTrue(Common.DB.selectVoiceList().isEmpty());
	}
}
