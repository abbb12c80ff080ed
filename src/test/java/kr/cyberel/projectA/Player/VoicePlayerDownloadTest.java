/*
 * Runs the player in shop mode (type 1) and recommended mode (type 3) against the reset Backend.
 * Voices are uploaded and users joined through ShopActivityTest's helpers, the download button is
 * clicked, and the services it starts are run until a result dialog replaces the progress dialog.
 * Results are read from the dialog message, the voice_list row, the file at the local key and the
 * buyer's points from Q1. The local key is read from Common.DB.getSrl("VSRL") before downloading,
 * and the row and file the download creates are expected under that key. The payment test goes
 * through the negative answers in the order its comments mark.
 */
package kr.cyberel.projectA.Player;

import static kr.cyberel.projectA.Shop.ShopActivityTest.ask;
import static kr.cyberel.projectA.Shop.ShopActivityTest.assertDirectLogin;
import static kr.cyberel.projectA.Shop.ShopActivityTest.confirm;
import static kr.cyberel.projectA.Shop.ShopActivityTest.login;
import static kr.cyberel.projectA.Shop.ShopActivityTest.message;
import static kr.cyberel.projectA.Shop.ShopActivityTest.preview;
import static kr.cyberel.projectA.Shop.ShopActivityTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Data.Recommend;
import kr.cyberel.projectA.Data.Shop;
import kr.cyberel.projectA.vlist.VlistActivity;
import kr.cyberel.projectA.vlist.Voice;
import kr.cyberel.voice.DownloadService;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** Buying and downloading a shop voice in the player; the recommended voices and their free download. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerDownloadTest {

	@Before
	public void server() {
		Backend.reset();
		Common.Pref = null;
		Common.PrefEdit = null;
	}

	/** The player as the shop (type 1) or the recommended list (type 3) opens it. */
	static VoicePlayerActivity player(int type, Serializable voice) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("BUNDLE_KEY_TO_VOICE_DATA", voice);
		bundle.putInt("BUNDLE_KEY_TO_PLAYER", type);
		// Mode 2 is used for both types, so the player opens on an existing voice and does not
		// record.
		bundle.putInt("BUNDLE_KEY_MOD", 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoicePlayerActivity.class);
		return Robolectric.buildActivity(VoicePlayerActivity.class, intent.putExtra("INTENT_KEY_BUNDLE", bundle)).setup().get();
	}

	static Shop shopVoice(String vsrl) {
		// Finds the shop entry by its server vsrl in the Q2 list; get() throws when the voice is
		// not listed, which fails the test at once.
		return ask("Q2").shop_list.stream().filter(s -> s.vsrl.equals(vsrl)).findFirst().get();
	}

	/** Download, running the services started, until a dialog other than the progress shows. */
	static String download(VoicePlayerActivity player) {
		// The dialog shown before the click is remembered so the wait ends on a new dialog, not
		// one left from an earlier step.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		player.findViewById(R.id.btn_download).performClick();
		// Each round runs the services queued so far, then advances the main looper by 500 ms. The
		// wait ends when the newest dialog is new and is not the ProgressDialog, or when the 10000
		// limit is reached.
		Host.idleUntil(() -> {
			Host.startServices();
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // DownloadService waits 0.5 s
			Dialog now = ShadowAlertDialog.getLatestAlertDialog();
			return now != before && !(now instanceof ProgressDialog);
		}, 10000);
		return message();
	}

	static void assertDownloaded(int key, String label) {
		// The progress dialog must have been shown at some point during the download, even though
		// it is no longer the newest.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		List<Voice> voices = Common.DB.selectVoiceList();
		assertEquals(1, voices.size());
		// Key, label and downloadFlag are joined into one string so a single assertion checks all
		// three, for example "1 Morning 1".
		assertEquals(key + " " + label + " 1", voices.get(0).VSrl + " " + voices.get(0).VLabel + " " + voices.get(0).downloadFlag);
		// 3000 bytes is the size upload writes, so the whole uploaded file was saved under the
		// local key.
		assertEquals(3000, new File(AFunction.getVoiceFilePath("" + key)).length());
	}

	@Test
	public void paidDownloadWritesTheVoiceAndConfirmOpensMyList() throws Exception {
		String vsrl = upload("a@x.example", "Morning", "PUBLIC");
		int usn = login("me@x.example");
		// The key is read before the download, which stores its row under it.
		int key = Common.DB.getSrl("VSRL");
		VoicePlayerActivity player = player(1, shopVoice(vsrl));
		assertEquals(player.getString(R.string.download_complete), download(player));
		assertDownloaded(key, "Morning");
		// A new user has 1000 points and the voice was uploaded with price 300, so 1000 − 300
		// leaves 700.
		assertEquals(700, ask("Q1|" + usn).user_list.get(0).point);
		confirm();
		// Confirming the completion dialog opens VlistActivity and finishes the player.
		assertEquals(VlistActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	@Test
	public void twoDownloadsStartedTogetherEachWriteTheirOwnFile() throws Exception {
		String[] voices = { upload("a@x.example", "One", "PUBLIC"), upload("a@x.example", "Two", "PUBLIC") };
		Context app = RuntimeEnvironment.getApplication();
		for (int key = 1; key <= 2; key++) {
			// Both starts are queued before either runs, with keys 1 and 2 and different URLs. The
			// wait ends only when both paths hold 3000 bytes, so neither download overwrote or
			// dropped the other.
			app.startService(new Intent(app, DownloadService.class).setAction("downloadservice.downloadstart")
					.putExtra("download_key", "" + key).putExtra("download_url", AFunction.getVoiceUrlPath(voices[key - 1]))
					.putExtra("download_path", AFunction.getVoiceFilePath("" + key)));
		}
		Host.startServices();
		Host.idleUntil(() -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // DownloadService waits 0.5 s
			return new File(AFunction.getVoiceFilePath("1")).length() == 3000 && new File(AFunction.getVoiceFilePath("2")).length() == 3000;
		}, 10000);
	}

	@Test
	public void payAnswersOfferPurchaseDownloadAgainOrFail() throws Exception {
		// The start of 300 points buys exactly one voice at 300. Q6 buys "paid" directly, leaving
		// 0, as its "0" result shows.
		Backend.set("points.start", "300");
		String paid = upload("a@x.example", "Paid", "PUBLIC");
		String dear = upload("a@x.example", "Dear", "PUBLIC");
		String own = upload("me@x.example", "Mine", "PUBLIC");
		int usn = login("me@x.example");
		assertEquals("0", ask("Q6|" + usn + "|" + paid).result);

		VoicePlayerActivity player = player(1, shopVoice(dear)); // -2
		// With 0 points "dear" gets the payment offer, and confirming it ends in payment_fail
		// because the charge is not paid.
		assertEquals(player.getString(R.string.dialog_payment), download(player));
		confirm();
		assertEquals(player.getString(R.string.payment_fail), message());

		int[] messages = { R.string.already_payment_voice, R.string.already_upload_voice }; // -5, -7
		String[] voices = { paid, own };
		// A voice already paid for and one the user uploaded each get their own message, and
		// confirming it starts DownloadService straight away with that voice's URL.
		for (int i = 0; i < 2; i++) {
			player = player(1, shopVoice(voices[i]));
			assertEquals(player.getString(messages[i]), download(player));
			confirm();
			Intent service = shadowOf(player).getNextStartedService();
			assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
			assertEquals(AFunction.getVoiceUrlPath(voices[i]), service.getStringExtra("download_url"));
		}

		Shop gone = shopVoice(dear);
		// A vsrl the backend never issued is answered with download_fail.
		gone.vsrl = "99";
		player = player(1, gone); // -4
		assertEquals(player.getString(R.string.download_fail), download(player));
		// A stored usn of 99, which no user has, is also answered with download_fail.
		FileFunction.SaveIntPreference(player, "PREF_KEY_USER_USN", 99);
		player = player(1, shopVoice(dear)); // -3
		assertEquals(player.getString(R.string.download_fail), download(player));

		Recommend missing = new Recommend(); // get_voice fails: the download is offered again
		missing.vsrl = "99";
		player = player(3, missing);
		assertEquals(player.getString(R.string.download_fail_retry), download(player));
		confirm();
		// For a recommended voice the failure offers a retry, and confirming it starts
		// DownloadService again for vsrl 99.
		assertEquals(AFunction.getVoiceUrlPath("99"), shadowOf(player).getNextStartedService().getStringExtra("download_url"));

		// Setting the login flag to 1 makes the next download click open the settings for a direct
		// login instead of downloading.
		FileFunction.SaveIntPreference(player, "PREF_KEY_LOGIN_FLAG", 1);
		player.findViewById(R.id.btn_download).performClick();
		assertDirectLogin(player);
	}

	/** A voice another user sent to this user's e-mail (Q10) is listed (Q9), previewed, opened, downloaded free. */
	@Test
	public void recommendedVoiceListsPreviewsOpensAndDownloadsFree() throws Exception {
		String token = upload("a@x.example", "Hello", "SECRET");
		// Q10 sends the secret voice's token to this user's address; a result of "1" means it was
		// accepted.
		assertEquals("1", ask("Q10|1|a@x.example|me@x.example|2026-01-01|" + token).result);
		int usn = login("me@x.example");
		VlistActivity list = Robolectric.buildActivity(VlistActivity.class).setup().get();
		((TabHost) list.findViewById(R.id.mytabhost)).setCurrentTab(1);
		ListView recomm = list.findViewById(R.id.vlist_otherview);
		// The recommended tab fills asynchronously, so the test waits for the single row.
		Host.idleUntil(() -> recomm.getChildCount() == 1, 10000);
		assertTrue(Host.texts(recomm).startsWith("Hello"));

		preview(token, recomm, 0);

		// The charge button is pressed without a paid answer, so it ends in payment_fail.
		list.findViewById(R.id.id_btn_charge).performClick(); // charging from the list
		assertEquals(list.getString(R.string.payment_fail), message());

		recomm.performItemClick(recomm.getChildAt(0), 0, 0);
		// The item click starts the player with type 3. The test then builds its own player from
		// the voice in that bundle.
		Bundle bundle = shadowOf(list).getNextStartedActivity().getBundleExtra("INTENT_KEY_BUNDLE");
		assertEquals(3, bundle.getInt("BUNDLE_KEY_TO_PLAYER"));
		int key = Common.DB.getSrl("VSRL");
		VoicePlayerActivity player = player(3, bundle.getSerializable("BUNDLE_KEY_TO_VOICE_DATA"));
		// The recommended player shows 0 as the voice's point cost.
		assertEquals("0", ((TextView) player.findViewById(R.id.id_point_text)).getText().toString());
		assertEquals(player.getString(R.string.download_complete), download(player));
		assertDownloaded(key, "Hello");
		Host.idleUntil(() -> ask("Q9|" + usn).recommend_list.isEmpty(), 10000); // Q17 confirmed
		// Points stay at 1000: the recommended download took nothing.
		assertEquals(1000, ask("Q1|" + usn).user_list.get(0).point);
	}

	@Test
	public void recommendedTabWithoutLoginOpensSettingsDirectly() {
		VlistActivity list = Robolectric.buildActivity(VlistActivity.class).setup().get();
		TabHost tabs = list.findViewById(R.id.mytabhost);
		tabs.setCurrentTab(1);
		// Without a login the switch to the recommended tab is undone, the tab stays at 0, and
		// settings open with direct_login.
		assertEquals(0, tabs.getCurrentTab());
		assertDirectLogin(list);
	}
}
