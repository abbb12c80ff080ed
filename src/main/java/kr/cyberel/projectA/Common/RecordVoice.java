/*
 * Records microphone audio into a numbered file on external storage, caps its length and reports
 * the elapsed time as mm:ss. startRecord builds and starts a new MediaRecorder and stores the file
 * path as a preference. stopRecord stops and releases the recorder and computes the duration from
 * the wall-clock start time. When the length cap is hit, the recorder's info callback tells the
 * listener and stops the recording itself.
 */
package kr.cyberel.projectA.Common;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import kr.cyberel.voice.R;

public class RecordVoice {
	
	
	private Context mContext;
	private MediaRecorder recorder;
	private boolean mRecording = false;
	private Calendar record_start_time;
	public long record_duration;
	/**
	 * Stays -1 until startRecord stores the number used in the file name.
	 */
	public int vsrl;
	RecordVoiceListener listener;
	public RecordVoice(Context context){
		mContext = context;
		vsrl = -1;
	}
	
	public void setListener(RecordVoiceListener listen){
		listener = listen;
	}
	
	public Calendar getRecord_starttime(){
		return record_start_time;
	}
	
	public boolean get_mRecording(){
		return mRecording;
	}
	
	public void set_mRecording(boolean flag){
		mRecording = flag;
	}
	
	/**
	 * Writes voice<VSrl>.mp4, so reusing a number overwrites the earlier recording. The name keeps
	 * .mp4 even when the older-platform branch writes a 3GPP container.
	 */
	public void startRecord(int VSrl){
		vsrl = VSrl;
    	 try{
    		 	//파일 생성
 		        File dir = new File (Environment.getExternalStorageDirectory(), "/VoiceOfAlarm");
 		        if(!dir.exists()){
 		        	dir.mkdirs();
 		        }
 		        File voiceFile = new File(dir, "voice" + VSrl + ".mp4");
 		        String recPath = voiceFile.getPath();
 		        
 		        recorder = new MediaRecorder();
 		        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
 		        
 		        // API level 10 and later record AAC at 44.1 kHz and 96 kbps in MPEG-4. Older
 		        // levels use AMR narrowband at 8 kHz and 12.2 kbps in 3GPP.
 		        if(Build.VERSION.SDK_INT >= 10){
 		        	recorder.setAudioSamplingRate(44100);
 				   	recorder.setAudioEncodingBitRate(96000);
 				   	recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
 					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
 		        }
 		        else{
 		        	recorder.setAudioSamplingRate(8000);
 		        	recorder.setAudioEncodingBitRate(12200);
 				   	recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
 					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
 		        }
 		        recorder.setOutputFile(recPath);
 		        recorder.setMaxDuration(30000);// 30초 설정
 		        
				// The listener must be set before the cap is reached, because it is called without
				// a null check.
				recorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
							Toast.makeText(mContext,R.string.record_limit,Toast.LENGTH_SHORT).show();
							listener.onRecordStop();
							stopRecord();
						}
					}
				});
 		        
 		        recorder.prepare();
 		        recorder.start();
 		       record_start_time = Calendar.getInstance();
 		       // The flag is flipped rather than set, so it reads true afterwards only if
 		       // startRecord was called while not recording.
 		       mRecording =  ( mRecording ? false : true);
 		       FileFunction.SaveStringPreference(mContext, "PREF_KEY_VOICE_PATH", recPath);
 		    } catch (IOException e) {
 		        e.printStackTrace();
 		        recorder.release();
 		    }
  	}
	
	public String stopRecord() {
		String recordTime = null;
				
		if (mRecording) {
			recorder.stop();			

			mRecording = (mRecording ? false : true);
			Calendar record_end_time = Calendar.getInstance();
			recorder.reset();
			recorder.release();

			// Elapsed milliseconds from the Calendar taken after start to the one taken after
			// stop.
			record_duration = record_end_time.getTimeInMillis()
					- record_start_time.getTimeInMillis();
		}

		// When no recording was active, this formats the previous duration, or 00:00 before any
		// recording.
		recordTime = get_timeString(record_duration);
		return recordTime;
	}

	/**
	 * Example: 95000 ms gives min 1 and sec 35, so "01:35". Minutes are not capped, so 6000000 ms
	 * gives "100:00".
	 */
	public String get_timeString(long duration_milis){
		 
		 String tmpStr;		 		 
		 
		 int min = (int) Math.floor(duration_milis/60000);		 
		 int sec = (int) Math.floor(((duration_milis - (min*60000))/1000));		
		 
		 
		 if (sec < 10) {
			 tmpStr =  "0"+ sec ;
		} else {
			tmpStr =  Integer.toString(sec);
		}

		if (min < 10) {
			tmpStr = "0"+min +":"+ tmpStr;
		} else {
			tmpStr = min +":"+ tmpStr;
		}
		 
		return tmpStr;
	 }
	 
	 public interface RecordVoiceListener{
		 void onRecordStop();
	 }
}
