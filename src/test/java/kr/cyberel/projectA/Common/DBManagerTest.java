/*
 * Checks DBManager against a real SQLite database on a Robolectric application. The tests cover
 * serial numbering and whether every column written by SQL reaches the Alarm and Voice fields.
 * Each test opens a new helper and starts with empty tables, which the first serial assertions
 * depend on.
 */
package kr.cyberel.projectA.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import kr.cyberel.projectA.alist.Alarm;
import kr.cyberel.projectA.vlist.Voice;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	private DBManager db;

	@Before
	public void open() {
		db = new DBManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void getSrlGivesTheNextSerialWithoutTakingIt() {
		// Empty tables give 1 for both kinds.
		assertEquals(1, db.getSrl("ASRL"));
		assertEquals(1, db.getSrl("VSRL"));
		db.query("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) VALUES (7,'a','3','me',datetime())");
		assertEquals(8, db.getSrl("VSRL"));
		assertEquals(8, db.getSrl("VSRL"));
		db.query("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) VALUES (2,'b','3','me',datetime())");
		// A lower serial inserted later leaves the maximum at 7, so the next serial stays 8 even
		// though there are now two rows.
		assertEquals(8, db.getSrl("VSRL"));
		// The voice inserts don't change the alarm serial, because each kind reads its own table.
		assertEquals(1, db.getSrl("ASRL"));
	}

	@Test
	public void selectAlarmListCarriesEveryColumn() {
		// The day values mix on and off, so mapping a day column to the wrong field would fail the
		// day assertion.
		db.query("insert into alarm_list(asrl,alabel,hour,min,daymon,daythe,daywed,daythu,dayfri,daysat,daysun,atype,vsrl,"
				+ "snoozetime,switch_on,regdate,acal)values(3,'Wake',7,45,0,1,0,1,0,1,1,2,9,10,1,'2026-12-16',0)");
		ArrayList<Alarm> list = db.selectAlarmList("SELECT * FROM alarm_list");
		assertEquals(1, list.size());
		Alarm a = list.get(0);
		assertEquals(3, a.aSrl);
		assertEquals("Wake", a.aLabel);
		assertEquals(7, a.aHour);
		assertEquals(45, a.aMin);
		int[] days = { a.dayMon, a.dayThe, a.dayWed, a.dayThu, a.dayFri, a.daySat, a.daySun };
		assertEquals("[0, 1, 0, 1, 0, 1, 1]", java.util.Arrays.toString(days));
		assertEquals(2, a.aType);
		assertEquals(9, a.vSrl);
		assertEquals(10, a.snoozeTime);
		assertEquals(1, a.aSwich);
		assertEquals("2026-12-16", a.regDate);
		// selectCountQuery reads the first column whatever its alias.
		assertEquals(1, db.selectCountQuery("SELECT count(*) cnt FROM alarm_list where vsrl = 9"));
	}

	@Test
	public void selectVoiceListCarriesShareRightTokenAndDownloadFlag() {
		db.query("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) VALUES (1,'Mine','4','me',datetime())");
		db.query("INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) VALUES (2,'Shop','6','you',datetime())");
		// Only the second row gets the extra columns, so the first one shows their defaults: a
		// null token and download flag 0.
		db.query("update voice_list set v_server_token='55',v_share_right='public',download_flag=1 where vsrl=2");
		ArrayList<Voice> list = db.selectVoiceList();
		assertEquals(2, list.size());
		// ORDER BY vsrl in selectVoiceList puts serial 1 first.
		Voice mine = list.get(0);
		assertEquals("Mine", mine.VLabel);
		assertNull(mine.vServerToken);
		assertEquals(0, mine.downloadFlag);
		Voice shop = list.get(1);
		assertEquals(2, shop.VSrl);
		assertEquals("6", shop.VTime);
		assertEquals("you", shop.VActor);
		assertEquals("55", shop.vServerToken);
		assertEquals("public", shop.vShareRight);
		assertEquals(1, shop.downloadFlag);
		assertEquals("Shop", db.getVLabel(2));
	}
}
