/*
 * Plain holder with public fields for result, message and success strings and lists of users,
 * shops, strings, versions, recommendations and received entries.
 */
package kr.cyberel.projectA.Data;

import java.util.ArrayList;

public class NetworkData {
	public String result;
	public String message;
	public String success;
	public ArrayList<User> user_list;
	public ArrayList<Shop> shop_list;
	public ArrayList<String> mNotiUrlList;
 	public ArrayList<Version> version_list;
 	public ArrayList<Recommend> recommend_list;
 	public ArrayList<Received> received_list;
}
