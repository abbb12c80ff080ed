package kr.cyberel.projectA.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Common.NoticeRunnable;
import kr.cyberel.projectA.Common.PlayMedia;
import kr.cyberel.projectA.Common.RecordVoice;
import kr.cyberel.projectA.Common.UIFunction;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.Shop.ShopActivity;
import kr.cyberel.projectA.alist.Alarm;
import kr.cyberel.projectA.alist.AlarmAdapter;
import kr.cyberel.projectA.alist.HorizontalListView;
import kr.cyberel.projectA.setting.SettingActivity;
import kr.cyberel.projectA.timepicker.NumericWheelAdapter;
import kr.cyberel.projectA.timepicker.WheelView;
import kr.cyberel.projectA.vlist.VlistActivity;
import kr.cyberel.projetA.Interface.NetworkListener;
import kr.cyberel.voice.AlarmReceiver;
import kr.cyberel.voice.AlarmService;
import kr.cyberel.voice.ParentActivity;
import kr.cyberel.voice.R;

@SuppressWarnings("unused")
public class MainActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NetworkListener, RecordVoice.RecordVoiceListener
{   
	/**
	 * The three flip panels: image1 is the clock, image2 the time wheels and image3 the recorder;
	 * only image1 is visible after onCreate.
	 */
	private FrameLayout image1, image2, image3;
	private TextView mDate, clock1;
	private Button btn1,btn2, btn_other, btn_back1, btn_back2, btn_remove_voice;
	private Button record_start,record_stop,record_replay,record_replaystop,record_complete;
	private TextView record_time;
	private Button btn_hour_up,btn_hour_down,btn_min_up,btn_min_down;
	/**
	 * alarmName is the name last saved from the new-alarm detail window; vTime and vActor are
	 * written into voice_list when a newly recorded voice is stored.
	 */
	public String alarmName, vActor, vTime;
	String dateToString, timeToString;
	private TextView ampm;
	public int selectHours,selectMins;
	private ImageView stopAniView;
	private AnimationDrawable recordingAni; 
	/**
	 * Serial of a voice picked from the voice list, or -1 when none is picked; insert_AlarmData
	 * and update_AlarmData treat -1 as "use a new recording" or "keep the current voice".
	 */
	public int aVsrl;
	Thread mThread;
	Handler handler;
	/**
	 * Gates the clock redraw in mRunnable; onPause clears it and onResume sets it, and the panel
	 * handlers switch it while the user moves between panels.
	 */
	boolean mRunning = true;
	/**
	 * Day checkboxes in the detail window, in checkRes order, so index 0 maps to the daymon column
	 * and index 6 to daysun.
	 */
	public CheckBox[] dayCheck;
	public RadioButton[] typeRadio;
	private Button btnVshop,btnMyVoice,btnGuide, btn_set_alarm, btn_aadd;
	/**
	 * Day flags for the next new alarm in the inverted form stored in the database: 0 means the
	 * day is selected, 1 means it is not; all 1 means a one-time alarm.
	 */
	public int[] currentDayChek = {1,1,1,1,1,1,1};
	/**
	 * Alarm type for the next new alarm: 0 for bell, 1 for vibrate, 2 for both, matching the atype
	 * column; 1 also makes btn2 finish without the recording panel.
	 */
	public int currentAtypeCheck = 0;
	
	private RelativeLayout alarm_detail;	
	private Button btn_mode, btn_close_detailwindow;
	CheckBox chk_switch_alarm;	
	
	private RecordVoice mRecordVoice;
	private PlayMedia mPlayMedia;
	
	LinearLayout analogClock_a;
	/**
	 * R.id.checkBox1 is listed last, so it fills dayCheck[6], the slot read and written as daySun.
	 */
	public int[] checkRes = {R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7, R.id.checkBox1};
	/**
	 * The order is bell, both, vibrate, so typeRadio[1] stands for type 2 and typeRadio[2] for
	 * type 1; every type-to-radio mapping in this class follows that offset.
	 */
	public int[] radiRes = {R.id.chk_detail_alarmtype_bell, R.id.chk_detail_alarmtype_both, R.id.chk_detail_alarmtype_vibe};
		
	HorizontalListView mAlarmList;		
	AlarmAdapter mAlarmAdapter;	
	public ArrayList<Alarm> arAlarmList;
	
	private Button btn_setting;
		
	private AFunction mAFuction;
	
	private WheelView hours,mins;
		
	private Button btn_save;
	
	/**
	 * Request codes for VlistActivity: PICKFILE_RESULT_CODE picks a voice for the new alarm on the
	 * recording panel, PICKVSRL_RESULT_CODE picks one for an alarm being edited in the detail
	 * window.
	 */
	private static final int PICKFILE_RESULT_CODE = 1;
	private static final int PICKVSRL_RESULT_CODE = 2;
	/**
	 * Index of the panel currently in front, 1 to 3; applyRotation advances it and several
	 * handlers and the clock tick branch on it.
	 */
	private int imageIdx = 1;
	
	private WheelView d_hours,d_mins;
	/**
	 * Scratch copy of the focused index, refreshed by onItemClick through search_before_focus_pos
	 * before it is compared.
	 */
	private int before_focus_pos = -1;
	/**
	 * True while the detail window was opened by tapping an alarm; onItemClick uses it to let a
	 * second tap on the same alarm close the window.
	 */
	private boolean detail_open = false;
	
	private Button btn_d_remove;
	
	
	
