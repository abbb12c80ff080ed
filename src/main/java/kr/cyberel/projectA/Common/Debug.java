/*
 * Gates diagnostic output behind two public static flags. Log lines and the daily log file are
 * written only while IS_DEBUG_LOG is true, and toasts appear only while IS_TOAST_LOG is true. The
 * flags are mutable statics, so any code in the process can change them at run time.
 */
package kr.cyberel.projectA.Common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Debug {
	public static boolean IS_DEBUG_LOG = false;
	public static boolean IS_TOAST_LOG = true;
	
	public static String DEBUG_TAG = "A_LOG";


	public static void ShowDebug(String msg)
	{
		// All lines use DEBUG_TAG, so they can be filtered under one tag.
		if(IS_DEBUG_LOG)
		Log.d(DEBUG_TAG, msg);
	}
	


	public static void ShowToast(Context context, String msg)
	{
		if(IS_TOAST_LOG)
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * This overload takes a string resource id, which Toast resolves to text.
	 */
	public static void ShowToast(Context context, int msg)
	{
		if(IS_TOAST_LOG)
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void SaveLogFile(String function_name, String log_file_msg)
	{
		FileOutputStream fos = null;
		
		if(IS_DEBUG_LOG){
		try {
			StringBuffer buf = new StringBuffer();
			
			// The directory sits under the external storage root and is created with its parents
			// on first use. The mkdirs result is not checked; a later open failure is swallowed by
			// the catch below.
			File dir = new File(Environment.getExternalStorageDirectory(), "dal/log"); //log폴더경로 
			if(!dir.exists()){										//log폴더없으면 생성
				dir.mkdirs();
			}
			
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1 below. There is one file per calendar
			// day, so all of a day's entries go to the same file.
			final int month = calendar.get(Calendar.MONTH);
			final int day = calendar.get(Calendar.DATE);
			  
			// 12/2 일로그파일
			buf.delete(0, buf.capacity());
			// The leading slash is needed because the name is joined to the directory path by
			// string concatenation, not by the File(parent, child) constructor.
			buf.append("/_");
			buf.append(month+1);
			buf.append("월");
			buf.append(day);
			buf.append("일로그파일");
			buf.append(".txt");
			final String fileName = buf.toString();
			// An end index past the length is clamped, so this empties the buffer before the entry
			// text is built.
			buf.delete(0, buf.capacity());
			
			final File file = new File(dir.getAbsoluteFile()+ fileName); //실제 파일경로..이름
			// true opens the file in append mode, which keeps the day's earlier entries.
			fos = new FileOutputStream(file,true);				

			// h is a 12-hour field with no AM/PM marker. Each entry is written as
			// timestamp[function]message plus a newline.
			SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd h:mm:ss", Locale.KOREA);
            buf.append(s.format(System.currentTimeMillis()));
			
			buf.append("[");
			buf.append(function_name);
			buf.append("]");
			buf.append(log_file_msg);
			buf.append("\n");
			fos.write(buf.toString().getBytes());
			fos.flush();
		} catch (Exception e) {
			
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) {}
			}
		}
		}
	}
}
