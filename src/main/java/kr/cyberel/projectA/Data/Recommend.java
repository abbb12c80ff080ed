/*
 * Serializable public-field record of identifiers, duration, label, actor, price, count and date,
 * with isPlaying starting false.
 */
package kr.cyberel.projectA.Data;

import java.io.Serializable;

public class Recommend implements Serializable {
	public int usn;
	public String vsrl;
	public int duration;
	public String label;
	public String actor;
	public int price;
	public int down_cnt;
	public String reg_date;
	public boolean isPlaying = false;
}
