/*
 * Public-field record of identifiers, an email, a send type, a date and a check flag.
 */
package kr.cyberel.projectA.Data;

public class Received {
	public String rsrl;
	public String to_usn;
	public String to_email;
	public String from_usn;
	public String send_type;
	public String vsrl;
	public String reg_date;
	public boolean isCheck;
}
