/*
 * Starts the backend, launches the intro screen with a launcher intent, and follows whatever the
 * app starts until the main screen appears. It then prints that screen's visible texts and saves
 * PNG pictures of both screens. The main screen must show within 20 seconds, or Host.follow fails
 * the run.
 */
package kr.cyberel.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Backend;
import kr.cyberel.projectA.main.MainActivity;

/**
 * The README's start command (not part of the test run): brings up the replacement backend,
 * starts the app the way its launcher icon does, follows it to the main screen, prints that
 * screen's texts and saves pictures of the intro and the main screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity intro = Robolectric.buildActivity(VoiceIntroActivity.class, launcher).setup().get();
		save(intro, "target/start-intro.png");
		MainActivity main = Host.follow(MainActivity.class, 20000);
		// Runs the looper for another 1.5 s of wall time so late content is drawn before the texts
		// are read.
		Host.idleFor(1500);
		View decor = main.getWindow().getDecorView();
		System.out.println("Screen: " + main.getClass().getName() + "\n" + Host.texts(decor));
		save(main, "target/start-main.png");
	}

	/**
	 * Draws the decor view into an ARGB bitmap the size of its last layout and writes it as a PNG.
	 * A view with width 0 makes createBitmap throw, and FileOutputStream does not create a missing
	 * target directory.
	 */
	private static void save(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
