/*
 * Checks that the main screen opens the event page for the first URL in the backend's
 * "notice.urls" setting, and that closing it finishes it. It also checks that NoticeRunnable opens
 * that page at most 11 times per URL, and that a new URL starts its own count. Each test starts
 * from a reset Backend and nulled Common preference fields, so a count stored in one test does not
 * leak into the next.
 */
package kr.cyberel.projectA.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import kr.cyberel.projectA.main.MainActivity;
import kr.cyberel.voice.EventActivity;
import kr.cyberel.voice.Host;
import kr.cyberel.voice.R;

/** The main screen's notice opens the event page, at most 11 times per notice URL. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRunnableTest {

	@Before
	public void fresh() {
		// Common.Pref and Common.PrefEdit are static and outlive a Robolectric test; nulling them
		// drops the handles kept from the previous test's application.
		Backend.reset();
		Common.Pref = null;
		Common.PrefEdit = null;
	}

	@Test
	public void theMainScreenOpensANewNoticeAndCloseShutsIt() {
		Backend.set("notice.urls", "www.company.example/공지.html,www.company.example/old.html");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The main screen starts EventActivity itself, so the test follows the started activity
		// instead of building one.
		EventActivity event = Host.follow(EventActivity.class, 10000);
		WebView web = event.findViewById(R.id.id_event_webView);
		assertEquals("http://www.company.example/공지.html", shadowOf(web).getLastLoadedUrl());
		event.findViewById(R.id.id_event_close_btn).performClick();
		assertTrue(event.isFinishing());
	}

	@Test
	public void aNoticeShowsElevenTimesThenANewUrlStartsAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twelve runs for one URL give 11 pages, so the twelfth run opens nothing; the other URL
		// then opens on its single run.
		assertEquals(11, showings(main, "a.example/n1", 12));
		assertEquals(1, showings(main, "b.example/n2", 1));
	}

	/** Runs the notice check for the URL the given number of times; counts the event pages opened. */
	private static int showings(MainActivity main, String url, int runs) {
		int count = 0;
		for (int i = 0; i < runs; i++) {
			new NoticeRunnable(main, url).run();
			// getNextStartedActivity removes the intent it returns, so each run counts only the
			// activity that run started, and a run that starts nothing yields null.
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null && EventActivity.class.getName().equals(next.getComponent().getClassName())) {
				count++;
			}
		}
		return count;
	}
}
