/*
 * Plain data record for one alarm; the list adapter reads its hour, minute and focus flag
 * directly.
 */
package kr.cyberel.projectA.alist;

public class Alarm {

	public int aSrl;
	public int aType;
	public int snoozeTime;

	public int aHour;
	public int aMin;
	public String aLabel;

	public String regDate;

	public int dayMon;
	public int dayThe;
	public int dayWed;
	public int dayThu;
	public int dayFri;
	public int daySat;
	public int daySun;
	public int aSwich;

	public int vSrl;

	public boolean isFocused;

}
