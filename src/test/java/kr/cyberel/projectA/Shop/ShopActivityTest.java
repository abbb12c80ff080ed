/*
 * Tests ShopActivity's two lists, points and charging against the reset Backend, and provides the
 * static helpers that the player and share tests import. ask posts a params string to SERVER and
 * parses the answer with the app's Parsing. login joins a user and stores it in the preferences
 * and VoiceApp, and upload sends a 3000-byte voice with Q5. Several tests set shop.page_size to 1,
 * so the second voice comes only through the list's load-more at its end. Others swap the default
 * ProxySelector for one that leaves no network, restoring it in finally.
 */
package kr.cyberel.projectA.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;
import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Common.NetFunction;
import kr.cyberel.projectA.Common.Parsing;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.Data.Shop;
import kr.cyberel.projectA.setting.SettingActivity;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;
import kr.cyberel.voice.VoiceApp;

/** The voice shop, charging points; helpers for the other shop-voice tests. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
	static final String SERVER = "http://www.voice-alarm.example/valarm/voicealarm.itte";

	@Before
	public void server() {
		Backend.reset();
		Common.Pref = null;
		Common.PrefEdit = null;
	}

	/** A call to the backend as AFunction sends it, read by the app's parser. */
	public static NetworkData ask(String params) {
		// The params string is sent as a form field named params, as AFunction sends its requests.
		return new Parsing().parseData(NetFunction.NetPost(SERVER, "params=" + params));
	}

	/** Joins (Q20), stores the login and the user (Q1) as SettingActivity does; returns the usn. */
	public static int login(String email) {
		// Q20's result is the usn; parseInt throws if the join fails, which fails the calling test
		// at once.
		int usn = Integer.parseInt(ask("Q20|" + email + "|model|35||").result);
		Context app = RuntimeEnvironment.getApplication();
		// A login flag of 0 is the logged-in state: the download test sets 1 to get the
		// direct-login path.
		FileFunction.SaveIntPreference(app, "PREF_KEY_LOGIN_FLAG", 0);
		FileFunction.SaveIntPreference(app, "PREF_KEY_USER_USN", usn);
		FileFunction.SaveStringPreference(app, "PREF_KEY_USER_A_EMAIL", email);
		((VoiceApp) app).userInfo = ask("Q1|" + usn).user_list.get(0);
		return usn;
	}

	/** A user's voice uploaded with Q5 as the player's share does; returns its server vsrl. */
	public static String upload(String email, String label, String right) throws IOException {
		// upload also goes through Q20, which returns the usn of an address that already joined,
		// so one e-mail can upload several voices.
		int usn = Integer.parseInt(ask("Q20|" + email + "|model|35||").result);
		File file = File.createTempFile("voice", ".mp4");
		Files.write(file.toPath(), new byte[3000]);
		// 300 is the voice's price: a paid download takes it from the buyer's points, 1000 to 700
		// in VoicePlayerDownloadTest.
		String params = "Q5|" + label + "|7|" + email + "|" + usn + "|300|" + right + "|0";
		return new Parsing().parseData(NetFunction.MultiPartHttpRequest(SERVER, file, params)).result;
	}

	public static String message() {
		// Idling first shows any dialog that posted work raises before the newest one is read.
		Host.idleFor(0);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs what the positive button posted, such as a started activity
		// or the next dialog.
		Host.idleFor(0);
	}

	public static void assertDirectLogin(Activity screen) {
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		// direct_login 1 opens settings straight on the login.
		assertEquals(1, settings.getIntExtra("direct_login", 0));
	}

	/** Streams through AlarmService find this voice. */
	public static void streamable(String vsrl) {
		// Gives the listen URL a 7000 ms duration so ShadowMediaPlayer can prepare it; idling past
		// that ends the preview.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AFunction.getVoiceListenUrlPath(vsrl)),
				new ShadowMediaPlayer.MediaInfo(7000, 0));
	}

	/** Previews this voice from its row, until the row shows its stop button. */
	public static void preview(String vsrl, ListView list, int row) {
		streamable(vsrl);
		list.getChildAt(row).findViewById(R.id.btn_list_play).performClick();
		// Each round runs queued services, through which the preview plays, until the row's stop
		// button is visible.
		Host.idleUntil(() -> {
			Host.startServices();
			return list.getChildAt(row).findViewById(R.id.btn_list_stop).getVisibility() == View.VISIBLE;
		}, 10000);
	}

	/** The shop once its first list (Q2) has come, or its network error dialog shows. */
	private static ShopActivity open() {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ListView latest = shop.findViewById(R.id.id_voice_shop_list_last);
		// Either the list adapter or an error dialog ends the wait, so the no-network test can
		// reach its dialog.
		Host.idleUntil(() -> latest.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		return shop;
	}

	@Test
	public void shopListsTabsPagesPointsPreviewAndOpensThePlayer() throws IOException {
		String first = upload("a@x.example", "Morning", "PUBLIC");
		upload("b@x.example", "Evening", "PUBLIC");
		login("me@x.example");
		Backend.set("shop.page_size", "1"); // the second voice comes with Q18 / Q19 at the list end
		ShopActivity shop = open();
		// A new user starts with 1000 points.
		assertEquals("1000", ((TextView) shop.findViewById(R.id.id_text_remain_point)).getText().toString());
		ListView latest = shop.findViewById(R.id.id_voice_shop_list_last);
		Host.idleUntil(() -> latest.getChildCount() == 2, 10000);
		// The latest list shows Evening, the later upload, above Morning.
		assertTrue(Host.texts(latest), Host.texts(latest).matches("(?s)Evening.*Morning.*"));

		preview(first, latest, 1);
		// Waits until the Q16 list ranks the previewed voice first, proof that the preview was
		// counted.
		Host.idleUntil(() -> ask("Q16").shop_list.get(0).vsrl.equals(first), 10000); // Q13 counted

		((TabHost) shop.findViewById(R.id.mytabhost)).setCurrentTab(1);
		ListView listened = shop.findViewById(R.id.id_voice_shop_list_listen);
		Host.idleUntil(() -> listened.getChildCount() == 2, 10000);
		// The listened list ranks Morning, the previewed voice, first.
		assertTrue(Host.texts(listened), Host.texts(listened).matches("(?s)Morning.*Evening.*"));

		listened.performItemClick(listened.getChildAt(0), 0, 0);
		Bundle bundle = shadowOf(shop).getNextStartedActivity().getBundleExtra("INTENT_KEY_BUNDLE");
		// The shop opens the player with type 1 and the Shop entry of the clicked row.
		assertEquals(1, bundle.getInt("BUNDLE_KEY_TO_PLAYER"));
		assertEquals(first, ((Shop) bundle.getSerializable("BUNDLE_KEY_TO_VOICE_DATA")).vsrl);
	}

	@Test
	public void eachListKeepsItsOwnAnswersWhenTheTabChangesWhileTheyLoad() throws IOException {
		String first = upload("a@x.example", "Morning", "PUBLIC");
		upload("b@x.example", "Evening", "PUBLIC");
		// Q13 counts a listen directly, so Morning leads the listened list without a preview.
		ask("Q13|" + first);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		TabHost tabs = shop.findViewById(R.id.mytabhost);
		ListView latest = shop.findViewById(R.id.id_voice_shop_list_last);
		ListView listened = shop.findViewById(R.id.id_voice_shop_list_listen);
		tabs.setCurrentTab(1); // the latest list (Q2) is still on its way
		Host.idleUntil(() -> listened.getChildCount() == 2, 10000);
		Host.idleFor(1000);
		// After an extra second the listened list still shows its own order, so the late Q2 answer
		// did not land in it.
		assertTrue(Host.texts(listened), Host.texts(listened).matches("(?s)Morning.*Evening.*"));
		tabs.setCurrentTab(0);
		assertEquals(2, latest.getAdapter().getCount()); // kept, not asked again
		Host.idleUntil(() -> latest.getChildCount() == 2, 10000);
		assertTrue(Host.texts(latest), Host.texts(latest).matches("(?s)Evening.*Morning.*"));

		// A second shop with one voice per page. It leaves the latest tab while load-more is
		// pending, and on return the second row must still arrive.
		Backend.set("shop.page_size", "1");
		shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		TabHost moreTabs = shop.findViewById(R.id.mytabhost);
		ListView moreLatest = shop.findViewById(R.id.id_voice_shop_list_last);
		ListView moreListened = shop.findViewById(R.id.id_voice_shop_list_listen);
		Host.idleUntil(() -> moreLatest.getChildCount() == 1, 10000); // its end asks for more (Q18)
		moreTabs.setCurrentTab(1);
		Host.idleUntil(() -> moreListened.getChildCount() == 2, 10000);
		moreTabs.setCurrentTab(0);
		Host.idleUntil(() -> moreLatest.getChildCount() == 2, 10000);
		assertTrue(Host.texts(moreLatest), Host.texts(moreLatest).matches("(?s)Evening.*Morning.*"));
	}

	@Test
	public void aFailedLoadMoreIsAskedAgainAtTheListEnd() throws IOException {
		upload("a@x.example", "Morning", "PUBLIC");
		upload("b@x.example", "Evening", "PUBLIC");
		Backend.set("shop.page_size", "1");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ListView latest = shop.findViewById(R.id.id_voice_shop_list_last);
		Host.idleUntil(() -> latest.getChildCount() == 1, 10000); // its end asks for more (Q18)
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // no network
		try {
			// Load-more runs and fails during these 1500 ms without network.
			Host.idleFor(1500);
		} finally {
			ProxySelector.setDefault(system);
		}
		latest.requestLayout(); // the list end shows again
		// After the network is back, the list end asks again and the second voice arrives.
		Host.idleUntil(() -> latest.getChildCount() == 2, 10000);
	}

	@Test
	public void aPreviewEndingWhileTheOtherListLoadsLeavesTheShopRunning() throws IOException {
		String first = upload("a@x.example", "Morning", "PUBLIC");
		ShopActivity shop = open();
		ListView latest = shop.findViewById(R.id.id_voice_shop_list_last);
		Host.idleUntil(() -> latest.getChildCount() == 1, 10000);
		preview(first, latest, 0);
		((TabHost) shop.findViewById(R.id.mytabhost)).setCurrentTab(1); // Q16 on its way
		// Eight seconds pass the 7000 ms duration, so the preview ends while Q16 is still loading;
		// the listened list must still fill.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the preview ends
		ListView listened = shop.findViewById(R.id.id_voice_shop_list_listen);
		Host.idleUntil(() -> listened.getChildCount() == 1, 10000);
	}

	@Test
	public void withoutLoginThePointsAskForItAndOpenSettingsDirectly() {
		ShopActivity shop = open();
		TextView points = shop.findViewById(R.id.id_text_remain_point);
		// Without a login the points text asks for one and the charge button is gone.
		assertEquals("Please login", points.getText().toString());
		assertEquals(View.GONE, shop.findViewById(R.id.id_btn_charge).getVisibility());
		points.performClick();
		assertDirectLogin(shop);
	}

	@Test
	public void networkErrorDialogClosesTheShop() {
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // no network
		try {
			ShopActivity shop = open();
			// Confirming the network error dialog finishes the shop.
			confirm();
			assertTrue(shop.isFinishing());
		} finally {
			ProxySelector.setDefault(system);
		}
	}

	/** The billing stand-in answers unpaid; only a paid answer adds points (Q7, then Q1). */
	@Test
	public void chargeShowsPaymentFailUnlessPaidThenAddsPoints() {
		login("me@x.example");
		ShopActivity shop = open();
		shop.findViewById(R.id.id_btn_charge).performClick();
		assertEquals(shop.getString(R.string.payment_fail), message());
		// The paid answer is set only around the second click and reset in finally, so later tests
		// see the unpaid default.
		IabHelper.setPaidForTest(true);
		try {
			shop.findViewById(R.id.id_btn_charge).performClick();
		} finally {
			IabHelper.setPaidForTest(false);
		}
		assertEquals(shop.getString(R.string.payment_success), message());
		TextView points = shop.findViewById(R.id.id_text_remain_point);
		// A paid charge adds 1000, so 1000 + 1000 = 2000 once Q7 and the Q1 refresh have answered.
		Host.idleUntil(() -> points.getText().toString().equals("2000"), 10000);
	}

	@Test
	public void aChargeWhileTheListLoadsKeepsBothRequestsApart() throws IOException {
		upload("a@x.example", "Morning", "PUBLIC");
		login("me@x.example");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		IabHelper.setPaidForTest(true);
		try {
			shop.findViewById(R.id.id_btn_charge).performClick(); // Q2 is still on its way
		} finally {
			IabHelper.setPaidForTest(false);
		}
		ListView latest = shop.findViewById(R.id.id_voice_shop_list_last);
		TextView points = shop.findViewById(R.id.id_text_remain_point);
		// Both the list and the points must arrive, each from its own answer.
		Host.idleUntil(() -> latest.getChildCount() == 1 && points.getText().toString().equals("2000"), 10000);
		// A further second shows that neither late answer overwrote the other: points stay 2000
		// and the list still has Morning.
		Host.idleFor(1000);
		assertEquals("2000", points.getText().toString());
		assertTrue(Host.texts(latest), Host.texts(latest).contains("Morning"));
	}
}