	/**
	 * Shared by both buttons of the quit dialog, so it checks which button was pressed and
	 * finishes only on the positive one.
	 */
	DialogInterface.OnClickListener dlistener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which)
		{
			if(which==DialogInterface.BUTTON_POSITIVE)
			{
				finish();
			}
		}
	};
	
	/*******************************************************
	 * 
	 * Life Flow Method
	 * 
	 *******************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		
		// mAFuction is created first because getPopupNotice at the end of onCreate uses it.
		mAFuction = new AFunction(this);
		set_randskincolor(); //눈에 쉽게 구분되는 랜덤 색상 세팅
		// Runs before any alarm is inserted, so PREF_SETTING_SNOOZETIME holds at least the default
		// 5 when insert_AlarmData reads it.
		set_snoozetime();
		
		image1 = (FrameLayout) findViewById(R.id.ImageView01);
		image2 = (FrameLayout) findViewById(R.id.ImageView02);
		image3 = (FrameLayout) findViewById(R.id.ImageView03);
		
		image2.setVisibility(View.INVISIBLE);
		image3.setVisibility(View.INVISIBLE);
		
		mDate = (TextView) findViewById(R.id.date);
		clock1 = (TextView) findViewById(R.id.clock1);
		ampm = (TextView) findViewById(R.id.ampm);
		
		btn1 = 	(Button) findViewById(R.id.btn1);
		btn2 = 	(Button) findViewById(R.id.btn2);
		btn_other = 	(Button) findViewById(R.id.btn_other);
		btn_back1 = 	(Button) findViewById(R.id.btn_back1);
		btn_back2 = 	(Button) findViewById(R.id.btn_back2);
		btn_remove_voice = 	(Button) findViewById(R.id.btn_remove_voice);
		
		record_complete = 	(Button) findViewById(R.id.record_complete);
		
		record_start = 	(Button) findViewById(R.id.record_start);
		record_stop = 	(Button) findViewById(R.id.record_stop);
		stopAniView = (ImageView) findViewById(R.id.record_stopani); 
		record_replay = 	(Button) findViewById(R.id.record_replay);
		record_replaystop = 	(Button) findViewById(R.id.record_replaystop);
		record_time = 	(TextView) findViewById(R.id.record_time);
		
		btn_hour_up = (Button) findViewById(R.id.btn_hour_up);
		btn_hour_down = (Button) findViewById(R.id.btn_hour_dn);
		btn_min_up = (Button) findViewById(R.id.btn_min_up);
		btn_min_down = (Button) findViewById(R.id.btn_min_dn);
		
		alarm_detail = (RelativeLayout) findViewById(R.id.alarm_detail);
		btn_close_detailwindow = (Button) findViewById(R.id.btn_close_detailwindow);
		btn_mode = (Button) findViewById(R.id.btn_d_edit);
		chk_switch_alarm = (CheckBox) findViewById(R.id.chk_switch_alarm);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_d_remove = (Button) findViewById(R.id.btn_d_remove);
		
		// Every checkbox is reset to unchecked; init_alarm_detail or getCurAlarmDetail set the
		// real values when the detail window opens.
		if (dayCheck == null)
		{
			dayCheck = new CheckBox[checkRes.length];
		}
		for (int cnt=0;cnt<dayCheck.length;cnt++)
		{
			dayCheck[cnt] = (CheckBox) findViewById(checkRes[cnt]);
			dayCheck[cnt].setChecked(false);
		}
		
		
		
		if (typeRadio == null)
		{
			typeRadio = new RadioButton[radiRes.length];
		}
		for (int cnt=0;cnt<typeRadio.length;cnt++)
		{
			typeRadio[cnt] = (RadioButton) findViewById(radiRes[cnt]);
		}
		// Bell is checked as the default type, matching currentAtypeCheck starting at 0.
		typeRadio[0].setChecked(true);
				
		// The Handler is bound to the main thread, so the tick runnable posted by MyThread runs
		// there; the thread starts before the wheels exist, but no post can run until onCreate
		// returns and frees the main thread.
		handler = new Handler();		
		mThread = new MyThread();		
		mThread.start();
		
		
		//눌리는 버튼에 이벤트를 넣어주는 부분
		
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn_other.setOnClickListener(this);
		btn_back1.setOnClickListener(this);
		btn_back2.setOnClickListener(this);
		
		btn_remove_voice.setOnClickListener(this);
		
		record_start.setOnClickListener(this);
		record_stop.setOnClickListener(this);
		record_replay.setOnClickListener(this);
		record_replaystop.setOnClickListener(this);		
		record_complete.setOnClickListener(this);
		
		btn_hour_up.setOnClickListener(this);
		btn_hour_down.setOnClickListener(this);
		btn_min_up.setOnClickListener(this);
		btn_min_down.setOnClickListener(this);
		
			
		btn_setting =  (Button) findViewById(R.id.btn_setting); 
		btn_setting.setOnClickListener(this);
		
		btnVshop =  (Button) findViewById(R.id.id_btn_vshop); 
		btnVshop.setOnClickListener(this);
		
		btnMyVoice =  (Button) findViewById(R.id.id_btn_vbox); 
		btnMyVoice.setOnClickListener(this);
		
		btn_set_alarm =  (Button) findViewById(R.id.btn_set_alarm); 
		btn_set_alarm.setOnClickListener(this);
		
		btn_aadd =  (Button) findViewById(R.id.btn_aadd); 
		btn_aadd.setOnClickListener(this);
		
		btnGuide =  (Button) findViewById(R.id.id_btn_guide);
		btnGuide.setOnClickListener(this);
				
		
		btn_close_detailwindow.setOnClickListener(this);
		btn_mode.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_d_remove.setOnClickListener(this);
		
		
		chk_switch_alarm.setOnClickListener(this);			
		
		// The main wheels must exist before mRunnable runs, since the tick moves them while the
		// clock panel is in front.
		init_timepicker();
		init_d_timepicker();
			
		// Loads alarm_list and binds the adapter; onResume calls notifyDataSetChanged on this
		// adapter, so it must be created here.
		initAlarmData();
	    
		// Both helpers are used by the click handlers, the tick and onRecordStop; RecordVoice
		// reports back through this activity as its listener.
		mPlayMedia = new PlayMedia(this, this);
		
		mRecordVoice = new RecordVoice(this);
		mRecordVoice.setListener(this);
		
		mAFuction.getPopupNotice();
		
		// 추천 보이스 목록으로 바로 이동하라는 Intent 체크
		boolean go_recomm = getIntent().getBooleanExtra("go_recomm", false);
		
		// An Intent extra go_recomm sends the user straight to VlistActivity with view_type 2,
		// above this screen.
		if(go_recomm)
		{
			Intent intent = new Intent(this, VlistActivity.class);
			intent.putExtra("view_type", 2);
			UIFunction.MoveActivity(MainActivity.this, intent, 0, 0, false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Redraws the list in case another screen changed what it shows.
		mAlarmAdapter.notifyDataSetChanged();
		
		set_skincolor(); //현재 스킨 색상 적용

		// set_skincolor always gives btn2 the next image, so setBtn2 runs after it to restore the
		// complete image when the saved type is vibrate.
		setBtn2(currentAtypeCheck);
		
		mRunning = true;
		// Re-registers the 30-second service check each time the screen comes back.
		checkService();
	}    
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the clock redraw while hidden; the thread keeps posting ticks and the recording
		// timer still updates.
		mRunning = false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Interrupting the ticker makes its sleep throw, and MyThread returns from run on that
		// exception.
		mThread.interrupt();
	}
	
	public void onBackPressed()
    {
		// With the detail window open, Back closes it and clears the focus instead of leaving; the
		// quit dialog only appears when the window is already hidden.
		if(alarm_detail.getVisibility() == View.VISIBLE)
		{
			alarm_detail.setVisibility(View.INVISIBLE);
			int before_focus_pos = search_before_focus_pos(arAlarmList);
			
			if(before_focus_pos>=0)
			{
				arAlarmList.get(before_focus_pos).isFocused = false;
				mAlarmAdapter.notifyDataSetChanged();
			}		
			
			detail_open = false;
		}
		else
		{
			new AlertDialog.Builder(this)
	    	.setTitle("Quit")
	    	.setMessage("Do you really quit?")
	    	.setPositiveButton("Yes", dlistener)
	    	.setNegativeButton("No", dlistener)
	    	.show();          			
		}
    }
	
	
	protected void startAlarmService()
	{
		// Starts a service by an explicit package and class name given as strings, not by the
		// AlarmService class this file schedules in checkService.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("kr.cyberel.projectA", "kr.cyberel.projectA.AlarmService"));
		startService(intent);
	}
	
	
	
	/*******************************************************
	 * 
	 * 알람 기능을 처리하는 부분
	 * 
	 *******************************************************/
	
	public void initAlarmData()
	{
		// Clears any voice pick so the next new alarm defaults to a fresh recording.
		aVsrl=-1;
		
		arAlarmList = new ArrayList<Alarm>(); // 배열추가
	        
	    String Asql = "SELECT * FROM alarm_list";
	    // The list is read back from the database and replaces the empty list created just above.
	    arAlarmList = Common.DB.selectAlarmList(Asql);
	    
	    mAlarmAdapter = new AlarmAdapter(this,arAlarmList);
	    mAlarmList = (HorizontalListView) findViewById(R.id.list_alarm);
	    mAlarmList.setAdapter(mAlarmAdapter);    
	    
	    // The add button is only shown while there are no alarms; delete_AlarmData shows it again
	    // when the list empties.
	    if(mAlarmAdapter.getCount()>0)
	    {
	    	btn_aadd.setVisibility(View.INVISIBLE);
	    }
	    
	    
	    mAlarmList.setOnItemClickListener(this);
	}
	
	// SQL 문자열 리터럴에 들어갈 값의 작은따옴표를 이스케이프
	private static String sqlEscape(String value)
	{
		// Doubling single quotes lets a label such as Tom's end up as 'Tom''s' inside the SQL
		// literal; null passes through and formats as null.
		if(value == null) return null;
		return value.replace("'", "''");
	}
	
	private void insert_AlarmData()
	{
		String strSQL, alabel,vlabel;
		
		// ASRL and VSRL serials from the database name the new alarm and any new voice; the
		// recorder also used getSrl("VSRL") as its file name, so the new voice row matches the
		// recorded file.
		int ASrl = Common.DB.getSrl("ASRL");
		int VSrl = Common.DB.getSrl("VSRL");
		
		Calendar mCalendar = Calendar.getInstance();
		
		
		int hour = selectHours;
		int min = selectMins;
	
		// An empty name field falls back to Alarm_ followed by the serial.
		alabel =  "Alarm_" + ASrl;
		if(!getLabelToString().equals(""))
		{			
			alabel =  getLabelToString();
		}
		
		// The time comes from selectHours and selectMins, which btn2 or record_complete copied
		// from the main wheels before the animation started.
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, min);
		mCalendar.set(Calendar.SECOND, 0);
		
		//시스템의 현재 시간(년, 월, 일)과 날짜(시)를 합친다.
		mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
		mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
		mCalendar.set(Calendar.DATE, mCalendar.get(Calendar.DATE));
		
		String alarmcal = String.format("%04d-%02d-%02d", mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DATE));
		
		int dayMon, dayThe, dayWed, dayThu, dayFri, daySat, daySun;
				
		int[] checkDays = {1,1,1,1,1,1,1};
		for (int cnt=0;cnt<dayCheck.length;cnt++)
		{
			// Day flags are inverted: a checked box is stored as 0 and an unchecked one as 1. The
			// array starts at all 1, meaning no day is selected. The days are those the detail
			// window saved for the new alarm, not the boxes, which may still show a viewed alarm.
			checkDays[cnt] = currentDayChek[cnt];
		}
		
		dayMon = checkDays[0];
		dayThe = checkDays[1];
		dayWed = checkDays[2];
		dayThu = checkDays[3];
		dayFri = checkDays[4];
		daySat = checkDays[5];
		daySun = checkDays[6];
		
		// The type the detail window saved for the new alarm, the one btn2 was set by.
		int aType = currentAtypeCheck;
		
		// aVsrl of -1 means the voice just recorded is used, so it gets the new VSRL and a
		// voice_list row; otherwise the picked voice keeps its serial and label.
		int AVSrl = aVsrl;
		vlabel = "Voice_" + VSrl;
		boolean isVoiceSave = false;
		if(AVSrl == -1)
		{
			AVSrl = VSrl;
			isVoiceSave = true;
		}
		else
		{
			vlabel = Common.DB.getVLabel(AVSrl);
		}
		
		// 진동 알람이면 보이스를 리셋
		if(aType == 1)
		{
			AVSrl = -1;
			isVoiceSave =false;
		}
		
		// Snooze minutes are copied into the row now, so a later settings change does not touch
		// existing alarms.
		int snoozeTime = FileFunction.GetIntPreference(this, "PREF_SETTING_SNOOZETIME");
		
		
		// switch_on is written as 0, which this class treats as on, and acal stores the epoch
		// milliseconds of today at the chosen time.
		strSQL = String.format("insert into alarm_list(asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl,snoozetime,switch_on,regdate,acal)values(%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,datetime(),%d);", ASrl,sqlEscape(alabel),hour,min,dayMon,dayThe,dayWed,dayThu,dayFri,daySat,daySun,aType,AVSrl,snoozeTime,0,mCalendar.getTimeInMillis());		
		Debug.ShowDebug(strSQL);
		Common.DB.query(strSQL);
		
		//보이스 이름 가져오기, 성우에 사용할 데이터 셋팅
		// 파일을 새롭게 저장하는 경우에만 레이블과 정보를 보관한다.
		if(isVoiceSave)
		{
			// A voice without a speaker name is attributed to the logged-in user's email
			// preference, or to Person when not logged in.
			if(vActor==null || vActor.equals(""))
			{
				if(AFunction.IsLogin(this))
				{
					vActor = FileFunction.GetStringPreference(this, "PREF_KEY_USER_A_EMAIL");
				}
				else
				{
					vActor = "Person";
				}
			}
			
		
			strSQL = String.format("INSERT INTO voice_list ( vsrl, vlabel, vtime, vactor, regdate ) VALUES (%d,'%s','%s','%s',datetime());", VSrl,sqlEscape(vlabel),sqlEscape(vTime),sqlEscape(vActor));
			Common.DB.query(strSQL);
			
		}
		
		// 1개 이상의 요일이 포함되어 있는가?
		boolean isNoCheckDays = true;
		// The alarm counts as one-time when no day flag is 0; for example flags 1,1,1,1,1,1,1
		// leave isNoCheckDays true.
		for(int cnt=0; cnt < checkDays.length; ++cnt)
		{
			if(checkDays[cnt] == 0)				
			{
				isNoCheckDays = false;
				break;
			}
		}
		
		// Only one-time alarms get a row in alarm_play here; update_AlarmData and switchAlarm
		// apply the same rule.
		if(isNoCheckDays)
		{
			strSQL = String.format("insert into alarm_play(asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl,snoozetime,switch_on,regdate)values(%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,datetime());", ASrl,sqlEscape(alabel),hour,min,dayMon,dayThe,dayWed,dayThu,dayFri,daySat,daySun,aType,AVSrl,snoozeTime,0);
			Common.DB.query(strSQL);
		}
		
		// Re-registers the service tick so AlarmService runs promptly after the new rows are
		// written.
		checkService();
		
		if(arAlarmList!=null && arAlarmList.size() > 0) 
		{
			arAlarmList = null;		
		}
		
	        
	    // The list is reloaded from the table rather than appended to, and the adapter is handed
	    // the new list object.
	    String Asql = "SELECT * FROM alarm_list";
	    arAlarmList = Common.DB.selectAlarmList(Asql);
		
	    mAlarmAdapter.setArrayList(arAlarmList);
	    
	    
	    
	    Debug.ShowDebug(arAlarmList.size()+"");
	    
		mAlarmAdapter.notifyDataSetChanged();
		
		
		// After saving, the day boxes, day flags and type return to defaults and the name field
		// shows a fresh default label, ready for the next alarm.
		for (int cnt=0;cnt<dayCheck.length;cnt++)
		{
			dayCheck[cnt].setChecked(false);
			currentDayChek[cnt] = 1;
		}
		
		currentAtypeCheck = 0;
		setLabel();
		setBtn2(currentAtypeCheck);
				
	}
	
	public void checkService()
    {
		
		//알람 메니저에 서비스 등록    	      	
		Intent intent = new Intent(this, AlarmService.class);
		// The action string is part of the Intent, so the same Intent each time yields the same
		// PendingIntent and each call replaces the earlier repeating alarm instead of adding one.
		intent.setAction("kr.cyberel.service_check");
		
		PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);
		
		long firstTime = SystemClock.elapsedRealtime();
		
		// 알람 설정    	
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		
		// Fires AlarmService now and then every 30000 ms on the elapsed-time clock, waking the
		// device if needed.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 30000L, sender);		
    }
	
	private void update_AlarmData()
	{
		String strSQL ,aft_label;
		
		// Expects an alarm to be focused; btn_save only routes here when search_before_focus_pos
		// is not -1.
		int focus_pos = search_before_focus_pos(arAlarmList);
		int asrl = arAlarmList.get(focus_pos).aSrl;
		
		aft_label =  getLabelToString();
		Calendar aft_cal = Calendar.getInstance();
		
		
		// Unlike insert_AlarmData, the edited values are read straight from the detail wheels, day
		// boxes and radios.
		int hour = d_hours.getCurrentItem();
		int min = d_mins.getCurrentItem();
		
		aft_cal.set(Calendar.HOUR_OF_DAY, hour);
		aft_cal.set(Calendar.MINUTE, min);
		aft_cal.set(Calendar.SECOND, 0);
		
		int dayMon, dayThe, dayWed, dayThu, dayFri, daySat, daySun;
				
		int[] checkDays = {1,1,1,1,1,1,1};
		for (int cnt=0;cnt<dayCheck.length;cnt++)
		{
			// A checked box is stored as 0 and an unchecked one as 1, the same inverted form as
			// currentDayChek.
			checkDays[cnt] = ((dayCheck[cnt].isChecked() ? 0 :1));
		}
		
		dayMon = checkDays[0];
		dayThe = checkDays[1];
		dayWed = checkDays[2];
		dayThu = checkDays[3];
		dayFri = checkDays[4];
		daySat = checkDays[5];
		daySun = checkDays[6];
		
		// Radio ids are matched one by one so the atype value does not depend on the order in
		// radiRes; if no radio is checked aType stays -1.
		int aType = -1;
		for (int cnt=0;cnt<typeRadio.length;cnt++)
		{
			boolean isCheck = typeRadio[cnt].isChecked();
			if(isCheck)
			{
				if(typeRadio[cnt].getId() == R.id.chk_detail_alarmtype_bell)
				{
					aType = 0;
				}
				else if(typeRadio[cnt].getId() == R.id.chk_detail_alarmtype_vibe)
				{
					aType = 1;
				}
				else if(typeRadio[cnt].getId() == R.id.chk_detail_alarmtype_both)
				{
					aType = 2;
				}
				else
				{
					aType = 0;
				}
			}
		}
		
		
		int vsrl;
		// A voice picked in the detail window is used once and then cleared to -1, so a later edit
		// keeps the alarm's own voice unless another is picked.
		if(aVsrl != -1)
		{
			vsrl = aVsrl;
			aVsrl = -1;
		}
		else
		{
			vsrl = arAlarmList.get(focus_pos).vSrl;
		}
		

		// acal is recomputed as today's date at the new time in epoch milliseconds, as in
		// insert_AlarmData.
		strSQL = String.format("update alarm_list set alabel='%s',hour=%d,min=%d,daymon=%d,daythe=%d,daywed=%d,daythu=%d,dayfri=%d,daysat=%d,daysun=%d,atype=%d,vsrl=%d,acal=%d where asrl=%d", sqlEscape(aft_label), hour,min,dayMon,dayThe,dayWed,dayThu,dayFri,daySat,daySun,aType,vsrl,aft_cal.getTimeInMillis(), asrl);
		
		Common.DB.query(strSQL);
		
		// The in-memory Alarm is updated field by field to match the row just written, so the list
		// and detail view change without reloading the table.
		arAlarmList.get(focus_pos).aLabel = aft_label;
		arAlarmList.get(focus_pos).aHour =hour;
		arAlarmList.get(focus_pos).aMin = min;
		arAlarmList.get(focus_pos).dayMon = checkDays[0];
		arAlarmList.get(focus_pos).dayThe = checkDays[1];
		arAlarmList.get(focus_pos).dayWed = checkDays[2];
		arAlarmList.get(focus_pos).dayThu = checkDays[3];
		arAlarmList.get(focus_pos).dayFri = checkDays[4];
		arAlarmList.get(focus_pos).daySat = checkDays[5];
		arAlarmList.get(focus_pos).daySun = checkDays[6];
		arAlarmList.get(focus_pos).aType = aType;
		arAlarmList.get(focus_pos).vSrl = vsrl;
		
		mAlarmAdapter.notifyDataSetChanged();
		
		//뷰 변경하는 부분 (디테일 뷰에 보이는 부분을 하나하나 바꿈)
		
		int mHour = arAlarmList.get(focus_pos).aHour % 12;
		// The stored hour is 0..23 and is shown on a 12-hour clock: hours 0 and 12 are shown as
		// 12, and am or pm is decided from the unconverted hour.
		if (mHour == 0) {
			mHour = 12;
		}
		String timeToString = String.format("%02d:%02d",mHour,arAlarmList.get(focus_pos).aMin);
		
		String aAMPM = "am";
		if (arAlarmList.get(focus_pos).aHour >= 12)
			aAMPM = "pm";
		
		TextView txt_detail_alarmtime = (TextView) findViewById(R.id.txt_detail_alarmtime);
		txt_detail_alarmtime.setText(timeToString + " " + aAMPM);
		
		d_hours.setCurrentItem(arAlarmList.get(focus_pos).aHour);
		d_mins.setCurrentItem(arAlarmList.get(focus_pos).aMin);
		
		// Returns the window to read mode, where the new time text shown above is visible instead
		// of the wheels.
		change_detail_mode("READ");
		
		
		
		// Any old alarm_play row is deleted first; a new one is inserted below only if the alarm
		// is now one-time, so a switch to weekly days leaves none.
		String query1 = String.format("delete from alarm_play where asrl=%d",asrl);
		Common.DB.query(query1);
		
		int [] checkDayTemp = {dayMon, dayThe, dayWed, dayThu, dayFri, daySat, daySun};
		boolean isCheck = false;
		
		for(int check : checkDayTemp)
		{
			if(check == 0)
			{
				isCheck = true;
				break;
			}
		}
		
		if(!isCheck)
		{
			// Reuses the snooze time already stored on the alarm, not the current setting.
			strSQL = String.format("insert into alarm_play(asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl,snoozetime,switch_on,regdate)values(%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,datetime());", asrl,sqlEscape(aft_label), hour,min,dayMon,dayThe,dayWed,dayThu,dayFri,daySat,daySun,aType,arAlarmList.get(focus_pos).vSrl,arAlarmList.get(focus_pos).snoozeTime,0);
			Common.DB.query(strSQL);
		}
			
		
	
		// Saving an edit turns a switched-off alarm (aSwich 1) back on in both the table and the
		// list.
		if(arAlarmList.get(focus_pos).aSwich==1)
		{
			strSQL = "UPDATE alarm_list SET switch_on = "+0+" WHERE asrl = "+asrl+";";
			Common.DB.query(strSQL);
			arAlarmList.get(focus_pos).aSwich = 0;
		}
		
		checkService();
		
	}
	
	private void delete_AlarmData()
	{
		// Only a focused alarm is deleted; the new-alarm window has none.
		int focus_pos = search_before_focus_pos(arAlarmList);
		// With no focused alarm the call does nothing.
		if(focus_pos >= 0)
		{
			// Stops any voice preview before the alarm it may belong to disappears.
			mPlayMedia.mediaStop();
			mPlayMedia.mediaReset();
				
			int asrl = arAlarmList.get(focus_pos).aSrl;
			
			String strSQL = "DELETE FROM alarm_list WHERE asrl = "+asrl+";";
			
			Common.DB.query(strSQL);
				
			alarm_detail.setVisibility(View.INVISIBLE);
			arAlarmList.get(focus_pos).isFocused = false;
			
			arAlarmList.remove(focus_pos);	
			

			mAlarmAdapter.notifyDataSetChanged();
						
			// When the last alarm is removed the add button returns, as initAlarmData would show
			// it.
			if(mAlarmAdapter.getCount()<=0)
		    {
		    	btn_aadd.setVisibility(View.VISIBLE);
		    }
			
			
			// The alarm_play row is removed too, so a deleted one-time alarm no longer appears
			// there.
			String query1 = String.format("delete from alarm_play where asrl=%d",asrl);
			Common.DB.query(query1);
			
			checkService();
		}
	}
	
	
	
	/*******************************************************
	 * 
	 * Anamination Method
	 * 
	 *******************************************************/
	//이미지 에니메이션을 실행시키는 부분
	private void applyRotation(float start, float end, boolean isVibe)
	{
		// Every panel turns around image1's centre, since the three frames are stacked in the same
		// place.
		final float centerX = image1.getWidth()/2.0f;
		final float centerY = image1.getHeight()/2.0f;

		Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		// DisplayNextView receives imageIdx as it is before the update below, so it knows which
		// panel was turning and the sign of end tells it the direction.
		rotation.setAnimationListener(new DisplayNextView(imageIdx, image1, image2, image3, end, this, isVibe));

		// A negative end moves forward, a positive one moves back: from panel 1, -90 leads to 2
		// and 90 to 3; from 2, -90 leads to 3 and 90 to 1; from 3, -90 leads to 1 and 90 to 2.
		if (imageIdx==1) 
		{
			image1.startAnimation(rotation);
			if (end < 0)
				imageIdx++;
			else
				imageIdx = 3;
		} 		
		else if (imageIdx==2) 
		{
			image2.startAnimation(rotation);
			if (end < 0)
				imageIdx++;
			else
				imageIdx--;
		}
		else if (imageIdx==3) 
		{
			// With isVibe set, panel 3 is only the index btn2 set just before this call; image2 is
			// the frame actually turning, and imageIdx moves on to 1, skipping the recorder.
			if(isVibe) image2.startAnimation(rotation);
			else image3.startAnimation(rotation);
			
			if (end < 0)
				imageIdx = 1;
			else
				imageIdx--;
		}
			
	}
	
	
	/*******************************************************
	 * 
	 * 각 필요시에 호출 되는 메소드
	 * 
	 *******************************************************/
	private void stop_recording_ani()
	{
		// Acts only while the recording animation runs; it stops the animation and restores the
		// recorder buttons, but does not stop the recorder.
		if(recordingAni!=null && recordingAni.isRunning())
		{
			recordingAni.stop();
			stopAniView.setVisibility(View.INVISIBLE);
			record_stop.setVisibility(View.INVISIBLE);
			record_start.setVisibility(View.VISIBLE);
			record_complete.setVisibility(View.INVISIBLE);
			btn_other.setVisibility(View.VISIBLE);
		}
		
	}
	
	//알람 타입을 초기값으로 돌리고 btn2를 다음 버튼으로 되돌림
	public void setInitBtn2()
	{
		currentAtypeCheck = 0;
		setBtn2(currentAtypeCheck);
	}
	
	public void setBtn2(int type)
	{
		// A skin value outside 1 to 5 keeps the skin 1 images set as defaults here.
		int next_bt = R.drawable.btn_next_1;
		
		switch(type)
		{
			// Type 1 (vibrate) needs no voice, so btn2 shows the complete image because pressing
			// it saves the alarm directly.
			case 1:
				next_bt = R.drawable.btn_complete_1;
				
				switch(Common.SKIN_COLOR)
				{
				case 1:
					next_bt = R.drawable.btn_complete_1;
					break;
				case 2:
					next_bt = R.drawable.btn_complete_2;
					break;
				case 3:
					next_bt = R.drawable.btn_complete_3;
					break;
				case 4:
					next_bt = R.drawable.btn_complete_4;
					break;
				case 5:
					next_bt = R.drawable.btn_complete_5;
					break;
				}
			
				findViewById(R.id.btn2).setBackgroundResource(next_bt);
				
				break;
			default:
				
				switch(Common.SKIN_COLOR)
				{
				case 1:
					next_bt = R.drawable.btn_next_1;
					break;
				case 2:
					next_bt = R.drawable.btn_next_2;
					break;
				case 3:
					next_bt = R.drawable.btn_next_3;
					break;
				case 4:
					next_bt = R.drawable.btn_next_4;
					break;
				case 5:
					next_bt = R.drawable.btn_next_5;
					break;
				}
			
				findViewById(R.id.btn2).setBackgroundResource(next_bt);
				
				break;			
		}
	}


	// 클릭 이벤트 통합
	@Override
	public void onClick(View v) 
	{ 	
		// Shared by btn2 and record_complete, which both build the small clock that flies into the
		// list.
		AnalogClockView AClockA; 
		
		switch(v.getId())
		{
			// Closing the window also clears the focus flag so later saves treat the window as the
			// new-alarm window again.
			case R.id.btn_close_detailwindow:
			{
				alarm_detail.setVisibility(View.INVISIBLE);
				int before_focus_pos = search_before_focus_pos(arAlarmList);
				
				if(before_focus_pos>=0)
				{
					arAlarmList.get(before_focus_pos).isFocused = false;
					mAlarmAdapter.notifyDataSetChanged();
				}				
				break;
			}
										
			// Plays the path held in PREF_KEY_VOICE_PATH, which onActivityResult updates when a
			// voice is picked.
			case R.id.record_replay:
				
				record_replay.setVisibility(View.INVISIBLE);
				record_replaystop.setVisibility(View.VISIBLE);
				btn_remove_voice.setVisibility(View.INVISIBLE);
				mPlayMedia.play(FileFunction.GetStringPreference(this, "PREF_KEY_VOICE_PATH"));
				break;
			case R.id.record_replaystop:					
				
				mPlayMedia.mediaStop();
				
				record_replay.setVisibility(View.VISIBLE);
				record_replaystop.setVisibility(View.INVISIBLE);
				btn_remove_voice.setVisibility(View.VISIBLE);
				
				
				break;
			// Recording is refused while PREF_KEY_ALARM_TYPE holds 3, which the toast reports as
			// the vibrate setting.
			case R.id.record_start:
				
				// 만약 진동 만으로 설정되어있으면 녹음을 계속 막아 놓는다.
				if(FileFunction.GetIntPreference(this, "PREF_KEY_ALARM_TYPE") == 3)
				{
					Toast.makeText(this, "It can not be recorded because it is set to vibrate.", Toast.LENGTH_SHORT).show();
					break;
				}
							
				record_start.setVisibility(View.INVISIBLE);
				record_stop.setVisibility(View.VISIBLE);
				
				stopAniView.setVisibility(View.VISIBLE);
				// The stop indicator's background must be an AnimationDrawable for this cast.
				recordingAni = (AnimationDrawable) stopAniView.getBackground();	
				recordingAni.start();
				
				// A new recording replaces a voice picked before, so the alarm takes the new VSRL.
				aVsrl = -1;
				
				// file name 고유값으로 만들기
				int VSrl = Common.DB.getSrl("VSRL");
				mRecordVoice.startRecord(VSrl);
				
				break;
			case R.id.record_stop:	
			{
				// stopRecord returns the length as display text; record_duration divided by 1000
				// with integer division becomes vTime, so 4500 gives "4".
				String record_duration2 = mRecordVoice.stopRecord();
				
				record_time.setText(record_duration2);    					
				vTime = ""+(mRecordVoice.record_duration/1000);
				recordingAni.stop();
				stopAniView.setVisibility(View.INVISIBLE);
				record_stop.setVisibility(View.INVISIBLE);
				record_replay.setVisibility(View.VISIBLE);
				btn_remove_voice.setVisibility(View.VISIBLE);
				
				btn_other.setVisibility(View.INVISIBLE);	
				record_complete.setVisibility(View.VISIBLE);
				
				break;
			}
					
			case R.id.btn_save:
						
				// The typed name is kept in alarmName so init_alarm_detail shows it the next time
				// the new-alarm window opens.
				alarmName = ((EditText)findViewById(R.id.txt_alarm_name)).getText().toString();
				
				// 포커스된 알람이 없을 때 (새 알람 설정창에서 저장)
				if(search_before_focus_pos(arAlarmList) == -1)
				{
					// In the new-alarm window, Save only stores choices on the main screen: the
					// wheels, type and days are copied into fields that insert_AlarmData reads
					// later; no row is written yet.
					alarm_detail.setVisibility(View.INVISIBLE);
					
					hours.setCurrentItem(d_hours.getCurrentItem());
					mins.setCurrentItem(d_mins.getCurrentItem());
					
					
					// The same id-to-type mapping as update_AlarmData: bell 0, vibrate 1, both 2.
					for (int cnt=0;cnt<typeRadio.length;cnt++)
					{
						boolean isCheck = typeRadio[cnt].isChecked();
						if(isCheck)
						{
							if(typeRadio[cnt].getId() == R.id.chk_detail_alarmtype_bell)
							{
								currentAtypeCheck = 0;
							}
							else if(typeRadio[cnt].getId() == R.id.chk_detail_alarmtype_vibe)
							{
								currentAtypeCheck = 1;
							}
							else if(typeRadio[cnt].getId() == R.id.chk_detail_alarmtype_both)
							{
								currentAtypeCheck = 2;
							}
							else
							{
								currentAtypeCheck = 0;
							}
						}
					}
					
					// Saved in the inverted form: a checked day becomes 0.
					for (int cnt=0;cnt<dayCheck.length;cnt++)
					{
						currentDayChek[cnt] = ((dayCheck[cnt].isChecked() ? 0 :1));
					}
					
					// A vibrate choice switches btn2 to its complete image right away.
					setBtn2(currentAtypeCheck);
					checkService();
				}
				// 수정 설정창을 수정할때... 
				else
				{
					// Editing an existing alarm writes it through, then drops the focus and hides
					// the window.
					update_AlarmData();
					
					int before_focus_pos = search_before_focus_pos(arAlarmList);
					if(before_focus_pos>=0)
					{
						arAlarmList.get(before_focus_pos).isFocused = false;
						mAlarmAdapter.notifyDataSetChanged();
					}
					alarm_detail.setVisibility(View.INVISIBLE);
					checkService();
				}				
				break;							
				
				
			
			// 메인 화면에서 왼쪽 컬럼을 눌렀을때... 
			case R.id.btn1:
							
				// Resets the name field and the type to bell before flipping to the wheel panel,
				// so each new alarm starts from defaults.
				setLabel();
				setInitBtn2();
				
				// From panel 1 a -90 turn moves to panel 2.
				applyRotation(0, -90, false);	
				
				mRunning = true;    
				break;
				
			case R.id.btn_back1:

				// Leaving the wheel panel stops any running record animation before turning back
				// to the clock.
				stop_recording_ani();
				
				applyRotation(0, 90, false);
				mRunning = true;    					
				break;
			
			case R.id.btn_set_alarm:
				// The window is set to edit mode and then filled with new-alarm defaults.
				alarm_detail.setVisibility(View.VISIBLE);
				
				change_detail_mode("EDIT");
				
				init_alarm_detail();
				
				break;
			
			case R.id.btn_hour_up:
				
				// The up arrow moves the wheel to the previous item and the down arrow to the
				// next, animated.
				hours.setCurrentItem(hours.getCurrentItem()-1,true);
				break;
			case R.id.btn_min_up:
				mins.setCurrentItem(mins.getCurrentItem()-1,true);
				break;
			case R.id.btn_hour_dn:
				hours.setCurrentItem(hours.getCurrentItem()+1,true);
				break;
			case R.id.btn_min_dn:					
				mins.setCurrentItem(mins.getCurrentItem()+1,true);					
				break;
				
			case R.id.btn2:
				
				// Vibrate alarms skip the recording panel: the clock animation starts here and its
				// end inserts the alarm.
				if(currentAtypeCheck==1)
				{
					// imageIdx is forced to 3 so the isVibe turn below maps to image2 and lands on
					// panel 1.
					imageIdx = 3;
					
					// The chosen time is fixed now, because insert_AlarmData runs only when the
					// animation ends and the tick may move the wheels once panel 1 is shown.
					selectHours = hours.getCurrentItem();
					selectMins = mins.getCurrentItem();
						
					AClockA = new AnalogClockView(this,hours.getCurrentItem(),mins.getCurrentItem(),false);
					analogClock_a = (LinearLayout) findViewById(R.id.analogClock_a);
					analogClock_a.removeAllViews();
					analogClock_a.addView(AClockA, 0);
						
					AnimationSet AniCreateClock = setClockMoveAni();
					analogClock_a.startAnimation(AniCreateClock);
		        	
					// Set right after startAnimation; the animation begins on a later frame, so
					// its start and end callbacks still reach this listener.
					AniCreateClock.setAnimationListener(moveAniListener);
					
					
					
					applyRotation(0, -90, true);
					record_replay.setVisibility(View.INVISIBLE);
					record_replaystop.setVisibility(View.INVISIBLE);					
					record_start.setVisibility(View.VISIBLE);		

					record_complete.setVisibility(View.INVISIBLE);
					btn_other.setVisibility(View.VISIBLE);
					mPlayMedia.mediaStop();
					mPlayMedia.mediaReset();    					
					record_time.setText(R.string.time_init);
					mRunning = true;
				}
				else
				{
					// For a bell or both alarm, -90 turns from the wheels to the recorder;
					// mRunning is cleared so the clock text is not redrawn meanwhile.
					applyRotation(0, -90, false);
					mRunning = false;
				}
					
				break;
				
			case R.id.btn_back2:
				// 현재 녹음 중임
				if(mRecordVoice.get_mRecording() == true)
				{
					// A recording in progress is stopped and kept, with the buttons set as after a
					// normal stop, before turning back to the wheels.
					String record_duration2 = mRecordVoice.stopRecord();
	        	
					record_time.setText(record_duration2);
					vTime = ""+(mRecordVoice.record_duration/1000);
					recordingAni.stop();
					stopAniView.setVisibility(View.INVISIBLE);
					record_stop.setVisibility(View.INVISIBLE);
					record_replay.setVisibility(View.VISIBLE);
					btn_remove_voice.setVisibility(View.VISIBLE);
					btn_other.setVisibility(View.INVISIBLE);
					
					record_complete.setVisibility(View.VISIBLE);
					
				}
				
				// From panel 3 a 90 turn moves back to panel 2.
				applyRotation(0, 90, false);
				mRunning = true;					
				break;
				
			case R.id.btn_remove_voice:
				removeVoice();
				
				break;
				
			// Picking a voice from the list discards any recording in progress, then opens
			// VlistActivity for a PICKFILE result.
			case R.id.btn_other:
								
				// 현재 녹음중이라면 먼저 녹음을 중지시키고 빠져 나와야함..
				if(mRecordVoice.get_mRecording() == true)
				{
					String record_duration2 = mRecordVoice.stopRecord();
					
					record_time.setText(record_duration2);
					vTime = ""+(mRecordVoice.record_duration/1000);
					recordingAni.stop();
					stopAniView.setVisibility(View.INVISIBLE);
					record_stop.setVisibility(View.INVISIBLE);
					record_replay.setVisibility(View.VISIBLE);
					btn_remove_voice.setVisibility(View.VISIBLE);
					btn_other.setVisibility(View.INVISIBLE);
					
					record_complete.setVisibility(View.VISIBLE);
				
					// Marks the recorder as idle here as well, after stopRecord.
					mRecordVoice.set_mRecording(false);
					
					removeVoice();
				}
				
				// 실제 에니메이션을 해제하는 부분
				stop_recording_ani();
				
				
				
				Intent mIntent = new Intent(this,VlistActivity.class);
				
				mIntent.putExtra("before_page", "main_1");
		    	
				startActivityForResult(mIntent, PICKFILE_RESULT_CODE); 
				
				break;
			
			case R.id.record_complete:
				

				// Same steps as the vibrate path of btn2, but the turn runs from panel 3 to panel
				// 1 with the recorder buttons reset for the next alarm.
				selectHours = hours.getCurrentItem();
				selectMins = mins.getCurrentItem();
					
				AClockA = new AnalogClockView(this,hours.getCurrentItem(),mins.getCurrentItem(),false);
				analogClock_a = (LinearLayout) findViewById(R.id.analogClock_a);
				analogClock_a.removeAllViews();
				analogClock_a.addView(AClockA, 0);
					
				AnimationSet AniCreateClock = setClockMoveAni();
				analogClock_a.startAnimation(AniCreateClock);
	        	
				AniCreateClock.setAnimationListener(moveAniListener);
				
				
				
				// From panel 3 a -90 turn moves to panel 1, while the clock animation later
				// inserts the alarm.
				applyRotation(0, -90, false);
				record_replay.setVisibility(View.INVISIBLE);
				record_replaystop.setVisibility(View.INVISIBLE);					
				record_start.setVisibility(View.VISIBLE);		

				record_complete.setVisibility(View.INVISIBLE);
				btn_other.setVisibility(View.VISIBLE);
				mPlayMedia.mediaStop();
				mPlayMedia.mediaReset();    					
				record_time.setText(R.string.time_init);
				mRunning = true;
				
				break;
				
			case R.id.btn_setting:
				
				stop_recording_ani();
				
				
				Intent mIntent2 = new Intent(this,SettingActivity.class);
				startActivity(mIntent2);
				
				break;
			
			case R.id.id_btn_vshop:
				
				stop_recording_ani();
				
				
				Intent mIntent3 = new Intent(this,ShopActivity.class);
				startActivity(mIntent3);
				
				
				break;
			
			case R.id.id_btn_vbox:
				
				stop_recording_ani();
				
				Intent mIntent4 = new Intent(this,VlistActivity.class);
				startActivity(mIntent4);
				
				break;
			
			case R.id.btn_aadd:
				
				// The add button only starts a new alarm from the clock panel; on the other panels
				// it tells the user which step is open.
				if(imageIdx==1)	
				{
					applyRotation(0, -90, false);
					mRunning = true;
				}				
				else if(imageIdx==2)	Toast.makeText(this, "Please set the alarm time.", Toast.LENGTH_SHORT).show();					
				else if(imageIdx==3)	Toast.makeText(this, "Please set the alarm voice.", Toast.LENGTH_SHORT).show();
				
				break;
				
			case R.id.id_btn_guide:
				
				UIFunction.ChageActivity(this, kr.cyberel.projectA.Help.MainActivity.class, -1, -1, false);
				break;
			
			case R.id.btn_d_remove:
				// Deletion happens only after the confirm dialog's Yes.
				AlertDialog();
				
					
				break;
			case R.id.btn_d_edit:
				
				change_detail_mode("EDIT");
				break;
			// Reachable only in edit mode, where change_detail_mode attaches this listener to the
			// voice text.
			case R.id.txt_detail_voice:
				mIntent = new Intent(this,VlistActivity.class);
				
				mIntent.putExtra("before_page", "main_2");
		    	
				startActivityForResult(mIntent, PICKVSRL_RESULT_CODE); 
				break;
			// The switch handler reads the checkbox state after the click has toggled it.
			case R.id.chk_switch_alarm:
				switchAlarm();
				break;
				
				
		}
	}
	
	public void AlertDialog()
	{	

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Do you want to really delete?");
	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Deletes the alarm that is focused when Yes is pressed.
	        	delete_AlarmData();
	        }
	    });
	    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });
	    
	    builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // A picked voice for the new alarm puts the recorder into its after-recording state and
	    // shows the file's length.
	    if (resultCode == RESULT_OK && requestCode == PICKFILE_RESULT_CODE) 
	    {
	        Uri uri = data.getData();
	        String uriPath = null;
	        
	        if(uri!=null)
	        {
	        	uriPath = uri.toString();
	        }
	        
	        
	        if(uriPath!=null)
	        {
	        	FileFunction.SaveStringPreference(this, "PREF_KEY_VOICE_PATH", uriPath);
	        	
	        	stopAniView.setVisibility(View.INVISIBLE);
				record_start.setVisibility(View.INVISIBLE);
				record_stop.setVisibility(View.INVISIBLE);
				record_replay.setVisibility(View.VISIBLE);
				btn_remove_voice.setVisibility(View.VISIBLE);
				btn_other.setVisibility(View.INVISIBLE);
				
				record_complete.setVisibility(View.VISIBLE);

	        	mPlayMedia.mediaReset();
	        	
	        	int soundtime = mPlayMedia.getSoundTime(uri);
				record_time.setText(mRecordVoice.get_timeString(soundtime));
	        }
	        
	        // The serial of the picked voice replaces any earlier value, and the preference is
	        // then overwritten with that voice's file path, replacing the URI stored above.
	        aVsrl = data.getIntExtra("VSRL", -1);
			
			FileFunction.SaveStringPreference(this, "PREF_KEY_VOICE_PATH", AFunction.getVoiceFilePath(aVsrl+""));
	        
	       	       
	    } else if (resultCode == RESULT_OK && requestCode == PICKVSRL_RESULT_CODE) {
			
	    	// The picked serial waits in aVsrl until Save runs update_AlarmData; only the shown
	    	// label changes now.
	    	aVsrl = data.getIntExtra("VSRL", -1);
			TextView txt_detail_voice = (TextView) findViewById(R.id.txt_detail_voice);
	    	txt_detail_voice.setText(Common.DB.getVLabel(aVsrl));
	    	
	    	FileFunction.SaveStringPreference(this, "PREF_KEY_VOICE_PATH", AFunction.getVoiceFilePath(aVsrl+""));
		}
	    
	}
	
	
	public Animation.AnimationListener moveAniListener = new Animation.AnimationListener(){

		// Hides the add button and writes the alarm once the clock has reached the list.
		public void onAnimationEnd(Animation animation) {
						
			if(btn_aadd.getVisibility() == View.VISIBLE) btn_aadd.setVisibility(View.GONE);
			insert_AlarmData();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) 
		{
			// Scrolls the list to its start as the clock begins to fly toward it.
			mAlarmList.scrollTo(0);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
            long id)
	{
		// The list shows alarms in reverse order, so tapped position p maps to index count-(p+1);
		// with 5 alarms, position 0 is index 4.
		int i = mAlarmAdapter.getCount()-(position+1);
		before_focus_pos = search_before_focus_pos(arAlarmList);
		
		// A second tap on the alarm already open closes the window and clears its focus.
		if(i == before_focus_pos && detail_open)
		{
			alarm_detail.setVisibility(View.INVISIBLE);
			arAlarmList.get(before_focus_pos).isFocused = false;
			mAlarmAdapter.notifyDataSetChanged();
			
			detail_open = false;
		}	
		else
		{
			// At most one alarm is focused: the old flag is cleared before the new one is set.
			if(before_focus_pos>=0) arAlarmList.get(before_focus_pos).isFocused = false;
			
			arAlarmList.get(i).isFocused = true;
			mAlarmAdapter.notifyDataSetChanged();
			
			alarm_detail.setVisibility(View.VISIBLE);
			
			getCurAlarmDetail(i);
			
			change_detail_mode("READ");
			
			detail_open = true;
		}
	}
	
	/**
	 * Returns the index of the first alarm flagged isFocused, or -1 when none is; -1 is read
	 * everywhere as the new-alarm window.
	 */
	public int search_before_focus_pos(ArrayList<Alarm> arAlarmList)
	{
		int before_focus_pos = -1;
		int cnt;
		
		for(cnt=0; cnt < arAlarmList.size(); ++cnt)
		{
			if(arAlarmList.get(cnt).isFocused == true)
			{
				before_focus_pos = cnt;
				break;
			}			
		}
		
		return before_focus_pos;
	}
	
	public void getCurAlarmDetail(int pos)
	{
		// Opening an alarm stops any preview and any recording in progress, leaving the recorder
		// in its stopped state.
		if(mPlayMedia.isMediaPlaying())
		{
			mPlayMedia.mediaStop();
			
			record_replaystop.setVisibility(View.INVISIBLE);
			record_replay.setVisibility(View.VISIBLE);
			btn_remove_voice.setVisibility(View.VISIBLE);
		}
		
		if(mRecordVoice.get_mRecording() == true)
		{
			String record_duration2 = mRecordVoice.stopRecord();
			
			record_time.setText(record_duration2);
			vTime = ""+(mRecordVoice.record_duration/1000);
			recordingAni.stop();
			stopAniView.setVisibility(View.INVISIBLE);
			record_stop.setVisibility(View.INVISIBLE);
			record_replay.setVisibility(View.VISIBLE);
			btn_remove_voice.setVisibility(View.VISIBLE);
			btn_other.setVisibility(View.INVISIBLE);
			
			record_complete.setVisibility(View.VISIBLE);
		
			record_replay.setVisibility(View.VISIBLE);
			record_stop.setVisibility(View.INVISIBLE);
			
			btn_remove_voice.setVisibility(View.VISIBLE);
        	stopAniView.setVisibility(View.INVISIBLE);
			
		}
		
		// The name is shown read-only, as in read mode.
		EditText txt_alarm_name = (EditText) findViewById(R.id.txt_alarm_name);
		txt_alarm_name.setText(arAlarmList.get(pos).aLabel);
		txt_alarm_name.setBackgroundColor(0);
		txt_alarm_name.setClickable(false);
		txt_alarm_name.setFocusable(false);
		
		
		// Example: aHour 0 shows 12:mm am, 12 shows 12:mm pm and 15 shows 03:mm pm.
		int mHour = arAlarmList.get(pos).aHour % 12;
		if (mHour == 0) {
			mHour = 12;
		}
		String timeToString = String.format("%02d:%02d",mHour,arAlarmList.get(pos).aMin);
		
		String aAMPM = "am";
		if (arAlarmList.get(pos).aHour >= 12)
			aAMPM = "pm";
		
		TextView txt_detail_alarmtime = (TextView) findViewById(R.id.txt_detail_alarmtime);
		txt_detail_alarmtime.setText(timeToString + " " + aAMPM);
		
		// The detail wheels are set to the alarm's time so switching to edit mode starts from it;
		// the day boxes below are checked where the stored flag is 0.
		d_hours.setCurrentItem(arAlarmList.get(pos).aHour);
		d_mins.setCurrentItem(arAlarmList.get(pos).aMin);
		
		// isChenked를 boolean형으로 바꾸어줌.
		dayCheck[0].setChecked( (arAlarmList.get(pos).dayMon) == 0 ? true : false );
		dayCheck[1].setChecked( (arAlarmList.get(pos).dayThe) == 0 ? true : false );
		dayCheck[2].setChecked( (arAlarmList.get(pos).dayWed) == 0 ? true : false );
		dayCheck[3].setChecked( (arAlarmList.get(pos).dayThu) == 0 ? true : false );
		dayCheck[4].setChecked( (arAlarmList.get(pos).dayFri) == 0 ? true : false );
		dayCheck[5].setChecked( (arAlarmList.get(pos).daySat) == 0 ? true : false );
		dayCheck[6].setChecked( (arAlarmList.get(pos).daySun) == 0 ? true : false );
		
		// Type 1 (vibrate) checks typeRadio[2] and type 2 (both) checks typeRadio[1], following
		// the radiRes order.
		int aType = arAlarmList.get(pos).aType;
		if (aType == 0)
		{
			typeRadio[0].setChecked(true);
		}
		else if (aType == 1)
		{
			typeRadio[2].setChecked(true);
		}
		else if (aType == 2)
		{
			typeRadio[1].setChecked(true);
		}
		
		TextView txt_detail_voicetitle = (TextView) findViewById(R.id.txt_detail_voicetitle);
		TextView txt_detail_voice = (TextView) findViewById(R.id.txt_detail_voice);
		// A vSrl of -1, as stored for vibrate alarms, is shown as no voice.
		int aVSrl = arAlarmList.get(pos).vSrl;
		if(aVSrl == -1)
		{
			txt_detail_voice.setText("no voice");
		}
		else
		{
			txt_detail_voice.setText(Common.DB.getVLabel(aVSrl));
		}
		
		txt_detail_voicetitle.setVisibility(View.VISIBLE);
		txt_detail_voice.setVisibility(View.VISIBLE);
		
		
		
		// switch_on 0 means on, so the box is checked for it.
		chk_switch_alarm.setChecked(arAlarmList.get(pos).aSwich == 0);
		chk_switch_alarm.setVisibility(View.VISIBLE);
		
		// 저장버튼 안보이게
		btn_save.setVisibility(View.INVISIBLE);

	}
	
	
	public boolean getRepeatIsChecked(String str)
	{
		// Only the exact string "1" counts as checked.
		boolean isChecked;
		
		if (str.equals("1"))
		{
			isChecked = true;
		}
		else
		{
			isChecked = false;
		}
		
		return isChecked;
	}
	
	private String getLabelToString()
	{
		EditText txt_alarm_name = (EditText) findViewById(R.id.txt_alarm_name);
		String label = txt_alarm_name.getText().toString();
		
		return label;
	}	
	
	public void setLabel()
	{
		EditText txt_alarm_name = (EditText) findViewById(R.id.txt_alarm_name);
		
		// The label is built from the serial returned by getSrl("ASRL"), the same source
		// insert_AlarmData uses for its default name.
		int ASrl = Common.DB.getSrl("ASRL");
		String alabel =  "Alarm_" + ASrl;
		
		txt_alarm_name.setText(alabel);
	}
	
	public void change_detail_mode(String mode)
	{
		EditText txt_alarm_name = 	(EditText) findViewById(R.id.txt_alarm_name);
		TextView txt_detail_alarmtime = (TextView) findViewById(R.id.txt_detail_alarmtime);
		LinearLayout d_timepicker = (LinearLayout) findViewById(R.id.d_timepicker);
		TextView txt_detail_voice = (TextView) findViewById(R.id.txt_detail_voice);
		
		// Any mode other than EDIT is treated as read mode.
		if(mode=="EDIT")	
		{
			chk_switch_alarm.setVisibility(View.INVISIBLE);			//스위치 감추기
			
			btn_save.setVisibility(View.VISIBLE);					// 저장버튼 보이게
			
			txt_alarm_name.setBackgroundResource(R.drawable.edittext_border);
			txt_alarm_name.setClickable(true);
			txt_alarm_name.setFocusableInTouchMode(true);

			
			
			txt_detail_alarmtime.setVisibility(View.INVISIBLE);
			d_timepicker.setVisibility(View.VISIBLE);
			for(int cnt=0;cnt<dayCheck.length;cnt++)
			{
				dayCheck[cnt].setClickable(true);
			}
			for(int cnt=0;cnt<typeRadio.length;cnt++)
			{
				// The radio references are fetched again by id before their clickability is
				// changed.
				typeRadio[cnt] = (RadioButton) findViewById(radiRes[cnt]);
				typeRadio[cnt].setClickable(true);
			}
			txt_detail_voice.setBackgroundResource(R.drawable.edittext_border);
			txt_detail_voice.setOnClickListener(this);
			
		}
		else 
		{
			// Read mode shows the switch and the time text, hides Save and the wheels, and locks
			// the name, days, types and voice.
			chk_switch_alarm.setVisibility(View.VISIBLE);			//스위치 보이기
			
			btn_save.setVisibility(View.INVISIBLE);					// 저장버튼 안보이게
			
			txt_alarm_name.setBackgroundColor(0);
			txt_alarm_name.setClickable(false);
			txt_alarm_name.setFocusable(false);
			
			
			txt_detail_alarmtime.setVisibility(View.VISIBLE);
			d_timepicker.setVisibility(View.INVISIBLE);
			for(int cnt=0;cnt<dayCheck.length;cnt++)
			{
				dayCheck[cnt].setClickable(false);
			}
			for(int cnt=0;cnt<typeRadio.length;cnt++)
			{
				typeRadio[cnt] = (RadioButton) findViewById(radiRes[cnt]);
				typeRadio[cnt].setClickable(false);
			}
			
			
			txt_detail_voice.setBackgroundResource(0);
			// Removing the listener stops the voice text from opening the picker outside edit
			// mode.
			txt_detail_voice.setOnClickListener(null);
			
			
		}
	}
	
	public void init_alarm_detail()
	{
		// Fills the window for a new alarm, not for a focused one.
		int ASrl = Common.DB.getSrl("ASRL");
		
		
		EditText txt_alarm_name = (EditText) findViewById(R.id.txt_alarm_name);
		// A name saved earlier in this window is shown again; otherwise the default serial name.
		if(alarmName==null || alarmName.equals(""))
		{
			txt_alarm_name.setText("Alarm_" + ASrl);
		}
		else
		{
			txt_alarm_name.setText(alarmName);
		}
		
		
		// The detail wheels start from the main wheels' time.
		d_hours.setCurrentItem(hours.getCurrentItem());
		d_mins.setCurrentItem(mins.getCurrentItem());
		
		// The boxes show the flags saved for the next new alarm, with 0 meaning checked.
		for (int cnt=0;cnt<currentDayChek.length;cnt++)
		{
			dayCheck[cnt].setChecked((currentDayChek[cnt] == 0 ? true : false ));
		}
		
		// Type 2 checks typeRadio[1] and type 1 checks typeRadio[2].
		if (currentAtypeCheck == 0)
		{
			typeRadio[0].setChecked(true);
		}
		else if (currentAtypeCheck == 2)
		{
			typeRadio[1].setChecked(true);
		}
		else if (currentAtypeCheck == 1)
		{
			typeRadio[2].setChecked(true);
		}
		
		TextView txt_detail_voicetitle = (TextView) findViewById(R.id.txt_detail_voicetitle);
		TextView txt_detail_voice = (TextView) findViewById(R.id.txt_detail_voice);
		
		// The voice rows are hidden because a new alarm's voice comes from the recording panel.
		txt_detail_voicetitle.setVisibility(View.INVISIBLE);
		txt_detail_voice.setVisibility(View.INVISIBLE);
		
	}
	
	public void switchAlarm()
	{
		int currentSwitch;
		
		// Expects a focused alarm, since the switch is only visible in read mode for an opened
		// alarm.
		int focus_pos = search_before_focus_pos(arAlarmList);
		int asrl = arAlarmList.get(focus_pos).aSrl;
		
		Alarm alarm = arAlarmList.get(focus_pos);
		
		// Checked turns the alarm on (0) and unchecked turns it off (1).
		if(chk_switch_alarm.isChecked())
		{
			currentSwitch = 0;
		}
		else
		{
			currentSwitch = 1;
		}
		
		String strSQL = "UPDATE alarm_list SET switch_on = "+currentSwitch+" WHERE asrl = "+asrl+";";
		
		Common.DB.query(strSQL);
		arAlarmList.get(focus_pos).aSwich = currentSwitch;
		
		// Turning off removes the alarm_play row.
		if(currentSwitch == 1)
		{
			String query1 = String.format("delete from alarm_play where asrl=%d",asrl);
			
			Common.DB.query(query1);
		}
		else
		{
			// Turning on re-adds the alarm_play row only when no day flag is 0, the same one-time
			// rule as insert_AlarmData.
			boolean isSaveAlarm = true;
			
			// 요일을 체크한다.
			if(alarm.dayMon == 0) isSaveAlarm = false;
			if(alarm.dayThe == 0) isSaveAlarm = false;
			if(alarm.dayWed == 0) isSaveAlarm = false;
			if(alarm.dayThu == 0) isSaveAlarm = false;
			if(alarm.dayFri == 0) isSaveAlarm = false;
			if(alarm.daySat == 0) isSaveAlarm = false;
			if(alarm.daySun == 0) isSaveAlarm = false;
			
			if(isSaveAlarm)
			{
				String strSQL2 = String.format("insert into alarm_play(asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl,snoozetime,switch_on,regdate)values(%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,datetime());", asrl,sqlEscape(alarm.aLabel), alarm.aHour,alarm.aMin,alarm.dayMon,alarm.dayThe,alarm.dayWed,alarm.dayThu,alarm.dayFri,alarm.daySat,alarm.daySun,alarm.aType,alarm.vSrl,alarm.snoozeTime,0);
				
				Common.DB.query(strSQL2);
			}
		}
		
		checkService();
	}
	
	// 완성된 리시버 알람 메니저 등록용   
	public void addAlarmService(Calendar cal, String repeat, int ASRL)
	{
		  
		// Uses its own repeat format, one character per day where "1" marks a day, unlike the
		// inverted 0-means-selected flags stored in the tables.
		Intent mIntent = new Intent(this,AlarmReceiver.class);
		mIntent.putExtra("ASRL", ASRL);
		
		
		// The request code ASRL*10 keeps each alarm's PendingIntent separate from the others, and
		// ASRL*10 plus 1 to 7 keeps each weekday of a weekly alarm apart.
		PendingIntent sender = PendingIntent.getBroadcast(this, ASRL * 10, mIntent, 0);
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		//반복유무가 한개도 체크되지 않은경우는 단순히 날짜기반으로 한번만 울림
		if (repeat.equals("0000000"))
		{				
			// No day: the alarm fires once at the next occurrence of the time, today or tomorrow.
			long atime = getNoRepeatTime(cal);
			am.set(AlarmManager.RTC_WAKEUP, atime, sender);
		}
		
		//매일 알람인경우 24시간 주기로 울림 (repeat 값이 1111111인 경우)
		else if (repeat.equals("1111111"))
		{
			// Every day: a single alarm repeating every 24 hours.
			long atime = getNoRepeatTime(cal);
			am.setRepeating(AlarmManager.RTC_WAKEUP, atime, 24L*60L*60L*1000L, sender);
		}
		
		//그 외의 경우는 요일무순으로 반복되는 경우임으로 반복되는 요일별로 7일주기로 알람을 설정
		else
		{
			// Character i maps to Calendar DAY_OF_WEEK i+1, so index 0 is Sunday and index 6
			// Saturday; each day gets its own alarm repeating every 7 days.
			for(int i=0;i<7;i++)
			{
				if(repeat.substring(i,i+1).equals("1"))
				{
					long atime = getRepeatTimeFromDayofWeek(cal, i+1);
					sender = PendingIntent.getBroadcast(this, ASRL * 10 + i + 1, mIntent, 0);
					am.setRepeating(AlarmManager.RTC_WAKEUP, atime, 7L*24L*60L*60L*1000L, sender);

					Calendar TempCal = Calendar.getInstance();
					TempCal.setTimeInMillis(atime);
				}
			}
		}     

	} 
	
	
	/**
	 * 클릭 이벤트를 사용치 않고 추가 될때 알람 아이콘이 움직이는 애니메이션을 설정하여 넣어준다.
	 */
	public AnimationSet setClockMoveAni()
	{
		// Builds the animation that shrinks the new clock and moves it onto the add button's place
		// in the list.
		LinearLayout circle = (LinearLayout) findViewById(R.id.analogClock_a);
		
		int ClockPosLeft = circle.getLeft();
		int ClockPosTop = circle.getTop();
		
		int ClockWidth = circle.getWidth();		
		
		// Example: a clock at left 100 with width 200 has centre 200; a button at left 40 with
		// width 80 has centre 80, so the move along x is -120 plus Common.CELL_SPANCING.
		int CenterPosX = ClockPosLeft+(ClockWidth/2);
		
		int DestPosLeft = btn_aadd.getLeft();
        int DestPosTop = toViewRawXY(btn_aadd);
        int DestClockWidth = btn_aadd.getWidth();
        
        int DestCenterPosX = DestPosLeft+(DestClockWidth/2);
        
        
        // Starts at 6 times size and shrinks to normal around its own centre over 400 ms.
        Animation ScaleAni = new ScaleAnimation(6,1,6,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        
        ScaleAni.setDuration(400);
        
        // The y move subtracts the clock's top, the button's left and Common.STROKE_WIDTH from the
        // button's screen top.
        Animation MoveAni = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
        		DestCenterPosX-CenterPosX+Common.CELL_SPANCING,
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
        		DestPosTop-ClockPosTop-DestPosLeft-Common.STROKE_WIDTH
        	);
        
        
        
        MoveAni.setDuration(600);

        // true makes every child animation share the decelerate interpolator set below.
        AnimationSet tmpAniSet = new AnimationSet(true);
        tmpAniSet.addAnimation(ScaleAni);
        tmpAniSet.addAnimation(MoveAni);

        tmpAniSet.setInterpolator(new DecelerateInterpolator());

        return tmpAniSet;        
	}
	
	// 루트 뷰까지 부모의 top 값을 더해 화면상의 Y 위치를 구함
	public int toViewRawXY(View view) 
	{
		// Adds getTop of the view and of each parent until the root is reached; the root's own
		// offset is not added.
		View parentView = view.getRootView();
		boolean chk = false;
		int sumX=0;
		int sumY=0;
		
		while( !chk ) 
		{
			sumX+=view.getLeft(); 
			sumY+=view.getTop();
			view = (View)view.getParent();
			
			if( parentView == view )
				chk = true;
		}    
		
		// Only the summed y offset is returned.
		return sumY;
	}
	
	
	/*
	 * a timpicker
	 * 
	 */
	private void init_timepicker() // 현재 시간가져오는 부분(timepicker 쓸 준비하는 부분)
	{
		// Hours run 0 to 23 and minutes 0 to 59 with two digits; both wheels wrap around at the
		// ends.
		hours = (WheelView) findViewById(R.id.hour);
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setCyclic(true);
		
		mins = (WheelView) findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setCyclic(true);
		
		// set current time
		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);
		
		// The wheels open at the current time, and the clock tick keeps them there while panel 1
		// is in front.
		hours.setCurrentItem(curHours);
		mins.setCurrentItem(curMinutes);
	}
	
	private void init_d_timepicker() // 디테일 창의 timepicker 쓸 준비하는 부분
	{
		d_hours = (WheelView) findViewById(R.id.d_hour);
		d_hours.setAdapter(new NumericWheelAdapter(0, 23));
		d_hours.setCyclic(true);
		
		d_mins = (WheelView) findViewById(R.id.d_mins);
		d_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		d_mins.setCyclic(true);		
		
		
		// The detail wheels use the same ranges as the main ones, drawn in a near-opaque white at
		// a larger text size.
		d_hours.setColor(0xf0ffffff);
		d_mins.setColor(0xf0ffffff);
		d_hours.setTextSize(130);
		d_mins.setTextSize(130);
	}	
	
	
	public void removeVoice() {
		// Returns the recorder to its empty state: only Start and the voice-list button remain,
		// and the time text is reset.
		btn_remove_voice.setVisibility(View.INVISIBLE);
		record_replay.setVisibility(View.INVISIBLE);
		
		record_stop.setVisibility(View.INVISIBLE);
		record_start.setVisibility(View.VISIBLE);
		btn_other.setVisibility(View.VISIBLE);		
		record_complete.setVisibility(View.INVISIBLE);
		
		record_time.setText(R.string.time_init);
	}
	
	
	
	
	
	
	/*******************************************************
	 * 
	 * 색상 랜덤 셋팅하는 부분
	 * 
	 *******************************************************/
	public void set_randskincolor()
	{
		// -1 means the skin was never set, 0 means random on each launch, any other value is used
		// as the skin number.
		int setting_skin_color = FileFunction.GetIntPreference(this, "PREF_SETTING_SKIN_COLOR");
		
		//환경설정이 없으면 랜덤으로 색상 설정
		if(setting_skin_color==-1)
		{
			// Math.random()*5 cast to int gives 0 to 4, mapped to skins 1 to 5.
			int rand = (int) (Math.random()*5);
			
			if(rand==0)	Common.SKIN_COLOR = 1;
			else if(rand==1)	Common.SKIN_COLOR = 2;
			else if(rand==2)	Common.SKIN_COLOR = 3;
			else if(rand==3)	Common.SKIN_COLOR = 4;
			else if(rand==4)	Common.SKIN_COLOR = 5;
			
			// Saving 0 makes later launches take the random branch below instead of this one.
			FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 0);
		}
		else if(setting_skin_color==0)
		{
			int rand = (int) (Math.random()*5);
			
			if(rand==0)	Common.SKIN_COLOR = 1;
			else if(rand==1)	Common.SKIN_COLOR = 2;
			else if(rand==2)	Common.SKIN_COLOR = 3;
			else if(rand==3)	Common.SKIN_COLOR = 4;
			else if(rand==4)	Common.SKIN_COLOR = 5;
		}
		else
		{
			//환경설정 색상으로 적용
			Common.SKIN_COLOR = setting_skin_color;
		}
	}
	
	public void set_skincolor()
	{			
		// The skin 1 resources are the defaults if Common.SKIN_COLOR is outside 1 to 5.
		int grad_bg = R.drawable.gradient_body1;
		int color1 = R.color.bg1;
		int alarmnew_bt = R.drawable.btn_alarm_new_1;
		int next_bt = R.drawable.btn_next_1;
		int other_bt = R.drawable.btn_other_1;
		int complete_bt = R.drawable.btn_complete_1;
		int record_start_bt = R.drawable.btn_record_start_1;
		int record_replay_bt = R.drawable.btn_record_replay_1;	
		int d_save_bt = R.drawable.btn_save_1;
		
		switch(Common.SKIN_COLOR)
		{
		case 1:
			grad_bg = R.drawable.gradient_body1;
			color1 = R.color.bg1;
			alarmnew_bt = R.drawable.btn_alarm_new_1;
			next_bt = R.drawable.btn_next_1;
			other_bt = R.drawable.btn_other_1;
			complete_bt = R.drawable.btn_complete_1;
			record_start_bt = R.drawable.btn_record_start_1;
			record_replay_bt = R.drawable.btn_record_replay_1;
			d_save_bt = R.drawable.btn_save_1;
		break;
		case 2:
			grad_bg = R.drawable.gradient_body2;
			color1 = R.color.bg2;
			alarmnew_bt = R.drawable.btn_alarm_new_2;
			next_bt = R.drawable.btn_next_2;
			other_bt = R.drawable.btn_other_2;
			complete_bt = R.drawable.btn_complete_2;
			record_start_bt = R.drawable.btn_record_start_2;
			record_replay_bt = R.drawable.btn_record_replay_2;
			d_save_bt = R.drawable.btn_save_2;
		break;
		case 3:
			grad_bg = R.drawable.gradient_body3;
			color1 = R.color.bg3;
			alarmnew_bt = R.drawable.btn_alarm_new_3;
			next_bt = R.drawable.btn_next_3;
			other_bt = R.drawable.btn_other_3;
			complete_bt = R.drawable.btn_complete_3;
			record_start_bt = R.drawable.btn_record_start_3;
			record_replay_bt = R.drawable.btn_record_replay_3;
			d_save_bt = R.drawable.btn_save_3;
		break;
		case 4:
			grad_bg = R.drawable.gradient_body4;
			color1 = R.color.bg4;
			alarmnew_bt = R.drawable.btn_alarm_new_4;
			next_bt = R.drawable.btn_next_4;
			other_bt = R.drawable.btn_other_4;
			complete_bt = R.drawable.btn_complete_4;
			record_start_bt = R.drawable.btn_record_start_4;
			record_replay_bt = R.drawable.btn_record_replay_4;
			d_save_bt = R.drawable.btn_save_4;
		break;
		case 5:
			grad_bg = R.drawable.gradient_body5;
			color1 = R.color.bg5;
			alarmnew_bt = R.drawable.btn_alarm_new_5;
			next_bt = R.drawable.btn_next_5;
			other_bt = R.drawable.btn_other_5;
			complete_bt = R.drawable.btn_complete_5;
			record_start_bt = R.drawable.btn_record_start_5;
			record_replay_bt = R.drawable.btn_record_replay_5;
			d_save_bt = R.drawable.btn_save_5;
		break;
		}
		
		// The chosen resources are applied to the background, the clock text colours and the panel
		// buttons.
		findViewById(R.id.main_body).setBackgroundResource(grad_bg);
		((TextView)findViewById(R.id.clock1)).setTextColor(this.getResources().getColor(color1));
		((TextView)findViewById(R.id.date)).setTextColor(this.getResources().getColor(color1));
		((TextView)findViewById(R.id.ampm)).setTextColor(this.getResources().getColor(color1));
		
		findViewById(R.id.btn1).setBackgroundResource(alarmnew_bt);
		findViewById(R.id.btn2).setBackgroundResource(next_bt);
		findViewById(R.id.btn_other).setBackgroundResource(other_bt);
		findViewById(R.id.record_start).setBackgroundResource(record_start_bt);	
		findViewById(R.id.record_complete).setBackgroundResource(complete_bt);	
		findViewById(R.id.record_replay).setBackgroundResource(record_replay_bt);
		findViewById(R.id.btn_save).setBackgroundResource(d_save_bt);
		
		
		// Redraws the alarm list after the skin is applied.
		mAlarmAdapter.notifyDataSetChanged();
		
	}
	
	public void complete_recording()
	{
		// Shows the replay controls only while the recording panel is in front.
		if(imageIdx==3)
		{
			record_replay.setVisibility(View.VISIBLE);
			record_replaystop.setVisibility(View.INVISIBLE);
			
			btn_remove_voice.setVisibility(View.VISIBLE);
		}
	}	
	
	
	/*******************************************************
	 * 
	 * 환경설정 값을 읽어서 디폴트 값을 설정하는 부분
	 * 
	 *******************************************************/
	
	public void set_snoozetime()
	{
		
		// Stores a default of 5 when the setting was never saved (-1) and leaves any saved value
		// as it is.
		int setting_snoozetime = FileFunction.GetIntPreference(this, "PREF_SETTING_SNOOZETIME");
		
		//사운드 설정값이 셋팅이 안되있다면 디폴트 값을 설정함
		if(setting_snoozetime==-1)
		{
			FileFunction.SaveIntPreference(this, "PREF_SETTING_SNOOZETIME", 5); //디폴트 값은 5분
		}
		
	}
	
	
	
	
	/*****************************************************************************************************************
	 * 
	 * timer 추출용 함수들
	 * 
	 *****************************************************************************************************************/
	
	//오로지 한번만 울리고 더이상 울리지 않는 부분이다...즉시알람이라고 보면됨
	public long getNoRepeatTime(Calendar AlarmTime){
		
		// The alarm time is compared with now; a time at or before now is moved one day on.
		Calendar cur_cal = Calendar.getInstance(); // 현재시간
		
		if(AlarmTime.getTimeInMillis() <= cur_cal.getTimeInMillis()){ // 현재시간보다 과거라면 하루후로 미룸
			AlarmTime.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		AlarmTime.set(Calendar.SECOND, 0); // 초에는 0이 들어가게 함
		return AlarmTime.getTimeInMillis();
		
	}
	
	//현재 요일을 기준으로 해당 요일의 알람시간을 추출하여 등록
	public long getRepeatTimeFromDayofWeek(Calendar AlarmTime, int DayOfWeek){
		
		// Example with today Wednesday (4): Friday (6) gives 6+3=9, reduced to 2 days ahead;
		// Monday (2) gives 5 days ahead.
		Calendar cur_cal = Calendar.getInstance(); // 현재시간		
				
		// The day offset is added to now and then the alarm's hour and minute replace the current
		// ones.
		cur_cal.add(Calendar.DAY_OF_WEEK, getDayofWeek(AlarmTime,cur_cal,DayOfWeek+(7-cur_cal.get(Calendar.DAY_OF_WEEK)))); 
		
		cur_cal.set(Calendar.HOUR_OF_DAY, AlarmTime.get(Calendar.HOUR_OF_DAY));
		cur_cal.set(Calendar.MINUTE, AlarmTime.get(Calendar.MINUTE));
		cur_cal.set(Calendar.SECOND, 0); // 초에는 0이 들어가게 함
		
		return cur_cal.getTimeInMillis();
	}
	
	
	
	public int getDayofWeek(Calendar AlarmTime, Calendar cur_time, int day){
		
		//day값이 7보다 크면 한주를 넘김
		if(day > 7){
			// Values above 7 wrap into the coming week, so 9 becomes 2.
			day -= 7;
		}
		//day값이 7이고 비교시간보다 알람시간이 큰 경우에는 0으로 변경함...+7에 대한 예외처리를 위함
		else if(day == 7 && AlarmTime.getTimeInMillis() > cur_time.getTimeInMillis()){
			// 7 means the target day is today: it stays 0 days away if the alarm time is later
			// than now, and otherwise remains 7, one week on.
			day = 0;
		}
		
		return day;
	}


	
	
	
	
	/**
	 * Posts the tick to the main-thread handler every 1000 ms until it is interrupted at
	 * onDestroy. The clock update inside depends on mRunning, but the recording timer does not.
	 */
	class MyThread extends Thread 
	{
		@Override
	    public void run() 
		{
	        while(true) 
	        {
	       	        	
	            // Only posts the tick; all view work happens in mRunnable on the main thread.
	            handler.post(mRunnable);
	         
	            try
	            {
	                Thread.sleep(1000);
	            } catch (InterruptedException e)
	            {
	                // The sleep throws once onDestroy interrupts the thread, which ends the loop.
	                return;
	            }
	        }
	    }
	}
     

	 private Runnable mRunnable = new Runnable()
	 {

	     // Runs on the main thread every second through handler.post.
	     public void run() 
	     {        	 
	    	 Calendar cal = Calendar.getInstance();
	    	 	    	 
	         if(mRunning)
	         {
	        	 dateToString = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE));
	        	
	        	 // Calendar.HOUR is 0 to 11, so 0 is shown as 12.
	        	 int mHour = cal.get(Calendar.HOUR);
	        	 if (mHour == 0) {
	        	  mHour = 12;
	        	 }
	        	 
	        	 timeToString = String.format("%02d:%02d",mHour,cal.get(Calendar.MINUTE));
	        	 mDate.setText(dateToString);
	        	 clock1.setText(timeToString);
	        	 
	        	 if (cal.get(Calendar.AM_PM) == Calendar.PM)
					 ampm.setText("pm");
				 else
				  ampm.setText("am");
	        	 
	        	 // While the clock panel is in front, the main wheels follow the current time so
	        	 // the wheel panel opens at now.
	        	 if(imageIdx==1)
	        	 {
	        		 hours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY),true);
	        		 mins.setCurrentItem(cal.get(Calendar.MINUTE),true);
	        	 }
	         }
	         
	         // Runs whether or not mRunning is set, so the elapsed recording time updates even
	         // while the clock text is paused.
	         if(mRecordVoice.get_mRecording() == true)
	         {
	        	 long progress_time = cal.getTimeInMillis()-mRecordVoice.getRecord_starttime().getTimeInMillis();
	        	 record_time.setText(mRecordVoice.get_timeString(progress_time));
	         }
	         
	     }
	 
	 };
	 
	 @Override
	public void purchaseSuccess() {
	}

	@Override
	public void purchaseFail() {
	}
	 
	@Override
	public void dialogConfirmClick(int dialogId) {
	}

	@Override
	public void dialogCancelClick(int dialogId) {
	}

	@Override
	public void NetworkStart(int type) {
	}

	@Override
	public void NetworkFinish(int type) {
	}

	@Override
	public void NetSuccessXmlData(NetworkData value, int type) {
		// Only type 14 is handled: the first notice URL is stored in Common.eventUrl and a
		// NoticeRunnable is started on its own thread.
		switch (type) 
		{
		// 공지사항
		case 14:
			if(value != null && value.mNotiUrlList.size() != 0){
				Debug.ShowDebug(value.mNotiUrlList.get(0));
				Common.eventUrl = null;
				Common.eventUrl = value.mNotiUrlList.get(0);
				NoticeRunnable mNotiRunnable = new NoticeRunnable(this, Common.eventUrl);
				new Thread(mNotiRunnable).start();
			}
		}
	}
	
	@Override
	public void NetError(String errorMsg, int errorCode, int type) {
	}
	
	@Override
	public void onRecordStop() {
		// Called by RecordVoice through its listener; it stops the recording and sets the same
		// buttons as the record_stop button.
		String record_duration2 = mRecordVoice.stopRecord();
    	
    	record_time.setText(record_duration2);    					
    	vTime = ""+(mRecordVoice.record_duration/1000);
		recordingAni.stop();
    	stopAniView.setVisibility(View.INVISIBLE);
    	record_stop.setVisibility(View.INVISIBLE);
    	record_replay.setVisibility(View.VISIBLE);
    	btn_remove_voice.setVisibility(View.VISIBLE);
    	
		
		btn_other.setVisibility(View.INVISIBLE);
		
		record_complete.setVisibility(View.VISIBLE);

	}

}
