/*
 * Static helpers that stand in for the system. They drain the main looper while polling in real
 * time, so worker threads have a chance to answer. They build the activities the app started from
 * their recorded intents. They keep one instance of each started service and feed it every intent
 * queued for it. The service map belongs to one application object and is cleared when that object
 * changes.
 */
package kr.cyberel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for tests and the start: runs the main looper while worker threads
 * answer, and starts the activities and services the app asks for.
 */
public class Host {
	/**
	 * One instance per service class, kept across calls as a started service is; cleared when
	 * RuntimeEnvironment hands out a new application.
	 */
	private static final Map<Class<?>, Service> running = new HashMap<>();
	private static Application runningIn;

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
		// The deadline uses the wall clock because worker threads run in real time. The condition
		// is checked at least once, even with a timeout of 0.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			sleep(20);
		}
	}

	/** Runs the main looper for the given time. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// With 0 the loop never runs and only the final idle drains what is already queued.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked for, started as the system would, or null. */
	public static Activity startNextActivity() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// The intent is already taken off the queue, so one with no component is lost.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		return Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Hands each intent the app started to its service, creating the service first when it is not
	 * running yet, as Android does; returns the last one.
	 */
	public static Service startServices() {
		if (runningIn != app()) {
			running.clear();
			runningIn = app();
		}
		Service last = null;
		Intent intent;
		// Drains the queue in order, including intents that an onStartCommand queues while the
		// loop runs.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = classOf(intent).asSubclass(Service.class);
			last = running.get(type);
			if (last == null) {
				last = Robolectric.buildService(type, intent).create().get();
				running.put(type, last);
			}
			// Every intent gets flags 0 and start id 1, and the return value is ignored.
			last.onStartCommand(intent, 0, 1);
		}
		return last;
	}

	/** The running instance of the service, after startServices. */
	public static <T extends Service> T running(Class<T> type) {
		// Null if that class has not been started since the application last changed.
		return type.cast(running.get(type));
	}

	/** Follows what the app starts until an activity of the given class shows. */
	public static <T extends Activity> T follow(Class<T> screen, long timeoutMs) {
		Activity[] shown = new Activity[1];
		// Each poll delivers pending services first, since they may start the next screen;
		// activities of other classes are built and left behind.
		idleUntil(() -> {
			startServices();
			Activity a = startNextActivity();
			if (a != null && screen.isInstance(a)) {
				shown[0] = a;
			}
			return shown[0] != null;
		}, timeoutMs);
		return screen.cast(shown[0]);
	}

	/** The texts of the visible text views under the view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A view that is not visible adds nothing, and neither do its children; empty text views
		// add no blank line.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// Intents name the class by string; if it does not load, the test fails.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can see it; the polling loops keep going.
			Thread.currentThread().interrupt();
		}
	}
}
