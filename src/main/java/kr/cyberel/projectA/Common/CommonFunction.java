/*
 * Static helpers used across the app: they launch external views through ACTION_VIEW intents,
 * report build and device details, read the clock, query the account manager and the contacts and
 * media providers, and copy files. The methods share no state, and each one reads the system
 * service or provider it needs on every call. The file copy is split so that copyFile owns the
 * input stream and copyToFile owns the output stream. Each closes its own stream in a finally
 * block, and any IOException becomes a false result.
 */
package kr.cyberel.projectA.Common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.cyberel.projectA.Data.Received;

public class CommonFunction
{
	// WebKit를 사용하지 않고 외부 브라우저를 통해 화면구성을 하고자 할때 사용하는함수
	public static void DoExternalInternetConnectionIntent(Context context, String mCheckUrl) {

		// WEB페이지 열기	=> intent
		Uri mWebUri = Uri.parse(mCheckUrl);
		
		// Opens the URL in whatever app handles ACTION_VIEW for that URI, instead of showing it in
		// an in-app WebView.
		Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW, mWebUri);
		context.startActivity(mIntent);
	}

	public static String GetSdkVersionName()
	{
		// RELEASE is the user-visible release string, while GetSdkVersion returns the numeric API
		// level converted to a decimal string.
		String sdkVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
		return sdkVersion;
	
	}	
	
	public static String GetSdkVersion()
	{
		String sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
		return sdkVersion;
	}	
	
	public static String GetDeviceModel()
	{
	    String model = Build.MODEL;
	    // \p{Space} matches any whitespace character, so a model such as "Model X 1" becomes
	    // "ModelX1".
	    model = model.replaceAll("\\p{Space}","");	//모든 공백제거
	    return model;
	}	

	/**
	 * Returns the name of the first account whose type is "com.google", or null when there are no
	 * accounts or none of that type; the count guard only skips the loop and does not change the
	 * result.
	 */
	public static String getAccountEmail(Context context) {
		AccountManager am = AccountManager.get(context);
		String email = null;
		Account[] accts = am.getAccounts();
		int accountCount= accts.length;
		if(accountCount > 0){
			for(int i = 0 ; i < accountCount ; i++) {
				Account acct = accts[i];
				if(acct.type.equals("com.google")){
					email = acct.name;
					break;
				}
			}
		}
		 
		return email;
	}	

	public static String GetCurrentDate()
	{
		Date now = new Date();
		// Uses the default locale and time zone and yields a zero-padded year-month-day string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = formatter.format(now);
		return currentDate;
	}		
		
	public static int GetHourTime()
	{
		// The locale does not change the hour or minute fields; they come from the device's
		// default time zone, with HOUR_OF_DAY in 0..23.
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return hour;
	}	
	
	public static int GetMinTime()
	{
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		int min = cal.get(Calendar.MINUTE);
		return min;
	}	
	
	public static String GetDay()
	{
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		// DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7 whatever the locale, and each
		// number maps to a fixed key string; the null start value survives only for a number
		// outside 1..7.
		int tmp_date = cal.get(Calendar.DAY_OF_WEEK);
		String date = null;
		
		switch(tmp_date){
		case 1:	// 일요일
			date = "daysun";
			break;
		case 2:	// 월요일
			date = "daymon";
			break;
		case 3:	// 화요일
			date = "daythe";
			break;
		case 4:	// 수요일
			date = "daywed";
			break;
		case 5:	// 목요일
			date = "daythu";
			break;
		case 6:	// 금요일
			date = "dayfri";
			break;
		case 7:	// 토요일
			date = "daysat";
			break;
		}
		
		return date;
	}	
	public static int GetDayInt()
	{
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		int tmp_date = cal.get(Calendar.DAY_OF_WEEK);
		int date = -1;
		
		// Re-indexes the week to start on Monday: Calendar's Monday (2) becomes 0 and Sunday (1)
		// becomes 6, so the result equals (DAY_OF_WEEK + 5) % 7, and -1 stays only for a value
		// outside 1..7.
		switch(tmp_date){
		case 1:	// 일요일
			date = 6;
			break;
		case 2:	// 월요일
			date = 0;
			break;
		case 3:	// 화요일
			date = 1;
			break;
		case 4:	// 수요일
			date = 2;
			break;
		case 5:	// 목요일
			date = 3;
			break;
		case 6:	// 금요일
			date = 4;
			break;
		case 7:	// 토요일
			date = 5;
			break;
		}
		
		return date;
	}		
	
  public static int getVersionCode(Context context, String packageName) {
    int versionCode = -1;

    try {
      // Flags 0 asks for basic package info only; a package that is not installed throws
      // NameNotFoundException, which leaves -1 as the result.
      versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return versionCode;
  }

  public static void SetupApp(String packageName, Activity activity) {
    // The market scheme asks an installed store app to show the package's details page; if no app
    // handles it, startActivity throws ActivityNotFoundException.
    Uri marketUri = Uri.parse("market://details?id=" + packageName);
    Intent marketIntent =
        new Intent(Intent.ACTION_VIEW).setData(marketUri);
    activity.startActivity(marketIntent);
  }

  // 연락처의 이름, ID, lookup 키를 디버그 로그로 출력한다.
  public static ArrayList<Received> getMyGoogleEmailContact(Context context) {
    ArrayList<Received> result = new ArrayList<Received>();

    // With a null projection, selection and sort order, the query returns every column of every
    // contact in the provider's default order.
    Cursor cursor =
        context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,
            null, null);

    // A null cursor ends the method early. It returns null on this path and on the normal one, so
    // its only output is the debug lines, which Debug.ShowDebug prints only while IS_DEBUG_LOG is
    // true.
    if (cursor == null) {
      return null;
    }

    String[] columnNames = cursor.getColumnNames();

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        // Column indexes are looked up once before the loop; a do-while is used because
        // moveToFirst has already placed the cursor on the first row.
        int columnDisName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int columnContactId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int columnLookUp = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        do {
          Debug.ShowDebug(cursor.getString(columnDisName));
          Debug.ShowDebug(cursor.getString(columnContactId));
          Debug.ShowDebug(cursor.getString(columnLookUp));
        } while (cursor.moveToNext());
      }
    }

    if (cursor != null) {
      cursor.close();
    }
    return null;
  }
  
  public static File getImageFile(Context mContext, Uri uri) {

    File result = null;

    String[] imgColumn = {MediaStore.Images.Media.DATA};
    Cursor mCursor;

    // With no URI given, the query falls back to all images on external storage.
    if (uri == null) {
      uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
    // Sorting by date_modified descending puts the most recently modified image first, so only the
    // first row is read.
    mCursor = mContext.getContentResolver().query(uri, imgColumn, null, null, "date_modified desc");

    if (mCursor != null && mCursor.getCount() >= 1) {
      int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      mCursor.moveToFirst();
      // DATA holds the image's file system path. The cursor is closed before the File is built,
      // and an empty result or a null cursor leaves result null.
      String str = mCursor.getString(column_index);

      if (mCursor != null) {
        mCursor.close();
      }

      result = new File(str);
    } else if (mCursor != null) {
      mCursor.close();
    }


    return result;
  }

  public static Uri createSaveCropFile() {
    Uri uri;
    // The name is tmp_ followed by the current epoch milliseconds and .jpg. Only a URI in the
    // external storage root is built; no file is created.
    String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
    uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
    return uri;
  }

  public static boolean copyFile(File srFile, File dtFile) {
    try {
      // The inner finally closes the input stream whether copyToFile succeeds or not; an
      // IOException from opening or closing it becomes false.
      InputStream in = new FileInputStream(srFile);
      try {
        return copyToFile(in, dtFile);
      }
      finally {
        in.close();
      }
    } catch (IOException e) {
      return false;
    }
  }


  private static boolean copyToFile(InputStream inputStream, File destFile) {
    try {
      // FileOutputStream creates the destination or truncates an existing one.
      OutputStream out = new FileOutputStream(destFile);
      try {
        // Transfer bytes from in to out
        byte[] buf = new byte[4096];
        int len;
        // read returns -1 at end of stream, which ends the loop; each pass writes exactly the len
        // bytes read, so a short last chunk is not padded.
        while ((len = inputStream.read(buf)) >= 0) {
          out.write(buf, 0, len);
        }
      } finally {
        out.close();
      }
      // True is returned only after close succeeds, because close can itself throw an IOException.
      return true;
    } catch (IOException e) {
      return false;
    }
  }

}
