/*
 * Full-screen alarm screen that wakes and unlocks the display, loads one alarm row by its serial,
 * plays sound and/or vibration by its type, and shows its label and time. The user can stop the
 * alarm, which updates alarm_list and drops its snooze row. The user can also snooze it, which
 * inserts a row into alarm_play timed snoozeTime minutes ahead. A ringing or active call snoozes
 * the alarm and closes the screen. exit_flag links these paths to onPause: if the screen is left
 * any other way, onPause snoozes automatically, and it always stops output and re-arms the
 * 30-second service check.
 */
package kr.cyberel.voice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.CommonFunction;
import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.alist.Alarm;

/**
 * Implements OnClickListener itself, so both buttons share one onClick that dispatches on the view
 * id.
 */
public class AlarmPopup extends ParentActivity implements OnClickListener {

    private Button btn_alarmstop, btn_alarm_snooze;
    private TextView alarm_label, clock1;
    private ArrayList<Alarm> arAlarmList;
    /**
     * First row found by checkAlarm; turnAlarmOff and setSnooze both read it, so they depend on
     * checkAlarm having found a row.
     */
    private Alarm tmpAlarmData;
    private int aSrl;
    /**
     * Selects the table checkAlarm reads: 0 means alarm_list and any other value means alarm_play;
     * it is -1 when the intent has no DB extra.
     */
    private int db;
    private Vibrator mVibe;
    public TelephonyManager mTelMgr;
    public MyPhoneStateListener phoneListener;
    /**
     * Set once the outcome is decided (stop, snooze button, call, or no alarm found); while it is
     * false, onPause treats leaving the screen as an automatic snooze.
     */
    private boolean exit_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView; the flags let the popup turn the
        // screen on and appear over the lock screen while it rings.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.alarmpopup_view);

        btn_alarmstop = (Button) findViewById(R.id.btn_alarmstop);
        btn_alarmstop.setOnClickListener(this);

        btn_alarm_snooze = (Button) findViewById(R.id.btn_alarm_snooze);
        btn_alarm_snooze.setOnClickListener(this);

        alarm_label = (TextView) findViewById(R.id.alarm_label);
        clock1 = (TextView) findViewById(R.id.clock1);

        mTelMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new MyPhoneStateListener();
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid,
                                        boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning to the screen restarts the sound and vibration that
        // onPause stopped.
        alarmStart();
        super.onResume();
    }

    public void alarmStart() {
        AFunction.pause(this);
        int volum = FileFunction.GetIntPreference(this, "PREF_SETTING_VOLUMN");
        // -1: no volume saved in Settings, so the alarm volume stays as it is.
        if (volum != -1) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volum,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        // The skin number is chosen first, because set_skincolor reads Common.SKIN_COLOR to pick
        // the button and text colors.
        set_randskincolor();
        set_skincolor();

        Intent intent = getIntent();
        aSrl = intent.getIntExtra("ASRL", -1);
        db = intent.getIntExtra("DB", -1);

        if (aSrl == -1) {
            finish();
        }
        // Fills arAlarmList and tmpAlarmData, which everything below reads from.
        checkAlarm(aSrl);
        if (arAlarmList == null || arAlarmList.size() == 0) {
            // 알람이 없으면 스누즈 없이 종료
            exit_flag = true;
            finish();
            return;
        }
        // 소리/진동
        int VSRL = arAlarmList.get(0).vSrl;
        if (arAlarmList.get(0).aType == 0) {
            setSound(VSRL);
        } else if (arAlarmList.get(0).aType == 2) {
            setSound(VSRL);
            setVibrator();
        } else if (arAlarmList.get(0).aType == 1) {
            setVibrator();
        }

        alarm_label.setText(arAlarmList.get(0).aLabel);

        // For example, hour 7 and min 5 show as "07:05".
        String timeToString = String.format("%02d:%02d",
                arAlarmList.get(0).aHour, arAlarmList.get(0).aMin);
        Debug.ShowDebug(timeToString);
        clock1.setText(timeToString);
        // Calls are heard only while the alarm rings; onPause stops listening.
        mTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Reads the alarm from alarm_list when db is 0 and from alarm_play otherwise; when db is 1,
     * the snooze row is deleted right after it is read so it fires only once.
     */
    public void checkAlarm(int ASRL) {
        String sql = "";
        if (db == 0) {
            sql = "SELECT * FROM alarm_list WHERE asrl = " + ASRL;
        } else {
            sql = "SELECT * FROM alarm_play WHERE asrl = " + ASRL;
        }
        arAlarmList = Common.DB.selectAlarmList(sql);

        if (arAlarmList == null || arAlarmList.size() == 0) {
            finish();
        } else {
            tmpAlarmData = arAlarmList.get(0);
            if (db == 1) {
                String playQuery = String.format(
                        "delete from alarm_play where asrl=%d", arAlarmList.get(0).aSrl);
                Common.DB.query(playQuery);
            }
        }
    }

    /**
     * Stopping writes switch_on = 1 for this serial in alarm_list and removes any pending snooze
     * row, so no later snooze fires for it.
     */
    public void switchAlarmOff(int ASRL) {
        String strSQL = "UPDATE alarm_list SET switch_on = 1 WHERE asrl = "
                + ASRL + ";";
        Common.DB.query(strSQL);
        String deleteQuery = String.format(
                "delete from alarm_play where asrl=%d", ASRL);
        Common.DB.query(deleteQuery);
    }

    public void setVibrator() {
        mVibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // 진동을 일정한 패턴으로 반복하고 싶을때
        long[] pattern = new long[3];
        pattern[1] = 300;
        pattern[2] = 600;
        mVibe.vibrate(pattern, 0); // 0번 인덱스부터 반복한다.
    }

    public void setSound(int VSRL) {
        AFunction.play(this, VSRL + "", 1, true);
        AFunction.looping(this);
    }

    @Override
    protected void onPause() {
        // Leaving the screen always stops call listening, sound and vibration; a snooze is added
        // only if no button or call has already decided the outcome.
        super.onPause();
        mTelMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        AFunction.pause(this);
        if (mVibe != null) {
            mVibe.cancel();
        }
        if (!exit_flag) {
            Debug.ShowDebug("자동 스누즈");
            setSnooze();
        }
        checkService();
    }

    /**
     * Same PendingIntent as the boot receiver's, so this re-arms that repeating check rather than
     * adding another.
     */
    public void checkService() {
        // 서비스가 죽지 않도록 서비스 관련 클래스에 대한 체크.
        Intent intent = new Intent(this, AlarmService.class);
        intent.setAction("kr.cyberel.service_check");
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 30 * 1000,
                pintent); // 30초마다 서비스를 검출한다.
    }

    @Override
    public void onClick(View v) {
        // Both branches set exit_flag before finishing, so onPause does not add a second snooze,
        // or a snooze after a stop.
        switch (v.getId()) {
            case R.id.btn_alarm_snooze:
                exit_flag = true;
                setSnooze();
                finish();
                break;
            case R.id.btn_alarmstop:
                exit_flag = true;
                turnAlarmOff();
                break;
        }
    }

    /**
     * Mirrors the aType branches of alarmStart; mVibe is set only when vibration started, which is
     * why only types 1 and 2 cancel it.
     */
    public void turnAlarmOff() {
        if (tmpAlarmData.aType == 0) {
            AFunction.pause(this);
        } else if (tmpAlarmData.aType == 2) {
            AFunction.pause(this);
            mVibe.cancel();
        } else if (tmpAlarmData.aType == 1) {
            mVibe.cancel();
        }
        switchAlarmOff(tmpAlarmData.aSrl);
        finish();
    }

    /**
     * Snooze time is now plus snoozeTime minutes. For example, 10:55 with a snooze of 10 gives min
     * 65, which becomes 11:05; 23:50 with 15 gives 24:05, and the hour wraps to 00:05.
     */
    public void setSnooze() {
        int hour = CommonFunction.GetHourTime();
        int min = CommonFunction.GetMinTime();
        min += tmpAlarmData.snoozeTime;
        // Only one hour is carried, so the result assumes snoozeTime is under 60.
        if (min > 59) {
            hour += 1;
            min -= 60;
        }
        if (hour > 23) {
            hour = 0;
        }

        // The row keeps the original asrl with switch_on 0 and the current regdate, copying every
        // other field from tmpAlarmData so the snooze repeats the same sound, type and label.
        String alarmInsertQuery = String
                .format("insert into alarm_play"
                                + "(asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl,snoozetime,switch_on,regdate)"
                                + "values(%d,'%s',%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,datetime());",
                        tmpAlarmData.aSrl, escapeSqlLiteral(tmpAlarmData.aLabel), hour,
                        min, tmpAlarmData.dayMon, tmpAlarmData.dayThe,
                        tmpAlarmData.dayWed, tmpAlarmData.dayThu,
                        tmpAlarmData.dayFri, tmpAlarmData.daySat,
                        tmpAlarmData.daySun, tmpAlarmData.aType,
                        tmpAlarmData.vSrl, tmpAlarmData.snoozeTime, 0);

        Common.DB.query(alarmInsertQuery);
    }

    /**
     * Doubles single quotes so a label stays inside the quoted SQL literal; for example, Mom's is
     * written as Mom''s.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // A ringing or answered call snoozes the alarm and closes the screen; an idle state
            // changes nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 벨이 울리는 상태...
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    exit_flag = true;
                    setSnooze();
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }


    /**
     * Preference value 0 means a random skin for each alarm; any other value is used directly as
     * the skin number.
     */
    public void set_randskincolor() {
        int setting_skin_color = FileFunction.GetIntPreference(this, "PREF_SETTING_SKIN_COLOR");

        if (Integer.toString(setting_skin_color) == null) {
            FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 0);
            setting_skin_color = 0;
        }

        if (setting_skin_color == 0) {
            // rand is 0 to 4 and maps to skin numbers 1 to 5.
            int rand = (int)(Math.random()*5);
            if (rand == 0) Common.SKIN_COLOR = 1;
            else if(rand == 1) Common.SKIN_COLOR = 2;
            else if(rand == 2) Common.SKIN_COLOR = 3;
            else if(rand == 3) Common.SKIN_COLOR = 4;
            else if(rand == 4) Common.SKIN_COLOR = 5;
        } else {
            Common.SKIN_COLOR = setting_skin_color;
        }
    }
    private void set_skincolor() {
        int snooze_bt = R.drawable.btn_alarm_snooze_1;
        int color1 = R.color.bg1;

        // Values outside 1 to 5 keep the variant 1 defaults set above.
        switch (Common.SKIN_COLOR) {
            case 1:
                snooze_bt = R.drawable.btn_alarm_snooze_1;
                color1 = R.color.bg1;
                break;
            case 2:
                snooze_bt = R.drawable.btn_alarm_snooze_2;
                color1 = R.color.bg2;
                break;
            case 3:
                snooze_bt = R.drawable.btn_alarm_snooze_3;
                color1 = R.color.bg3;
                break;
            case 4:
                snooze_bt = R.drawable.btn_alarm_snooze_4;
                color1 = R.color.bg4;
                break;
            case 5:
                snooze_bt = R.drawable.btn_alarm_snooze_5;
                color1 = R.color.bg5;
                break;
        }
        findViewById(R.id.btn_alarm_snooze).setBackgroundResource(snooze_bt);
        ((TextView)findViewById(R.id.clock1)).setTextColor(getResources().getColor(color1));
        ((TextView)findViewById(R.id.alarm_label)).setTextColor(getResources().getColor(color1));
    }

    /**
     * The purchase and dialog callbacks do nothing on this screen.
     */
    @Override
    public void purchaseSuccess() {

    }

    @Override
    public void purchaseFail() {

    }

    @Override
    public void dialogConfirmClick(int id) {

    }

    @Override
    public void dialogCancelClick(int id) {
        
    }
}
