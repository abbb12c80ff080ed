/*
 * Plain holder for a result string plus lists of Shop and User records.
 */
package kr.cyberel.projectA.Common;

import java.util.ArrayList;

import kr.cyberel.projectA.Data.Shop;
import kr.cyberel.projectA.Data.User;

/**
 * 매장리스트
 * 
 * 
 */
public class NetworkData 
{
	public String result;
	public ArrayList<Shop>			shop_list;
	public ArrayList<User>			user_list;
}
