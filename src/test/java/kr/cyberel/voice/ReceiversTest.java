/*
 * Tests two entry points. A browsable link must resolve through the package manager to
 * ConnectActivity, which then starts a screen chosen by the link's go parameter. A push broadcast
 * must produce a single notification whose tap opens the intro screen.
 */
package kr.cyberel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import kr.cyberel.projectA.Shop.ShopActivity;
import kr.cyberel.projectA.vlist.VlistActivity;

/** A link opening a screen, a push message's notification (the boot receiver is in AlarmServiceTest). */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the link as the browser would; the screen ConnectActivity then starts, or null. */
	private String open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager checks the declared intent filter, not only the
		// activity's code.
		String target = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
		assertEquals(ConnectActivity.class.getName(), target);
		Robolectric.buildActivity(ConnectActivity.class, view.setClassName(app, target)).setup();
		// Only the next started activity is read; if ConnectActivity starts none, the result is
		// null.
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void linkOpensTheShopOrTheVoiceListOrNothing() {
		// go picks the screen whatever the parameter order; an unknown or empty value starts
		// nothing.
		assertEquals(ShopActivity.class.getName(), open("voicealarm://connect?go=v&vsrl=3"));
		assertEquals(VlistActivity.class.getName(), open("voicealarm://connect?vsrl=3&go=r"));
		assertNull(open("voicealarm://connect?go=x"));
		assertNull(open("voicealarm://connect?vsrl=3&go="));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheApp() {
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		for (String message : new String[] {"New voices", "3 new voices in the shop"}) {
			// Sent to the push receive action with the app's package as category and the text in
			// the message extra.
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("kr.cyberel.voice")
					.putExtra("message", message));
			// The receiver may pass work to a service, so each poll delivers started services
			// before checking the first notification's title.
			Host.idleUntil(() -> {
				Host.startServices();
				return notifications.size() > 0
						&& message.equals(notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
			}, 5000);
		}
		// Two messages still leave one notification, whose title is the second message.
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Voice Alarm", shown.extras.getString(Notification.EXTRA_TEXT));
		// The saved intent shows that tapping the notification opens VoiceIntroActivity.
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(VoiceIntroActivity.class.getName(), opens.getComponent().getClassName());
	}
}
