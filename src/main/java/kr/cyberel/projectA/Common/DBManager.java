/*
 * Creates the three tables at schema version 1 and turns cursor rows into Alarm and Voice objects.
 * Callers pass whole SQL strings to query, selectAlarmList and selectCountQuery. Every read opens
 * a cursor on the readable database and closes it before returning. New serials come from getSrl,
 * which reads the current maximum through selectCountQuery.
 */
package kr.cyberel.projectA.Common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import kr.cyberel.projectA.alist.Alarm;
import kr.cyberel.projectA.vlist.Voice;

/**
 * The local database: alarm_list holds the alarms, alarm_play the one-off and snoozed rings, and
 * voice_list the recorded and downloaded voices. Day and switch columns are 0 for on.
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "voicealarm.db";
	/**
	 * Both alarm tables use this list, so a change here alters both schemas. onCreate runs only
	 * when the database file is first made, so an edit reaches existing installs only if the
	 * version given to the constructor rises.
	 */
	private static final String ALARM_COLUMNS = "asrl INTEGER, alabel TEXT, hour INTEGER, min INTEGER, "
			+ "daymon INTEGER, daythe INTEGER, daywed INTEGER, daythu INTEGER, dayfri INTEGER, daysat INTEGER, "
			+ "daysun INTEGER, atype INTEGER, vsrl INTEGER, snoozetime INTEGER, switch_on INTEGER, regdate TEXT";

	public DBManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only alarm_list gets acal and a key. alarm_play has neither, so it can hold the same
		// asrl more than once.
		db.execSQL("CREATE TABLE alarm_list (" + ALARM_COLUMNS + ", acal INTEGER, PRIMARY KEY (asrl))");
		db.execSQL("CREATE TABLE alarm_play (" + ALARM_COLUMNS + ")");
		// Rows inserted without download_flag read back as 0. The other columns left out read back
		// as null.
		db.execSQL("CREATE TABLE voice_list (vsrl INTEGER PRIMARY KEY, vlabel TEXT, vtime TEXT, vactor TEXT, "
				+ "regdate TEXT, v_server_token TEXT, v_share_right TEXT, download_flag INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs a statement that returns no rows on the writable database, using the SQL exactly as
	 * given.
	 */
	public void query(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public ArrayList<Alarm> selectAlarmList(String sql) {
		ArrayList<Alarm> list = new ArrayList<Alarm>();
		// Columns are looked up by name, so the SQL must select every column read below, as SELECT
		// * does. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
		Cursor c = getReadableDatabase().rawQuery(sql, null);
		while (c.moveToNext()) {
			// acal is never read, so this mapping also fits rows from alarm_play.
			Alarm alarm = new Alarm();
			alarm.aSrl = c.getInt(c.getColumnIndexOrThrow("asrl"));
			alarm.aLabel = c.getString(c.getColumnIndexOrThrow("alabel"));
			alarm.aHour = c.getInt(c.getColumnIndexOrThrow("hour"));
			alarm.aMin = c.getInt(c.getColumnIndexOrThrow("min"));
			alarm.dayMon = c.getInt(c.getColumnIndexOrThrow("daymon"));
			alarm.dayThe = c.getInt(c.getColumnIndexOrThrow("daythe"));
			alarm.dayWed = c.getInt(c.getColumnIndexOrThrow("daywed"));
			alarm.dayThu = c.getInt(c.getColumnIndexOrThrow("daythu"));
			alarm.dayFri = c.getInt(c.getColumnIndexOrThrow("dayfri"));
			alarm.daySat = c.getInt(c.getColumnIndexOrThrow("daysat"));
			alarm.daySun = c.getInt(c.getColumnIndexOrThrow("daysun"));
			alarm.aType = c.getInt(c.getColumnIndexOrThrow("atype"));
			alarm.vSrl = c.getInt(c.getColumnIndexOrThrow("vsrl"));
			alarm.snoozeTime = c.getInt(c.getColumnIndexOrThrow("snoozetime"));
			alarm.aSwich = c.getInt(c.getColumnIndexOrThrow("switch_on"));
			alarm.regDate = c.getString(c.getColumnIndexOrThrow("regdate"));
			list.add(alarm);
		}
		c.close();
		return list;
	}

	public ArrayList<Voice> selectVoiceList() {
		ArrayList<Voice> list = new ArrayList<Voice>();
		// Ordered by vsrl, so the list runs from the smallest serial up. The first five columns go
		// to the constructor and the other three are set afterwards.
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM voice_list ORDER BY vsrl", null);
		while (c.moveToNext()) {
			Voice voice = new Voice(c.getInt(c.getColumnIndexOrThrow("vsrl")),
					c.getString(c.getColumnIndexOrThrow("vlabel")), c.getString(c.getColumnIndexOrThrow("vtime")),
					c.getString(c.getColumnIndexOrThrow("vactor")), c.getString(c.getColumnIndexOrThrow("regdate")));
			voice.vServerToken = c.getString(c.getColumnIndexOrThrow("v_server_token"));
			voice.vShareRight = c.getString(c.getColumnIndexOrThrow("v_share_right"));
			voice.downloadFlag = c.getInt(c.getColumnIndexOrThrow("download_flag"));
			list.add(voice);
		}
		c.close();
		return list;
	}

	/**
	 * The serial the next alarm ("ASRL") or voice ("VSRL") row gets: one past the largest. Nothing
	 * is reserved, so two calls in a row give the same number.
	 */
	public int getSrl(String kind) {
		// Any kind other than "ASRL" reads voice_list. On an empty table max() is NULL, which
		// comes back as 0, so the first serial is 1. With serials 2 and 7 present the result is 8.
		String sql = "ASRL".equals(kind) ? "SELECT max(asrl) FROM alarm_list" : "SELECT max(vsrl) FROM voice_list";
		return selectCountQuery(sql) + 1;
	}

	public String getVLabel(int vsrl) {
		String label = null;
		// The serial is bound as a parameter. With no matching row the label stays null.
		Cursor c = getReadableDatabase().rawQuery("SELECT vlabel FROM voice_list WHERE vsrl = ?",
				new String[] { String.valueOf(vsrl) });
		if (c.moveToFirst()) {
			label = c.getString(0);
		}
		c.close();
		return label;
	}

	/** The first column of the first row, 0 when there is none. */
	public int selectCountQuery(String sql) {
		int count = 0;
		// Only the first row's first column is read, as an int. The tests expect a NULL max() to
		// come back as 0 here, which is what makes getSrl start at 1.
		Cursor c = getReadableDatabase().rawQuery(sql, null);
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}
}
