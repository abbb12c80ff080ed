/*
 * Opens the e-mail share screen the way the player's btn_share_a does and sends my voice. It sends
 * first to a typed address, after the refusals for blank, malformed and own addresses, and then to
 * recent addresses checked in the list. Results come as toasts, so send resets ShadowToast and
 * waits for a new one. The recent list is read by asking the adapter for each row, independent of
 * the ListView's layout. Server state is checked with Q3 for my sent list and Q9 for a receiver's
 * recommended voices.
 */
package kr.cyberel.projectA.Share;

import static kr.cyberel.projectA.Player.VoicePlayerShareTest.ME;
import static kr.cyberel.projectA.Player.VoicePlayerShareTest.myVoice;
import static kr.cyberel.projectA.Player.VoicePlayerShareTest.player;
import static kr.cyberel.projectA.Shop.ShopActivityTest.ask;
import static kr.cyberel.projectA.Shop.ShopActivityTest.login;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.NetFunction;
import kr.cyberel.projectA.Common.Parsing;
import kr.cyberel.projectA.Data.Recommend;
import kr.cyberel.projectA.Player.VoicePlayerActivity;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** E-mail share of my voice, to one address or to checked recent addresses. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Before
	public void server() {
		Backend.reset();
		Common.Pref = null;
		Common.PrefEdit = null;
	}

	/** The player of my voice, its e-mail share clicked: the share screen as the player opens it. */
	private ShareActivity open() throws Exception {
		VoicePlayerActivity player = player(myVoice(1, null, null, 0));
		player.findViewById(R.id.btn_share_a).performClick();
		// The click starts ShareActivity; the next started activity is taken and cast to it.
		return (ShareActivity) Host.startNextActivity();
	}

	private String send(ShareActivity share, String email) {
		((EditText) share.findViewById(R.id.id_share_email_edit)).setText(email);
		// Clearing old toasts makes the null check below wait for this send's toast, not an
		// earlier one.
		ShadowToast.reset();
		share.findViewById(R.id.id_btn_send).performClick();
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rows of the recent list as the adapter builds them. */
	private static List<View> recent(ShareActivity share) {
		ListView list = share.findViewById(R.id.id_send_email_list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	@Test
	public void oneAddressGetsTheVoiceAfterTheRefusalsAndCanBeForgotten() throws Exception {
		int me = login(ME);
		ShareActivity share = open();
		// A single space counts as no address.
		assertEquals(share.getString(R.string.no_receive_email), send(share, " "));
		assertEquals(share.getString(R.string.no_receive_email_check_no), send(share, "friend.example"));
		assertEquals(share.getString(R.string.no_receive_my_email), send(share, ME));
		assertEquals("sent", send(share, "friend@mail.example"));
		// After a send the recent list is refreshed, so the test waits for its one row.
		Host.idleUntil(() -> recent(share).size() == 1, 10000); // the refreshed recent list (Q3)
		TextView row = recent(share).get(0).findViewById(R.id.id_send_email_text);
		assertEquals("friend@mail.example", row.getText().toString());

		// Deleting the row empties both the screen's list and the server's Q3 list.
		recent(share).get(0).findViewById(R.id.id_send_delete_btn).performClick();
		Host.idleUntil(() -> recent(share).isEmpty(), 10000);
		assertEquals(0, ask("Q3|" + me).received_list.size());

		int friend = login("friend@mail.example");
		// The friend, once joined, finds the voice among its recommended voices under its label.
		List<Recommend> received = ask("Q9|" + friend).recommend_list;
		assertEquals(1, received.size());
		assertEquals("Morning", received.get(0).label);
	}

	@Test
	public void checkedRecentAddressesAreSentOneByOneAtMostFive() throws Exception {
		int me = login(ME);
		// An earlier voice of mine sent to six addresses: the recent list.
		String params = "Q5|Earlier|3|" + ME + "|" + me + "|300|SECRET|0";
		File earlier = File.createTempFile("earlier", ".mp4");
		Files.write(earlier.toPath(), new byte[1500]);
		String token = new Parsing().parseData(NetFunction.MultiPartHttpRequest(
				"http://www.voice-alarm.example/valarm/voicealarm.itte", earlier, params)).result;
		// Six Q10 sends, to f6 first and to f1 last, give a recent list of six addresses.
		for (int i = 6; i >= 1; i--)
			ask("Q10|" + me + "|" + ME + "|f" + i + "@mail.example|2026-01-01|" + token);
		ShareActivity share = open();
		Host.idleUntil(() -> recent(share).size() == 6, 10000);
		List<View> rows = recent(share);
		for (int i = 0; i < 5; i++)
			rows.get(i).findViewById(R.id.id_send_select_check).performClick();
		rows.get(5).findViewById(R.id.id_send_select_check).performClick();
		// Five checks are allowed; the sixth is refused with the multi_email_send_limit toast.
		assertEquals(share.getString(R.string.multi_email_send_limit), ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.id_btn_check_send).performClick();
		// The check send is done once its progress dialog exists and is no longer showing.
		Host.idleUntil(() -> share.progressDialog != null && !share.progressDialog.isShowing(), 20000);
		// 6 earlier sends + 5 new ones = 11 in Q3. f5, checked, holds 2 voices, while f6, sent
		// first and the refused sixth row, keeps only 1.
		assertEquals(11, ask("Q3|" + me).received_list.size());
		assertEquals(2, ask("Q9|" + login("f5@mail.example")).recommend_list.size());
		assertEquals(1, ask("Q9|" + login("f6@mail.example")).recommend_list.size());
	}
}
