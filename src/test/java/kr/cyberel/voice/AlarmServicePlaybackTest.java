/*
 * Tests that AFunction's play, looping and pause helpers reach AlarmService as intents and change
 * its MediaPlayer, and that the events the service broadcasts reach a MusicReceiver. A dynamic
 * proxy stands in for the receiver's listener and records each callback as its name and first
 * argument in heard. Each test then checks the order of events as one string. The service's player
 * is read by reflection only after deliver hands over the queued intents.
 */
package kr.cyberel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.MusicReceiver;

/** The playback service plays a voice file or stream and reports through MusicReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServicePlaybackTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each callback appends "name firstArgument;", keeping the order in which events arrived.
	 */
	private final StringBuilder heard = new StringBuilder();

	@Before
	public void listen() {
		// Only the completion action and the four kr.cyberel.voice actions added below reach the
		// receiver.
		IntentFilter filter = new IntentFilter("com.EMG.Softbook.complete");
		for (String action : new String[] { "start", "pause", "prepare", "error" }) {
			filter.addAction("kr.cyberel.voice." + action);
		}
		// The proxy answers every listener method the same way, so a new callback shows up in
		// heard with no change here.
		app.registerReceiver(new MusicReceiver((MusicReceiver.MusicReceiverListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { MusicReceiver.MusicReceiverListener.class },
				(proxy, method, args) -> heard.append(method.getName() + " " + args[0] + ";"))), filter);
	}

	/** Hands the started intents to the running service; its player. */
	private MediaPlayer deliver() {
		// The AFunction helpers only queue intents; the player shows their effect only after this
		// delivers them.
		Host.startServices();
		Host.idleFor(0);
		return ReflectionHelpers.getField(Host.running(AlarmService.class), "mediaPlayer");
	}

	@Test
	public void fileOnTheMusicStreamLoopsPausesAndCompletes() {
		DataSource file = DataSource.toDataSource(AFunction.getVoiceFilePath("7"));
		ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Per the asserts, arguments 1 and false load the voice file on the music stream and start
		// it at once.
		AFunction.play(app, "7", 1, false);
		ShadowMediaPlayer player = shadowOf(deliver());
		assertEquals(file, player.getDataSource());
		assertEquals(AudioManager.STREAM_MUSIC, player.getTheAudioStreamType());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		AFunction.looping(app);
		assertTrue(deliver().isLooping());
		AFunction.pause(app);
		assertFalse(deliver().isLooping());
		// A second pause sends no second event: the expected string has only one onAudioPause.
		AFunction.pause(app);
		deliver();
		AFunction.play(app, "7", 1, false);
		// Simulates the file ending; the completion broadcast needs a looper pass to arrive.
		shadowOf(deliver()).invokeCompletionListener();
		Host.idleFor(0);
		assertEquals("onAudioStart 7;onAudioPrepare 7;onAudioPause 7;onAudioStart 7;onAudioPrepare 7;onAudioComplete 7;",
				heard.toString());
	}

	@Test
	public void streamOnTheAlarmStreamPreparesLaterOrFails() {
		DataSource stream = DataSource.toDataSource(AFunction.getVoiceListenUrlPath("12"));
		// The 200 ms preparation delay means only onAudioStart is heard until the clock moves on.
		ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(3000, 200));
		AFunction.play(app, "12", 2, true);
		ShadowMediaPlayer player = shadowOf(deliver());
		assertEquals(stream, player.getDataSource());
		assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
		assertEquals("onAudioStart 12;", heard.toString());
		// Advancing 200 ms lets preparation finish, and the service then starts the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// A server-died error after start is reported as onAudioError.
		player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		Host.idleFor(0);
		assertEquals("onAudioStart 12;onAudioPrepare 12;onAudioError 12;", heard.toString());
	}
}
