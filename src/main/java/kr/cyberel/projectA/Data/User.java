/*
 * Public-field record; usn and point start at -1, email and reg_date null, rsrl 0.
 */
package kr.cyberel.projectA.Data;

public class User {
	public int usn = -1;
	public String email = null;
	public int point = -1;
	public String reg_date = null;
	public int rsrl = 0;
}
