/*
 * Robolectric tests of the launch path. Each test resets the local Backend server and may override
 * one version setting. It then launches VoiceIntroActivity as the launcher would, and waits
 * through Host for the main screen or for a dialog whose positive button it clicks. The result is
 * read from the activity: its clock text, whether it is finishing, or the intent it started.
 */
package kr.cyberel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

import backend.Backend;
import kr.cyberel.projectA.Common.Parsing;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.main.MainActivity;

/** The launcher asks the server for the version and goes on, offers an update or closes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceIntroActivityTest {

	@Before
	public void server() {
		// reset() starts the server on first use, then rereads the settings file and empties all
		// accounts and voices, so a set() from an earlier test never reaches the next one.
		Backend.reset();
	}

	private VoiceIntroActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(VoiceIntroActivity.class, launcher).setup().get();
	}

	private AlertDialog dialog() {
		// Waits, with a limit of 10000, until some alert dialog has been shown.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void currentVersionReachesTheMainScreenWithItsClock() {
		launch();
		MainActivity main = Host.follow(MainActivity.class, 10000);
		Host.idleFor(1200);
		String clock = ((TextView) main.findViewById(R.id.clock1)).getText().toString();
		// Two digits, a colon and two digits, such as 09:05; the clock text itself is the failure
		// message.
		assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void maintenanceShowsTheStopDialogAndConfirmCloses() {
		// Backend.version answers is_checking from this setting, N when unset.
		Backend.set("version.is_checking", "Y");
		VoiceIntroActivity intro = launch();
		AlertDialog dialog = dialog();
		assertEquals(intro.getString(R.string.dialog_service_stop_app), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void newerVersionOffersTheStorePage() {
		// Backend.version answers verno from this setting, 1 when unset.
		Backend.set("version.latest", "2");
		VoiceIntroActivity intro = launch();
		AlertDialog dialog = dialog();
		assertEquals(intro.getString(R.string.dialog_update_app), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		Intent store = shadowOf(intro).getNextStartedActivity();
		assertEquals("market://details?id=kr.cyberel.voice", store.getDataString());
	}

	@Test
	public void aReplyWithNoWhiteSpaceAfterItsRootIsReadWhole() throws Exception {
		// Backend's Xml puts a newline after every element, but this reply has none, even after
		// </item>, and Parsing must still return each field.
		NetworkData data = new Parsing().parseData(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<item><result>0</result><version_list><version><verno>2</verno><is_checking>N</is_checking>"
				+ "</version></version_list></item>").getBytes("utf-8")));
		assertEquals("0", data.result);
		assertEquals(2, data.version_list.get(0).verno);
	}
}
