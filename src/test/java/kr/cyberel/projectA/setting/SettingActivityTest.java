/*
 * Robolectric tests for SettingActivity: skin, snooze and volume preferences, the link buttons,
 * logging in with a device account against the fake Backend, logout confirmation, push
 * registration, and the profile picture flow. fresh clears the backend, the cached preference
 * handles and the static profileBm before each test, so nothing a previous test stored or fetched
 * is shown. Login waits for VoiceApp.userInfo to be set. The picture flow installs a stub media
 * store, then feeds the pick result and then the crop result back through the activity's queue of
 * started intents, in that order.
 */
package kr.cyberel.projectA.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import com.google.android.gcm.GCMRegistrar;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;
import kr.cyberel.voice.VoiceApp;

/** Settings, login and push registration, the profile picture. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void fresh() {
		Backend.reset();
		Common.Pref = null;
		Common.PrefEdit = null;
		// profileBm is static. It is cleared so the picture checks see only a bitmap loaded within
		// the current test.
		SettingActivity.profileBm = null;
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static int pref(String key) {
		return FileFunction.GetIntPreference(RuntimeEnvironment.getApplication(), key);
	}

	private static void addAccount(String email) {
		// The account type "com.google" is what the login flow accepts. Another type makes the
		// screen close without logging in.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
	}

	/** Joins with the device account through the login button and waits for the user info. */
	private static SettingActivity login() {
		addAccount("a@b.example");
		SettingActivity s = open();
		s.findViewById(R.id.id_btn_facebooklogin).performClick();
		// Login ends when the application holds the user info. The wait is bounded by 10000.
		Host.idleUntil(() -> ((VoiceApp) s.getApplication()).userInfo != null, 10000);
		return s;
	}

	@Test
	public void skinSnoozeVolumeAndLinks() {
		SettingActivity s = open();
		s.findViewById(R.id.color03).performClick();
		// The third box, color03, stores skin 2.
		assertEquals(2, pref("PREF_SETTING_SKIN_COLOR"));
		assertEquals(2, Common.SKIN_COLOR);
		assertEquals(s.getColor(R.color.bg2), ((ColorDrawable) s.findViewById(R.id.layout_title).getBackground()).getColor());
		s.findViewById(R.id.color01).performClick();
		// color01 stores 0, meaning a random skin, and SKIN_COLOR is then drawn from 1 to 5.
		assertEquals(0, pref("PREF_SETTING_SKIN_COLOR"));
		assertTrue(Common.SKIN_COLOR >= 1 && Common.SKIN_COLOR <= 5);
		// The colour boxes act as a single choice, so picking color01 unchecks color03.
		assertFalse(((CheckBox) s.findViewById(R.id.color03)).isChecked());
		s.findViewById(R.id.rb_snooze_10).performClick();
		assertEquals(10, pref("PREF_SETTING_SNOOZETIME"));

		SeekBar seek = s.findViewById(R.id.seek_volumn);
		seek.setProgress(1);
		// A progress change set in code is not saved. The key still reads -1, and only a touch
		// stores a value.
		assertEquals(-1, pref("PREF_SETTING_VOLUMN"));
		// Dragging to one pixel short of the right edge reaches the maximum.
		drag(seek, seek.getWidth() - 1);
		assertEquals(seek.getMax(), seek.getProgress());
		assertEquals(seek.getMax(), pref("PREF_SETTING_VOLUMN"));

		// A second instance must restore all three choices from preferences.
		SettingActivity again = open();
		assertTrue(((CheckBox) again.findViewById(R.id.color01)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.rb_snooze_10)).isChecked());
		assertEquals(seek.getMax(), ((SeekBar) again.findViewById(R.id.seek_volumn)).getProgress());

		int[] links = {R.id.btn_homepage, R.id.btn_facebook, R.id.btn_twitter};
		String[] urls = {"http://www.company.example", "https://www.facebook.com/examplecompany", "http://twitter.com/examplecompany"};
		for (int i = 0; i < links.length; i++) {
			s.findViewById(links[i]).performClick();
			// Each click's intent is taken off the queue, so the loop checks each link's intent in
			// turn.
			Intent view = shadowOf(s).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
	}

	/** A finger put down at the left end, moved to x and lifted. */
	private static void drag(SeekBar seek, float x) {
		// The events use times t, t+50 and t+100 with one shared down time, forming a single
		// gesture. The down lands at x = 1, near the left end.
		long t = SystemClock.uptimeMillis();
		float y = seek.getHeight() / 2f;
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void loginJoinsFetchesTheUserAndRegistersForPush() {
		SettingActivity s = login();
		int usn = pref("PREF_KEY_USER_USN");
		assertTrue(usn > 0);
		// After login the flag reads 0, the logged-in state, and the backend gives a new user 1000
		// points.
		assertEquals(0, pref("PREF_KEY_LOGIN_FLAG"));
		assertEquals(1000, pref("PREF_KEY_USER_POINT"));
		assertEquals("a@b.example", ((TextView) s.findViewById(R.id.edit_1)).getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.id_login_state_layout).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.id_btn_facebooklogin).getVisibility());

		// Push registration runs in the started services, and its id must reach the backend under
		// this user's USN.
		Host.startServices();
		Host.idleUntil(() -> Backend.gcmRegistration(usn) != null, 10000);
		assertEquals(GCMRegistrar.getRegistrationId(s), Backend.gcmRegistration(usn));
	}

	@Test
	public void logoutAsksFirstAndTheNextLoginSendsTheKeptPushId() {
		SettingActivity s = login();
		s.findViewById(R.id.btn_logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleFor(0);
		assertEquals(0, pref("PREF_KEY_LOGIN_FLAG"));
		s.findViewById(R.id.btn_logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		// Confirming sets the flag to 1 and swaps the state layout back to the login button.
		assertEquals(1, pref("PREF_KEY_LOGIN_FLAG"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.id_btn_facebooklogin).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.id_login_state_layout).getVisibility());

		int usn = pref("PREF_KEY_USER_USN");
		// Logout removed the registration. The next login sends the kept push id again under the
		// same USN.
		assertNull(Backend.gcmRegistration(usn));
		s.findViewById(R.id.id_btn_facebooklogin).performClick();
		Host.idleUntil(() -> Backend.gcmRegistration(usn) != null, 10000);
		assertEquals(GCMRegistrar.getRegistrationId(s), Backend.gcmRegistration(usn));
		assertEquals(usn, pref("PREF_KEY_USER_USN"));
	}

	@Test
	public void loginClosesTheScreenWithoutAGoogleAccountAndAfterADirectLogin() {
		// Only an account of another type exists, so login closes the screen and leaves the flag
		// at 1.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("x@y.example", "com.other"));
		SettingActivity s = open();
		s.findViewById(R.id.id_btn_facebooklogin).performClick();
		assertTrue(s.isFinishing());
		assertEquals(1, pref("PREF_KEY_LOGIN_FLAG"));

		addAccount("a@b.example");
		// The direct_login extra starts the login without a click, and the screen finishes once it
		// completes.
		SettingActivity direct = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("direct_login", 1)).setup().get();
		Host.idleUntil(direct::isFinishing, 10000);
		assertEquals(0, pref("PREF_KEY_LOGIN_FLAG"));
	}

	/** The system's media store: one picture, at the given path. */
	private static void mediaStore(final String path) {
		// The stub answers every query with one row whose DATA column is the given path, so any
		// picked content URI resolves to that file.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				cursor.addRow(new Object[] {path});
				return cursor;
			}
			public String getType(Uri u) { return "image/jpeg"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	private static void jpeg(File file, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank size-by-size bitmap is written as a JPEG at quality 90.
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Edit photo: the picker returns a picture, the crop writes its 150x150 file. */
	private static void pickAndCrop(SettingActivity s) throws Exception {
		File picture = new File(s.getFilesDir(), "picked.jpg");
		jpeg(picture, 400);
		mediaStore(picture.getPath());
		s.findViewById(R.id.id_btn_user_profile_edit).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The stub ignores which URI is asked for, so the row number in it does not matter.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// The crop's output file already has the picked file's length, so the activity copied the
		// picture there before starting the crop.
		assertEquals(picture.length(), cropped.length());
		// The test plays the cropper, overwriting the output with a 150-pixel picture before
		// returning success.
		jpeg(cropped, 150);
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private static Bitmap shown(SettingActivity s) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) s.findViewById(R.id.id_user_profile)).getDrawable();
		// null while the view has no drawable yet.
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void profilePictureIsUploadedShownAndFetchedAgain() throws Exception {
		SettingActivity s = login();
		pickAndCrop(s);
		Host.idleUntil(() -> shown(s) != null, 10000);
		// A width of 150, not 400, shows that the cropped file is the one uploaded and displayed.
		assertEquals(150, shown(s).getWidth());

		SettingActivity.profileBm = null;
		SettingActivity again = open();
		Host.idleUntil(() -> {
			// The main looper is advanced in 300 ms steps inside the wait, so work the fetch posts
			// back to it gets to run.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return shown(again) != null;
		}, 10000);
		assertEquals(150, shown(again).getWidth());
	}

	@Test
	public void anUploadTheServerRefusesShowsTheNetworkDialog() throws Exception {
		// The user appears logged in under USN 999, which no login created here, so the upload is
		// refused and the network failure dialog appears.
		FileFunction.SaveIntPreference(RuntimeEnvironment.getApplication(), "PREF_KEY_LOGIN_FLAG", 0);
		FileFunction.SaveIntPreference(RuntimeEnvironment.getApplication(), "PREF_KEY_USER_USN", 999);
		SettingActivity s = open();
		pickAndCrop(s);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals(s.getString(R.string.notwork_fail),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
