/*
 * Tests the share buttons of the player for a voice of mine. btn_share_e uploads it public and
 * share cancel makes it private again, with refusals for a too-short, downloaded or already public
 * voice. The SNS buttons first upload a secret copy when the voice has no server token yet.
 * myVoice writes both the voice_list row and a 2000-byte file, and player opens the voice in mode
 * 2 as the list does; these helpers and ME are reused by ShareActivityTest.
 */
package kr.cyberel.projectA.Player;

import static kr.cyberel.projectA.Shop.ShopActivityTest.ask;
import static kr.cyberel.projectA.Shop.ShopActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.NetFunction;
import kr.cyberel.projectA.vlist.Voice;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** Share public / private and SNS share, from the player of one of my voices. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerShareTest {
	public static final String ME = "me@home.example";

	@Before
	public void server() {
		Backend.reset();
		Common.Pref = null;
		Common.PrefEdit = null;
	}

	/** A recorded voice of mine (row and file) as the voice list hands it to the player. */
	public static Voice myVoice(int vsrl, String token, String right, int downloadFlag) throws Exception {
		// Bound parameters let token and right be null, which stores NULL for a voice never
		// shared.
		Common.DB.getWritableDatabase().execSQL("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate, "
				+ "v_server_token, v_share_right, download_flag) VALUES (?,'Morning','3',?,datetime(),?,?,?)",
				new Object[] { vsrl, ME, token, right, downloadFlag });
		// 2000 bytes pass the length check that the too-short test fails with 500.
		Files.write(new File(AFunction.getVoiceFilePath("" + vsrl)).toPath(), new byte[2000]);
		// The row is returned as selectVoiceList reads it, so its fields match what the voice list
		// hands on; null if vsrl is not found.
		for (Voice v : Common.DB.selectVoiceList())
			if (v.VSrl == vsrl)
				return v;
		return null;
	}

	public static VoicePlayerActivity player(Voice v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("BUNDLE_KEY_TO_VOICE_DATA", v);
		bundle.putInt("BUNDLE_KEY_TO_PLAYER", 2);
		bundle.putInt("BUNDLE_KEY_MOD", 2);
		Intent intent = new Intent().putExtra("INTENT_KEY_BUNDLE", bundle);
		return Robolectric.buildActivity(VoicePlayerActivity.class, intent).setup().get();
	}

	/** Clicks the view and returns the message of the dialog that follows. */
	static String clickForDialog(Activity a, int id) {
		// getLatestDialog covers any Dialog, so the wait ends on the first new dialog of any kind;
		// its message is then read from the newest AlertDialog.
		Dialog before = ShadowAlertDialog.getLatestDialog();
		a.findViewById(id).performClick();
		Host.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != before, 10000);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void shareUploadsMyVoicePublicAndShareCancelMakesItPrivate() throws Exception {
		login(ME);
		VoicePlayerActivity player = player(myVoice(1, null, null, 0));
		assertEquals("upload success", clickForDialog(player, R.id.btn_share_e));
		Host.idleFor(1000); // the user refresh (Q1) that follows the upload
		Voice stored = Common.DB.selectVoiceList().get(0);
		assertEquals("public", stored.vShareRight);
		// The server token stored locally is the vsrl under which the voice appears in the shop
		// list.
		assertEquals(stored.vServerToken, ask("Q2").shop_list.get(0).vsrl);
		// All 2000 bytes of the local file can be fetched back from the voice's server URL.
		assertEquals(2000, NetFunction.NetGet(AFunction.getVoiceUrlPath(stored.vServerToken)).readAllBytes().length);
		// Once the voice is public, the share-cancel button is shown.
		assertEquals(View.VISIBLE, player.findViewById(R.id.btn_share_cancel).getVisibility());

		assertEquals(player.getString(R.string.voice_complete_private), clickForDialog(player, R.id.btn_share_cancel));
		assertEquals("private", Common.DB.selectVoiceList().get(0).vShareRight);
		// After the cancel, the voice is private locally and gone from the shop list.
		assertTrue(ask("Q2").shop_list.isEmpty());
	}

	@Test
	public void aTooShortRecordingIsReportedOnceAndNotUploaded() throws Exception {
		login(ME);
		Voice v = myVoice(1, null, null, 0);
		Files.write(new File(AFunction.getVoiceFilePath("1")).toPath(), new byte[500]);
		VoicePlayerActivity player = player(v);
		assertEquals(player.getString(R.string.notwork_fail), clickForDialog(player, R.id.btn_share_e));
		Host.idleFor(1500);
		// After 1500 more ms only one dialog was ever shown, so the short file is reported once;
		// it never reaches the shop.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ask("Q2").shop_list.isEmpty());
	}

	@Test
	public void downloadedOrAlreadyPublicVoiceIsRefused() throws Exception {
		login(ME);
		VoicePlayerActivity player = player(myVoice(1, null, null, 1));
		// A voice with downloadFlag 1 is refused with no_share_voice.
		assertEquals(player.getString(R.string.no_share_voice), clickForDialog(player, R.id.btn_share_e));
		// The share button is hidden for a public voice; its refusal still guards it.
		player = player(myVoice(2, "7", "public", 0));
		assertEquals(player.getString(R.string.already_share_voice), clickForDialog(player, R.id.btn_share_e));
		assertTrue(ask("Q2").shop_list.isEmpty());
	}

	@Test
	public void facebookWithoutTokenUploadsSecretThenItsSignInFails() throws Exception {
		login(ME);
		VoicePlayerActivity player = player(myVoice(1, null, null, 0));
		// With no token, this share first uploads a secret copy. The row is stored private with
		// server token "1", and the sign-in that follows fails with its own dialog.
		assertEquals("facebook login fail", clickForDialog(player, R.id.btn_share_f));
		Voice stored = Common.DB.selectVoiceList().get(0);
		assertEquals("private", stored.vShareRight);
		assertEquals("1", stored.vServerToken);
		assertTrue(ask("Q2").shop_list.isEmpty());
	}

	@Test
	public void kakaoLinksGoOutByIntentOrWarnWithoutTheApp() throws Exception {
		login(ME);
		VoicePlayerActivity player = player(myVoice(1, null, null, 0));
		// No token yet: uploaded secret first, then the missing app is reported.
		assertEquals(player.getString(R.string.warning_no_install_kakao), clickForDialog(player, R.id.btn_share_k));
		assertEquals(player.getString(R.string.warning_no_install_kakaostory), clickForDialog(player, R.id.btn_share_ks));
		// The listen URL is built from the token the secret upload stored; both link intents must
		// carry it.
		String url = AFunction.getVoiceListenUrlPath(Common.DB.selectVoiceList().get(0).vServerToken);

		// Registers an activity answering ACTION_VIEW for each link scheme, so the same buttons
		// now resolve to an app and start an intent instead of warning.
		for (String scheme : new String[] { "kakaolink", "storylink" }) {
			ComponentName app = new ComponentName("com.example." + scheme, "Link");
			shadowOf(player.getPackageManager()).addActivityIfNotPresent(app);
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme(scheme);
			shadowOf(player.getPackageManager()).addIntentFilterForActivity(app, filter);
		}
		player.findViewById(R.id.btn_share_k).performClick();
		Uri kakao = shadowOf(player).getNextStartedActivity().getData();
		assertEquals("kakaolink", kakao.getScheme());
		// msg is the voice label followed by a fixed suffix; url is the listen URL.
		assertEquals("Morning를 공유합니다", kakao.getQueryParameter("msg"));
		assertEquals(url, kakao.getQueryParameter("url"));
		player.findViewById(R.id.btn_share_ks).performClick();
		Uri story = shadowOf(player).getNextStartedActivity().getData();
		assertEquals("storylink", story.getScheme());
		// The story post joins the same message and the URL with a newline.
		assertEquals("Morning를 공유합니다\n" + url, story.getQueryParameter("post"));

		Host.idleFor(1000); // the user refresh (Q1) that followed the secret upload
		// The public share that follows is stored public, not taken for another SNS share.
		assertEquals("upload success", clickForDialog(player, R.id.btn_share_e));
		assertEquals("public", Common.DB.selectVoiceList().get(0).vShareRight);
		// Exactly one shop entry exists, so the earlier secret copy was not listed.
		assertEquals(1, ask("Q2").shop_list.size());
	}
}
