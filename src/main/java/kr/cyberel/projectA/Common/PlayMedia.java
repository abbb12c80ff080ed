/*
 * Wraps a single MediaPlayer used both for playback and for duration lookups on behalf of one of
 * three screens, and reports the end of playback back to that screen. play resets the player and
 * prepares a URI synchronously; playback itself starts in onPrepared, which first records the
 * current music volume that onCompletion later restores. getSoundTime prepares the same player
 * only to read a length, and the IsInit_MP flag keeps that prepare from starting sound.
 */
package kr.cyberel.projectA.Common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import kr.cyberel.projectA.main.MainActivity;
import kr.cyberel.projectA.vlist.VlistActivity;
import kr.cyberel.voice.AlarmPopup;

public class PlayMedia implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {
	public MediaPlayer mediaPlayer;
	/**
	 * 1 for MainActivity, 2 for VlistActivity, 3 for AlarmPopup; onCompletion uses it to pick the
	 * callback.
	 */
	private int parentType;
	private Context mContext;
	private AlarmPopup mAlarmParent;
	private MainActivity mParent;
	private VlistActivity mVlistParent;
	private boolean IsInit_MP = false;
	private AudioManager am;
	/**
	 * Music stream volume captured just before playback starts and written back when playback
	 * completes.
	 */
	private int currvol;
	private int StreamType = AudioManager.STREAM_MUSIC;
		
	public PlayMedia(Context context, MainActivity parent) {
		mContext = context;
		mParent = parent;
		parentType = 1;
		init();
	}

	public PlayMedia(Context context, VlistActivity vlistParent) {
		mContext = context;
		mVlistParent = vlistParent;
		parentType = 2;
		init();
	}

	public PlayMedia(Context context, AlarmPopup alarmParent) {
		mContext = context;
		mAlarmParent = alarmParent;
		parentType = 3;
		init();
	}

	/**
	 * Registers this object for every player callback. This must happen before any prepare, since
	 * onPrepared is what starts playback.
	 */
	private void init() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}

		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

	}
	
	public void setVolumn(){
		currvol = am.getStreamVolume(StreamType);
		am.getStreamMaxVolume(StreamType);
	}

	public void play(String mp3NamePath) {

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}

		if (mediaPlayer != null) {
			mediaPlayer.reset();
			// The reset drops a duration-only prepare that never got to onPrepared.
			IsInit_MP = false;
		}

		// A null path leaves the player reset and idle, so nothing plays. A bad URI or a failed
		// prepare is swallowed the same way.
		if (mp3NamePath != null) {
			try {
				Uri uri = Uri.parse(mp3NamePath);
				mediaPlayer.setDataSource(mContext, uri);
				mediaPlayer.prepare();
			} catch (Exception err) {
			}
		}
	}
	
	public void mediaStop(){
		
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
		
	}
	public void mediaReset(){
		
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		
	}
	public boolean isMediaPlaying(){
		boolean result = false;
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the length in milliseconds, or 0 when any caught error occurs. The player must be
	 * idle, either fresh or reset, for setDataSource to succeed, and afterwards it stays prepared,
	 * which is why play resets it before reuse.
	 */
	public int getSoundTime(Uri uri) {
		int soundtime = 0;

		try {
			IsInit_MP = true;
			mediaPlayer.setDataSource(mContext, uri);
			mediaPlayer.prepare();
			soundtime = mediaPlayer.getDuration();
		} catch (IllegalArgumentException e) {			
			e.printStackTrace();
		} catch (SecurityException e) {			
			e.printStackTrace();
		} catch (IllegalStateException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		} 
		return soundtime;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		if (parentType == 1) {
			mParent.complete_recording();

		} else if (parentType == 2) {
			mVlistParent.complete_recording();

		}
		else if (parentType == 3) {
			// the alarm popup keeps repeating the sound
			mp.start();
		}
		
		am.setStreamVolume(StreamType, currvol, AudioManager.FLAG_PLAY_SOUND);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes Android call onCompletion next, so an error is handled like the
		// end of playback.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// a prepare made only to read the duration must not start playback
		if (IsInit_MP) {
			IsInit_MP = !IsInit_MP;
		} else {
			setVolumn();
			mediaPlayer.start();
		}

	}
}
