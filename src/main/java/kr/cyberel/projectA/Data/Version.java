/*
 * Public-field pair of a verCheck string and an integer verno.
 */
package kr.cyberel.projectA.Data;

public class Version {
	public String verCheck;
	public int verno;
}
