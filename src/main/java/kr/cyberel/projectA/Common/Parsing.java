/*
 * Turns a UTF-8 XML response into a NetworkData object with a recursive-descent pull parser.
 * parseData walks the tags with nextTag and hands the same parser to a list method for each list
 * tag it knows. Each list method loops until its own closing list tag and passes every entry tag
 * to an item method, which fills one object until that entry's closing tag. Every method leaves
 * the parser on the end tag where it stopped, so the caller's next nextTag resumes right after it.
 * Each method catches its own exceptions, logs them and returns what it had filled so far.
 */
package kr.cyberel.projectA.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import kr.cyberel.projectA.Data.Received;
import kr.cyberel.projectA.Data.Recommend;
import kr.cyberel.projectA.Data.Shop;
import kr.cyberel.projectA.Data.User;
import kr.cyberel.projectA.Data.Version;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Parsing {

	/**
	 * Returns a NetworkData whose fields stay as the constructor left them for any list missing
	 * from the input. The loop ends only at a closing item tag. Input that ends without one makes
	 * nextTag throw at the document end; the catch logs this and the partly parsed result is still
	 * returned.
	 */
	public kr.cyberel.projectA.Data.NetworkData parseData(InputStream source) {
		
		kr.cyberel.projectA.Data.NetworkData resultData = new kr.cyberel.projectA.Data.NetworkData();

		try {
	    	// The bytes are decoded as UTF-8 whatever the XML declaration says, because the parser
	    	// is given a Reader rather than the raw stream.
	    	BufferedReader br = new BufferedReader(new InputStreamReader(source, "utf-8"));
	    	
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(br); 
						
			int eventType = -1;			
			String tagName;
			
			while (true) {

				// nextTag skips white-space text and throws on any other text, so each branch
				// below must leave the parser past an element's text before the loop comes back
				// here.
				eventType = xpp.nextTag();
				
				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();					

					if ("result".equals(tagName)) {

						// Only the result text is trimmed. nextText leaves the parser on
						// </result>.
						resultData.result = xpp.nextText().trim();
					}

					else if ("shop_list".equals(tagName)) {
						
						resultData.shop_list = getParsingShopList(xpp);
												
					} else if ("user_list".equals(tagName)) {
						
						resultData.user_list = getParsingUserList(xpp);

					}					
					else if ("received_list".equals(tagName)) {
						
						resultData.received_list = getParsingReceivedList(xpp);

					}					
					else if ("recommend_list".equals(tagName)) {
						
						resultData.recommend_list = getParsingRecommendList(xpp);

					}
					else if ("notice_list".equals(tagName)) {
						
						resultData.mNotiUrlList = getParsingNotiList(xpp);

					}
					else if ("version_list".equals(tagName)) {
						
						resultData.version_list = getParsingVersionList(xpp);
					}
					// The root's first child may follow it without white space in between.
					else if (!"item".equals(tagName)) {
						// Moving one event into an unknown element lets the next nextTag step over
						// its text instead of throwing. For <foo>abc</foo> this lands on the text,
						// and nextTag then returns </foo>, which matches nothing and is ignored.
						xpp.next();
					}
					

				} else if (eventType == XmlPullParser.END_TAG) {
					
					tagName = xpp.getName();
					
					// Closing tags of lists and unknown elements fall through here; only </item>
					// ends the parse.
					if ("item".equals(tagName)){
						
						break;}
				}

			}
		} catch (Exception err) {
			// Any failure, including one at the document end, still returns the partly filled
			// result below.
			Debug.ShowDebug("NetworkData parsing error" + err.toString());
		}

		return resultData;
	}

	/**
	 * Called with the parser on <version_list>. It collects one Version per <version> child and
	 * returns on </version_list>, so an empty list yields an empty ArrayList, not null.
	 */
	public ArrayList<Version> getParsingVersionList(XmlPullParser xpp) {

		ArrayList<Version> tmpVersionList = new ArrayList<Version>();
		
		try {
			
			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();					

					if ("version".equals(tagName)) {

						Version tmpVersion = getParsingVersion(xpp);
						tmpVersionList.add(tmpVersion);
					}

					else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("version_list".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("received_list parsing error" + err.toString());
		}

		return tmpVersionList;
	}
	
	/**
	 * Called with the parser on <version>. It reads verno as an int and is_checking as raw text,
	 * steps over any other child and stops on </version>.
	 */
	public Version getParsingVersion(XmlPullParser xpp) {

		Version tmpVersion = new Version();

		try {

			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();

					if ("verno".equals(tagName)) {

						// parseInt does not trim, so a value such as " 3" or an empty tag throws.
						// That ends this version early and leaves its later fields unset.
						tmpVersion.verno = Integer.parseInt(xpp.nextText());
					}

					else if ("is_checking".equals(tagName)) {

						tmpVersion.verCheck = xpp.nextText();
					}
					
					else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("version".equals(tagName)){
						break;
					}
				}
			}
		} catch (Exception err) {
			Debug.ShowDebug("received parsing error" + err.toString());
		}

		return tmpVersion;
	}
	
	/**
	 * Same loop as the version list: each <shop> goes to getParsingShop. Every other tag,
	 * including the closing tags of finished shops, is passed over until </shop_list>.
	 */
	public ArrayList<Shop> getParsingShopList(XmlPullParser xpp){
		
		ArrayList<Shop> shopList = new ArrayList<Shop>();
		
		try {
			
			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();					

					if ("shop".equals(tagName)) {

						Shop tmpShop = getParsingShop(xpp);
						shopList.add(tmpShop);
					}

					else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("shop_list".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("shopList parsing error" + err.toString());
		}

		return shopList;
	}
	
	/**
	 * Fills one Shop from the child tags of <shop> in any order. A repeated tag overwrites the
	 * earlier value, and unknown tags are stepped over.
	 */
	public Shop getParsingShop(XmlPullParser xpp){
		
		Shop shop = new Shop();

		try {

			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();

					if ("vsrl".equals(tagName)) {

						shop.vsrl = xpp.nextText();
					}

					else if ("label".equals(tagName)) {

						// The label is URL-decoded with the platform default charset, so
						// "Good%20Day+1" becomes "Good Day 1".
						shop.label = URLDecoder.decode(xpp.nextText());
					} else if ("duration".equals(tagName)) {

						// If this parse throws, the parser already sits on </duration>. The Shop
						// comes back with the fields read so far, and the list loop then steps
						// over the shop's remaining children and its </shop> as unknown tags.
						shop.duration = Integer.parseInt(xpp.nextText());
					} else if ("actor".equals(tagName)) {

						shop.actor = xpp.nextText();
					}

					else if ("usn".equals(tagName)) {

						shop.usn = Integer.parseInt(xpp.nextText());
					}

					else if ("price".equals(tagName)) {

						shop.price = Integer.parseInt(xpp.nextText());
					}

					else if ("down_cnt".equals(tagName)) {

						shop.down_cnt = Integer.parseInt(xpp.nextText());
					}

					else if ("reg_date".equals(tagName)) {

						shop.reg_date = xpp.nextText();
					} else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("shop".equals(tagName)){
						break;
					}
				}
			}
		} catch (Exception err) {
			Debug.ShowDebug("song parsing error" + err.toString());
		}

		return shop;
	}
	
	/**
	 * Collects users until </user_list>, with each <user> read by getParsingUser.
	 */
	public ArrayList<User> getParsingUserList(XmlPullParser xpp){
		
		ArrayList<User> userList = new ArrayList<User>();
		
		try {
			
			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();					

					if ("user".equals(tagName)) {

						User tmpUser = getParsingUser(xpp);
						userList.add(tmpUser);
					}

					else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("user_list".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("userList parsing error" + err.toString());
		}

		return userList;
	}

	
	/**
	 * Returns the text of each <url> child in document order, neither trimmed nor decoded.
	 */
	public ArrayList<String> getParsingNotiList(XmlPullParser xpp) {

		ArrayList<String> noticeUrlList = new ArrayList<String>();
		
		try {
			
			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();					

					if ("url".equals(tagName)) {

						String tmpStr = xpp.nextText();
						noticeUrlList.add(tmpStr);
					}

					else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("notice_list".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("recommend_list parsing error" + err.toString());
		}

		return noticeUrlList;
	}

	/**
	 * Mirrors the shop list for <recommend> entries, each read by getParsingRecomm, until
	 * </recommend_list>.
	 */
	public ArrayList<Recommend> getParsingRecommendList(XmlPullParser xpp) {

		ArrayList<Recommend> recommList = new ArrayList<Recommend>();
		
		try {
			
			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();					

					if ("recommend".equals(tagName)) {

						Recommend tmpRecomm = getParsingRecomm(xpp);
						recommList.add(tmpRecomm);
					}

					else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("recommend_list".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("recommend_list parsing error" + err.toString());
		}

		return recommList;
	}
	
	/**
	 * Mirrors the shop list for <received> entries and closes on </received_list>.
	 */
	public ArrayList<Received> getParsingReceivedList(XmlPullParser xpp) {

		ArrayList<Received> receivedList = new ArrayList<Received>();
		
		try {
			
			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();					

					if ("received".equals(tagName)) {

						Received tmpReceived = getParsingReceived(xpp);
						receivedList.add(tmpReceived);
					}

					else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("received_list".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("received_list parsing error" + err.toString());
		}

		return receivedList;
	}
	
	/**
	 * Reads usn, point and rsrl as ints and email and reg_date as text. A non-numeric number field
	 * ends the user early, the same way as in getParsingShop.
	 */
	public User getParsingUser(XmlPullParser xpp){
		
		User user = new User();

		try {

			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();

					if ("usn".equals(tagName)) {

						user.usn = Integer.parseInt(xpp.nextText());
					}

					else if ("email".equals(tagName)) {

						user.email = xpp.nextText();
					} else if ("point".equals(tagName)) {

						user.point = Integer.parseInt(xpp.nextText());
					} else if ("reg_date".equals(tagName)) {

						user.reg_date = xpp.nextText();
					}

					else if ("rsrl".equals(tagName)) {

						user.rsrl = Integer.parseInt(xpp.nextText());
					} else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("user".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("user parsing error" + err.toString());
		}

		return user;
	}

	/**
	 * Unlike User, every Received field, including rsrl and both usn fields, is kept as the raw
	 * string, so no field here can fail to parse.
	 */
	public Received getParsingReceived(XmlPullParser xpp){
		
		Received received = new Received();

		try {

			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();

					if ("rsrl".equals(tagName)) {

						received.rsrl = xpp.nextText();
					}

					else if ("from_usn".equals(tagName)) {

						received.from_usn = xpp.nextText();
					} else if ("to_usn".equals(tagName)) {

						received.to_usn = xpp.nextText();
					} else if ("to_email".equals(tagName)) {

						received.to_email = xpp.nextText();
					} else if ("vsrl".equals(tagName)) {

						received.vsrl = xpp.nextText();
					}

					else if ("send_type".equals(tagName)) {

						received.send_type = xpp.nextText();
					}

					else if ("reg_date".equals(tagName)) {

						received.reg_date = xpp.nextText();
					} else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("received".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("received parsing error" + err.toString());
		}

		return received;
	}

	/**
	 * Same tags and conversions as getParsingShop, including the URL-decoded label, but fills a
	 * Recommend.
	 */
	public Recommend getParsingRecomm(XmlPullParser xpp){
		
		Recommend recomm = new Recommend();

		try {

			while (true) {

				int eventType = xpp.nextTag();
				String tagName = null;

				if (eventType == XmlPullParser.START_TAG) {

					tagName = xpp.getName();

					if ("vsrl".equals(tagName)) {

						recomm.vsrl = xpp.nextText();
					}

					else if ("label".equals(tagName)) {

						recomm.label = URLDecoder.decode(xpp.nextText());
					} else if ("duration".equals(tagName)) {

						recomm.duration = Integer.parseInt(xpp.nextText());
					} else if ("actor".equals(tagName)) {

						recomm.actor = xpp.nextText();
					}

					else if ("usn".equals(tagName)) {

						recomm.usn = Integer.parseInt(xpp.nextText());
					}

					else if ("price".equals(tagName)) {

						recomm.price = Integer.parseInt(xpp.nextText());
					}

					else if ("down_cnt".equals(tagName)) {

						recomm.down_cnt = Integer.parseInt(xpp.nextText());
					}

					else if ("reg_date".equals(tagName)) {

						recomm.reg_date = xpp.nextText();
					} else {
						xpp.next();
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					tagName = xpp.getName();
					if ("recommend".equals(tagName)){
						break;
					}
				}

			}
		} catch (Exception err) {
			Debug.ShowDebug("received parsing error" + err.toString());
		}

		return recomm;
	}

}
