/*
 * Keeps a MediaPlayer and a once-a-minute time-tick receiver alive in a sticky service. Start
 * intents can play a voice clip from a local file or a stream, pause it, or set looping. Another
 * start intent recomputes the soonest upcoming alarm from the alarm_list and alarm_play tables and
 * shows it in a foreground notification. On each tick, voiceAlarm compares the current hour and
 * minute with both tables and opens the alarm popup for the first match. Playback broadcasts carry
 * the clip key in vsrlKey, which musicPlay sets and every later callback reads.
 */
package kr.cyberel.voice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Comparator;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.CommonFunction;
import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.alist.Alarm;

/**
 * One player instance reports back to this service through these listener interfaces, and onCreate
 * registers all of them.
 */
public class AlarmService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener{

	public Vibrator mVibe;

	private MediaPlayer mediaPlayer;
	private String query;
	/**
	 * These hold the last query results of voiceAlarm, and each tick replaces them.
	 */
	private ArrayList<Alarm> tmpArrayList, tmpAlarmPlayList;
	private Alarm tmpAlarm;

	/**
	 * This is the key of the clip from the last musicPlay call. Every playback broadcast puts it
	 * in its "key" extra so receivers can tell which clip the event belongs to.
	 */
	String vsrlKey;
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);

		// ACTION_TIME_TICK arrives once a minute and only reaches receivers registered at runtime,
		// so this registration is what drives voiceAlarm.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		mReceiver = new TimeTickBroadCastReceiver();
		registerReceiver(mReceiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the registerReceiver call in onCreate. release frees the player, so it must
		// not be used afterwards.
		unregisterReceiver(mReceiver);
		mediaPlayer.release();
	}

	public class TimeTickBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// This runs on every minute tick, on the main thread.
			voiceAlarm();
		}

	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		// The legacy start callback forwards to onStartCommand with zero flags, so both paths go
		// through serviceAction.
		this.onStartCommand(intent, 0, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients reach this service only through start intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceAction(intent);
		// START_STICKY lets the system recreate the service after it is killed. The system may
		// then pass a null intent, which serviceAction ignores.
		return START_STICKY;
	}

	/**
	 * 인텐트 컨트롤 함수
	 */
	public void serviceAction(Intent intent){
		// A null intent, a null or empty action, or an unknown action does nothing.
		if( intent != null ){
			String action = intent.getAction();
			if( action == null || action.equals("") ){
				return ;
			}

			// 음악재생
			if( action.equals("kr.cyberel.play") ){


				String voice_src = intent.getStringExtra("INTENT_KEY_SONG_SOURCE");
				int type = intent.getIntExtra("INTENT_KEY_SONG_TYPE", -1);
				// Playback needs both a type and a nonempty source. The type is -1 when its extra
				// is missing, and that skips playback. The where flag picks the alarm stream over
				// the music stream.
				if( type != -1 && voice_src != null && !voice_src.equals("") ){
					boolean isAlarm = intent.getBooleanExtra("INTENT_KEY_SONG_WHERE", false);
					musicPlay(voice_src,type,isAlarm);
				}

			}else if( action.equals("kr.cyberel.pause") ){
				// 일시정지
				if(mediaPlayer != null) {
					// The pause broadcast is sent only if something was playing, so pausing an
					// idle player sends nothing. Looping is cleared so that a later start plays
					// the clip once.
					if(mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.setLooping(false);
						Intent broadIntent = new Intent();
						broadIntent.setAction("kr.cyberel.voice.pause");
						broadIntent.putExtra("key", vsrlKey);
						sendBroadcast(broadIntent);
					}
				}

			}else if( action.equals("kr.cyberel.service_check") ){
				// 서비스 체크용
				serviceCheck();
			}else if( action.equals("kr.cyberel.looping") ){
				if( mediaPlayer != null ){
					// This sets looping on whatever clip is loaded, and the pause action clears it
					// again.
					mediaPlayer.setLooping(true);
				}

			}
		}
	}

	/**
	 * 예약알람&예약 체크
	 */
	public void serviceCheck(){
		// Builds the notification text for the soonest alarm. It first walks the next seven days
		// of switch_on=0 rows in alarm_list, merging in alarm_play times for today and tomorrow.
		// Unless it returns early, the alarm_play table then decides the message. With no database
		// it clears the foreground notification.
		Debug.ShowDebug("serviceCheck------------->하자");
		String notiMsg = null;
		int hour = CommonFunction.GetHourTime();
		int min = CommonFunction.GetMinTime();

		if( Common.DB != null ){
			String alarmQuery = "select * from alarm_list where switch_on=0;";
			ArrayList<Alarm> alarmList = Common.DB.selectAlarmList(alarmQuery);

			int alarmSize = alarmList.size();

			Debug.ShowDebug("켜져 있는 알람" + alarmSize );
			String alarmPlayQuery = "select * from alarm_play";
			// The query text goes into the shared query field, which alarmPlayCompare and
			// voiceAlarm also overwrite.
			this.query = alarmPlayQuery;
			ArrayList<Alarm> alarmPlayList = Common.DB.selectAlarmList(this.query);
			boolean isPlayTableConfirm = false;
			if( alarmList != null && alarmList.size() != 0 ){

				//현재 시간 +1 week 리스트 만들기
				int currentDay = CommonFunction.GetDayInt();
				int cnt = 0;
				// days holds 0..6, since index 0 keeps its default of 0. It maps each day number
				// to the next one, wrapping 6 back to 0.
				int[] days = new int[7];
				days[1] = 1;
				days[2] = 2;
				days[3] = 3;
				days[4] = 4;
				days[5] = 5;
				days[6] = 6;
				int[] nextDays = new int[]{-1,-1,-1,-1,-1,-1,-1};
				int maxCnt = 0;
				// Builds the week starting today. For example, currentDay 5 gives nextDays 5, 6,
				// 0, 1, 2, 3, 4. A currentDay outside 0..6 leaves the later entries at -1, and
				// checkDay returns no alarms for those.
				for( cnt = 0; cnt<nextDays.length; cnt++ ){

					if( cnt == 0 ){
						nextDays[cnt] = currentDay;
					}else{
						for( int innerCnt = 0; innerCnt<days.length; innerCnt++ ){
							if( nextDays[cnt-1] == days[innerCnt] ){
								int nextCnt = innerCnt + 1;
								if( nextCnt >= days.length ){
									nextCnt = 0;
								}
								nextDays[cnt] = days[nextCnt];
							}
						}
					}
					// maxCnt ends as the index of the day that matched, or 6 when no day matched.
					// The early-return test below reads it.
					maxCnt = cnt;
					ArrayList<Alarm> list = checkDay(alarmList, nextDays[cnt]);
					Alarm temp = null;
					if( list != null && list.size() > 0 ){

						boolean isTodayCheck = false;
						if( cnt == 0 ){
							isTodayCheck = true;
							// For today, only alarms after the current minute count. For later
							// days, the earliest time of the day is taken.
							temp = checkTimes(list, hour, min, true);
							Alarm compareAlarm = alarmPlayCompare(hour , min , true);
							if(compareAlarm != null){
								if(temp != null){
									// Times are compared as seconds since midnight, for example
									// 07:30 is 7*3600+30*60 = 27000. The earlier of the alarm_list
									// and alarm_play candidates wins.
									int alarmSec = temp.aHour*3600 + temp.aMin*60;
									int compareSec = compareAlarm.aHour*3600 + compareAlarm.aMin*60;
									if(compareSec < alarmSec){
										temp = compareAlarm;
									}
								}else{
									temp = compareAlarm;
								}
							}
						}else if( cnt == 1){
							// For tomorrow, the candidates are alarm_play rows at or before the
							// current time, because alarmPlayCompare treats those as next-day
							// times.
							temp = checkTimes(list,hour,min,false);
							Alarm compareAlarm = alarmPlayCompare(hour, min, false);
							if( compareAlarm != null ){
								if( temp != null ){
									int alarmSec = temp.aHour*3600 + temp.aMin*60;
									int compareSec = compareAlarm.aHour*3600 + compareAlarm.aMin*60;
									if( compareSec < alarmSec ){
										temp = compareAlarm;
									}
								}else{
									temp = compareAlarm;
								}
							}

						}else{
							// From two days ahead onward, alarm_play rows are not merged in.
							temp = checkTimes(list,hour,min,false);
						}

						if(temp != null){
							String hourTemp = null;
							String minTemp = null;


							// Pads single digits, so hour 7 and minute 5 become "07:05".
							if( temp.aHour < 10 ){
								hourTemp = "0" + temp.aHour;
							}else{
								hourTemp = temp.aHour + "" ;
							}
							if( temp.aMin < 10 ){
								minTemp = "0" + temp.aMin;
							}else{
								minTemp = temp.aMin + "";
							}
							if(isTodayCheck){
								notiMsg = "The alarm will go off at "+hourTemp+":"+minTemp+".";

							}else{
								// cnt is the number of days ahead, for example 2 gives "2 days
								// later 06:00 call alarm".
								notiMsg = cnt + " days later "+hourTemp+":"+minTemp+" call alarm";
							}
							// The first day in order that has a candidate wins, and later days are
							// not examined.
							break;
						}
					}
				}
				// Returns early when alarm_play is empty, when the match is today (alarm_play merged
				// in), or when it is tomorrow (merged in too) and no alarm_play row rings later today.
				// In every other case the alarm_play branch below sets or clears the notification.
				if( notiMsg != null && (alarmPlayList.size() == 0 || maxCnt==0
						|| (maxCnt==1 && alarmPlayCompare(hour, min, true) == null))){
					startNoti(alarmList.size(), notiMsg);
					return ;
				}
				// Falls through so that the alarm_play table decides the message.
				isPlayTableConfirm = true;
			}else{
				isPlayTableConfirm = true;
			}
			// 예약 알람 중 가장 빠른 시간으로 메시지 작성
			if( isPlayTableConfirm ){
				if( alarmPlayList.size() > 0 ){
					// Splits alarm_play rows into times still ahead today and times at or before
					// now, which are taken as tomorrow.
					int currentSec = hour*3600+min*60;
					ArrayList<Alarm> todayList = new ArrayList<Alarm>();
					ArrayList<Alarm> nextList = new ArrayList<Alarm>();
					int cnt1 = 0;
					for( cnt1 = 0; cnt1<alarmPlayList.size(); cnt1++ ){
						Alarm tmpAlarm = alarmPlayList.get(cnt1);
						int playSec = (tmpAlarm.aHour*3600)+(tmpAlarm.aMin*60);

						if( currentSec < playSec ){
							todayList.add(tmpAlarm);
						}else{
							nextList.add(tmpAlarm);
						}
					}
					// A calCnt of 0 means nothing is picked yet. A later-today time can never be 0
					// seconds, because it is greater than the current time.
					int calCnt = 0;

					if( todayList.size() > 0 ){
						Alarm result = null;
						for( cnt1 = 0;cnt1<todayList.size();cnt1++ ){
							Alarm tmp = todayList.get(cnt1);
							if( calCnt == 0 ){
								result = tmp;
								calCnt = (tmp.aHour*3600+tmp.aMin*60);
							}
							if( calCnt > (tmp.aHour*3600+tmp.aMin*60) ){
								result = tmp;
								calCnt = (tmp.aHour*3600+tmp.aMin*60);
							}
						}
						String hourTemp = null;
						String minTemp = null;
						if( result.aHour < 10 ){
							hourTemp = "0" + result.aHour;
						}else{
							hourTemp = result.aHour + "";
						}
						if( result.aMin < 10 ){
							minTemp = "0" + result.aMin;
						}else{
							minTemp = result.aMin + "";
						}
						notiMsg = "The alarm will go off at "+hourTemp+":"+minTemp+".";
					}else if( nextList.size() > 0 ){
						Alarm result = null;
						for( cnt1 = 0; cnt1<nextList.size();cnt1++ ){
							Alarm tmp = nextList.get(cnt1);
							if( cnt1 == 0 ){
								result = tmp;
								calCnt = (tmp.aHour*3600+tmp.aMin*60);
							}
							if( calCnt > (tmp.aHour*3600+tmp.aMin*60) ){
								result = tmp;
								calCnt = (tmp.aHour*3600+tmp.aMin*60);
							}
						}
						String hourTemp = null;
						String minTemp = null;
						if( result.aHour < 10 ){
							hourTemp = "0" + result.aHour;
						}else{
							hourTemp = result.aHour + "";
						}
						if( result.aMin < 10 ){
							minTemp = "0" + result.aMin;
						}else{
							minTemp = result.aMin + "";
						}
						notiMsg = 1 + " days later "+hourTemp+":"+minTemp+" call alarm";
					}

					if( notiMsg != null ){
						// The title count here is the number of alarm_play rows, not alarm_list
						// rows.
						startNoti(alarmPlayList.size(), notiMsg);
					}else{
						stopNoti();
					}

				}else{
					stopNoti();
				}
			}

		}else{
			stopNoti();
		}
	}

	/**
	 * 결합해제(주기)와 결합해제 알람 시간들을 비교하여 빠른 시간 가져오는 메소드
	 */
	public Alarm alarmPlayCompare( int hour , int min , boolean isToday ){
		// Returns the earliest alarm_play row still ahead of hour:min when isToday is true, or the
		// earliest row at or before it when isToday is false. It returns null when the table is
		// empty or the chosen side has no rows. For example, at 10:00 with rows at 09:00 and
		// 11:30, true gives 11:30 and false gives 09:00.
		String alarmPlayQuery = "select * from alarm_play";
		this.query = alarmPlayQuery;
		Alarm result = null;
		ArrayList<Alarm> alarmPlayList = Common.DB.selectAlarmList(this.query);
		if( alarmPlayList.size() > 0 ){
			int currentSec = hour*3600+min*60;
			ArrayList<Alarm> todayList = new ArrayList<Alarm>();
			ArrayList<Alarm> nextList = new ArrayList<Alarm>();
			int cnt = 0;
			for( cnt = 0; cnt<alarmPlayList.size(); cnt++ ){
				Alarm tmpAlarm = alarmPlayList.get(cnt);
				int playSec = (tmpAlarm.aHour*3600)+(tmpAlarm.aMin*60);

				if( currentSec < playSec ){
					todayList.add(tmpAlarm);
				}else{
					nextList.add(tmpAlarm);
				}
			}

			int calCnt = 0;

			if( todayList.size() > 0 && isToday ){
				for( cnt = 0;cnt<todayList.size();cnt++ ){
					Alarm tmp = todayList.get(cnt);
					if( calCnt == 0 ){
						result = tmp;
						calCnt = (tmp.aHour*3600+tmp.aMin*60);
					}
					if( calCnt > (tmp.aHour*3600+tmp.aMin*60) ){

						result = tmp;
						calCnt = (tmp.aHour*3600+tmp.aMin*60);
					}
				}

			}else if( nextList.size() > 0 && !isToday ){
				for( cnt = 0; cnt<nextList.size();cnt++ ){
					Alarm tmp = nextList.get(cnt);
					if( cnt == 0 || calCnt > (tmp.aHour*3600+tmp.aMin*60) ){
						result = tmp;
						calCnt = (tmp.aHour*3600+tmp.aMin*60);
					}

				}

			}
		}
		return result;
	}

	/**
	 * 현재 요일과 요일 비교하여 동일한 알람 요일 리스틑 만드는 함스
	 */
	public ArrayList<Alarm> checkDay(ArrayList<Alarm> alarmlist, int day){
		// Keeps alarms whose flag for the given day index is 0, where index 0 reads dayMon and
		// index 6 reads daySun. Any other index yields an empty list. Input order is preserved.
		ArrayList<Alarm> resultList = new ArrayList<Alarm>();


		int cnt = 0;
		for( cnt = 0; cnt<alarmlist.size(); cnt++ ){
			Alarm alarm = alarmlist.get(cnt);


			switch (day) {
			case 0:
				if( alarm.dayMon	 == 0 ){
					resultList.add(alarm);
				}
				break;

			case 1:
				if( alarm.dayThe	 == 0 ){
					resultList.add(alarm);
				}
				break;

			case 2:
				if( alarm.dayWed == 0 ){
					resultList.add(alarm);
				}
				break;

			case 3:
				if( alarm.dayThu == 0 ){
					resultList.add(alarm);
				}
				break;

			case 4:
				if( alarm.dayFri == 0 ){
					resultList.add(alarm);
				}
				break;
			case 5:
				if( alarm.daySat	 == 0 ){
					resultList.add(alarm);
				}
				break;
			case 6:
				if( alarm.daySun 	 == 0 ){
					resultList.add(alarm);
				}
				break;

			default:
				break;
			}
		}
		return resultList;
	}

	/**
	 * 시간값을 비교하여 미래 시간 뽑아내는 함수
	 */
	public Alarm checkTimes(ArrayList<Alarm> alarmList, int hour, int min, boolean isToday){
		// With isToday true, returns the earliest alarm strictly after hour:min. Otherwise it
		// returns the earliest alarm in the whole list, ignoring the current time. It returns null
		// for a null list or when there is no candidate. On ties the first alarm seen is kept,
		// since only a strictly smaller time replaces it.
		Alarm tempAlarm = null;

		int currentSec = hour*3600+min*60;
		int calCnt = 0;
		if(alarmList != null){
			for( int cnt = 0; cnt<alarmList.size(); cnt++ ){
				Alarm alarm = alarmList.get(cnt);
				if(isToday){
					if( currentSec < (alarm.aHour*3600+alarm.aMin*60) ){
						if( calCnt == 0 ){
							tempAlarm = alarm;
							calCnt = (alarm.aHour*3600+alarm.aMin*60);
							continue;
						}
						if( calCnt > (alarm.aHour*3600+alarm.aMin*60) ){
							tempAlarm = alarm;
							calCnt = (alarm.aHour*3600+alarm.aMin*60);
						}
					}
				}else{
					if( calCnt == 0 ){
						tempAlarm = alarm;
						calCnt = (alarm.aHour*3600+alarm.aMin*60);
						continue;
					}else{
						if( calCnt > (alarm.aHour*3600+alarm.aMin*60) ){
							tempAlarm = alarm;
							calCnt = (alarm.aHour*3600+alarm.aMin*60);
						}
					}
				}
			}
		}

		return tempAlarm;
	}


	/**
	 * 알람 예약 상태를 포그라운드 노티피케이션으로 표시하는 메소드
	 * @param serviceMessage msg
	 */
	public void startNoti(int calCnt, String serviceMessage){

		// Tapping the notification brings VoiceIntroActivity forward, and SINGLE_TOP reuses it if
		// it is already on top.
		Intent pendingIntent = new Intent(Intent.ACTION_MAIN);

		pendingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pendingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent.setComponent(new ComponentName(this, VoiceIntroActivity.class));

		PendingIntent pendingintent = PendingIntent.getActivity(this, 0, pendingIntent, 0);

		Notification notification;
		String serviceTitle = null;

		// The title depends on the count: 3 gives "3 voice alarms are set.", 1 gives "1 voice
		// alarm is set.", and 0 drops the number.
		if(calCnt > 1){
			serviceTitle = calCnt+" voice alarms are set.";

		}else if(calCnt == 0){
			serviceTitle = "voice alarm is set.";

		}else{
			serviceTitle = calCnt+" voice alarm is set.";
		}


		notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.service)
				.setTicker(serviceTitle).setWhen(System.currentTimeMillis()).setContentTitle(serviceTitle)
				.setContentText(serviceMessage).setContentIntent(pendingintent).build();
		// The ongoing flag keeps the notification from being swiped away. Because startForeground
		// always uses the fixed id 99999, repeated checks update a single notification.
		notification.flags |= Notification.FLAG_ONGOING_EVENT; //노티피케이션에 Ongoing 추가
		startForeground(99999,notification);
	}

	public void stopNoti(){
		// Passing true removes the notification along with the foreground state.
		stopForeground(true);
	}

	/************************ ALARM AREA **********************************************/
	static class NoDescCompare implements Comparator<Alarm>{
		/**
		 * Orders alarms by minute, largest first. The hour is not compared, so 08:50 sorts before
		 * 09:10.
		 */
		@Override
		public int compare(Alarm lhs, Alarm rhs) {
			if (lhs.aMin > rhs.aMin) {
				return -1;
			} else if (lhs.aMin < rhs.aMin) {
				return 1;
			} else {
				return 0;
			}
		}
	}


	String mediaSource = null;
	/**
	 * Stops whatever is playing, resets the player, picks the alarm or music stream, and
	 * broadcasts the start before loading. Type 1 loads a local file path and prepares
	 * synchronously. Type 2 loads a listen URL and prepares asynchronously, so playback starts in
	 * onPrepared. Other types only send the start broadcast. Load failures go to onError, which
	 * broadcasts an error with the same key.
	 */
	public void musicPlay(String vsrl,int songType,boolean isAlarm) {
		vsrlKey = vsrl;
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
		if(mediaPlayer != null) {	
			mediaPlayer.reset();
		}

		if( isAlarm ){
			// The stream type has to be set after reset and before prepare for it to take effect.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		}else{
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		Intent broadIntent = new Intent();
		broadIntent.setAction("kr.cyberel.voice.start");
		broadIntent.putExtra("key", vsrlKey);
		sendBroadcast(broadIntent);

		switch ( songType ){
		// 파일
		case 1:
			try{
				mediaSource = AFunction.getVoiceFilePath(vsrl);
				Debug.ShowDebug(mediaSource);
				playUri = Uri.parse(mediaSource);

				mediaPlayer.setDataSource(this, playUri);
				mediaPlayer.prepare();
			}catch(Exception e) {
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			break;
			// 스트리밍
		case 2:
			try{
				mediaSource = AFunction.getVoiceListenUrlPath(vsrl);
				Debug.ShowDebug(mediaSource);
				playUri = Uri.parse(mediaSource);

				mediaPlayer.setDataSource(this, playUri);
				mediaPlayer.prepareAsync();
			}catch(Exception e) {
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}

			break;

		default :
			break;
		}
	}

	Uri playUri = null;
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning true marks every info event as handled, and nothing else is done with it.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Sent when a clip finishes, with the key of the clip that played.
		Intent broadIntent = new Intent();
		broadIntent.setAction("com.EMG.Softbook.complete");
		broadIntent.putExtra("key", vsrlKey);
		sendBroadcast(broadIntent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Debug.ShowDebug("onError");
		Intent broadIntent = new Intent();
		broadIntent.setAction("kr.cyberel.voice.error");
		broadIntent.putExtra("key", vsrlKey);
		sendBroadcast(broadIntent);
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Debug.ShowDebug("onPrepared");
		Intent broadIntent = new Intent();
		broadIntent.setAction("kr.cyberel.voice.prepare");
		broadIntent.putExtra("key", vsrlKey);
		sendBroadcast(broadIntent);
		// Playback starts once preparation completes, after listeners have received the prepare
		// broadcast.
		mediaPlayer.start();
	}

	/**
	 * Loads a path into the player and prepares it synchronously, without starting playback or
	 * sending broadcasts. A null path leaves the player reset, and load failures are dropped.
	 */
	public void play(String mp3NamePath) {
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
		if(mediaPlayer != null) {
			mediaPlayer.reset();
		}

		if(mp3NamePath == null) {

		} else {
			try {
				Uri uri = Uri.parse(mp3NamePath);

				mediaPlayer.setDataSource(this, uri);
				mediaPlayer.prepare();
			} catch(Exception e){
			}
		}
	}

	/**
	 * Called once a minute from the time-tick receiver. It looks for an alarm_list row set for
	 * today whose hour and minute equal the current time. The first such row with aSwich 0 deletes
	 * alarm_play rows sharing its serial and opens AlarmPopup with DB 0. Only when none matches
	 * does it check alarm_play rows the same way, with DB 1. Matching is by exact minute, so each
	 * alarm fires on one tick.
	 */
	public void voiceAlarm(){
		boolean isExist = false;
		this.query = null;
		// The column name comes from CommonFunction.GetDay and must match an alarm_list column,
		// and the value 0 selects rows whose flag for that day is 0.
		this.query = String.format("select * from alarm_list where %s=%d", CommonFunction.GetDay(), 0);
		Debug.ShowDebug(query);
		tmpArrayList = null;
		if( tmpArrayList == null ){ tmpArrayList = new ArrayList<Alarm>();}

		tmpArrayList = Common.DB.selectAlarmList(query);
		int hour = CommonFunction.GetHourTime();
		int min = CommonFunction.GetMinTime();
		Debug.ShowDebug(hour+"");
		Debug.ShowDebug(min+"");
		if( tmpArrayList.size() != 0 ){
			Debug.ShowDebug(tmpArrayList.size() + "");
			for(Alarm alarm : tmpArrayList){

				Debug.ShowDebug(alarm.aHour + "===" + alarm.aMin);
				if( alarm.aHour == hour && alarm.aMin == min ){
					if( alarm.aSwich == 0 ){
						String playQuery = String.format("delete from alarm_play where asrl=%d", alarm.aSrl);

						Common.DB.query(playQuery);
						Intent intent = new Intent();
						intent.setClassName("kr.cyberel.voice","kr.cyberel.voice.AlarmPopup");
						intent.putExtra("ASRL", alarm.aSrl);
						intent.putExtra("DB", 0);
						// NEW_TASK is needed to start an activity from a service. CLEAR_TOP clears
						// anything above an existing popup, whereas the alarm_play path uses
						// MULTIPLE_TASK instead.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
						isExist = true;
						break;
					}
				}
			}
		}

		if( !isExist ){
			String alarmPlayQuery = "select * from alarm_play";
			this.query = alarmPlayQuery;
			tmpAlarmPlayList = null;
			if( tmpAlarmPlayList == null ){ 
				tmpAlarmPlayList = new ArrayList<Alarm>();
			}
			tmpAlarmPlayList = Common.DB.selectAlarmList(query);

			if(tmpAlarmPlayList.size() != 0){
				for(Alarm alarm : tmpAlarmPlayList){
					if( alarm.aHour == hour && alarm.aMin == min ){
						if( alarm.aSwich == 0 ){
							Intent intent = new Intent();
							intent.setClassName("kr.cyberel.voice","kr.cyberel.voice.AlarmPopup");
							intent.putExtra("ASRL", alarm.aSrl);
							intent.putExtra("DB", 1);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);
							break;
						}
					}
				}
			}
		}
		return ;
	}
}
