/*
 * Builds pipe-separated request strings for the voice alarm server, runs each request on a
 * background thread, and reports the outcome to a NetworkListener. It also holds static helpers
 * that send play, loop and pause intents to the alarm service, build local and server voice paths,
 * and check strings, email format and stored login preferences. Each request method fills the
 * shared builder, stores the text in parametar, sets httpConnId and then starts a thread on a copy
 * made by request(). On that copy, run() picks the endpoint and upload type from httpConnId and
 * parses the reply as XML or JSON. It then posts start, result, finish or error messages to its
 * own Handler, which calls the listener.
 */
package kr.cyberel.projectA.Common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import kr.cyberel.projectA.vlist.Voice;
import kr.cyberel.projetA.Interface.NetworkListener;

public class AFunction implements Runnable
{
	//Alarm service component for the play and pause actions.
	private static String pkgName = "kr.cyberel.voice";
	private static String className = "kr.cyberel.voice.AlarmService";
	/**
	 * A single explicit component shared by play, looping and pause, so their intents go to that
	 * one service class and are not matched by action alone.
	 */
	private static ComponentName componentService = new ComponentName(pkgName, className);
	
	/**
	 * Identifies which request is in flight; run() uses it to choose the endpoint, upload and
	 * parser, and every listener callback receives it so the caller can tell replies apart.
	 */
	private int httpConnId;
	/**
	 * Full request body produced by the last request method; multipart requests (ids 0 and 3) omit
	 * the "params=" prefix that the posted requests carry.
	 */
	private String parametar;
	
	/**
	 * Reused by every request method on the calling thread; it is cleared before each request, so
	 * its contents are only valid until the next call.
	 */
	private StringBuilder builder;
	private Parsing parse;
	private Gson gson;
	private File uploadFile;
	private Bitmap uploadBitmap;
	
	/**
	 * Result fields written only by run() on the copied request object, and read by its handler
	 * when the messages arrive.
	 */
	private InputStream resultIn;
	private String resultValue;
	private InputStreamReader httpResultReader;
	private kr.cyberel.projectA.Data.NetworkData xmlResultData;
	
	//Error Code
	private int errorCode;
	private String errorMsg;
	
	//Network listener.
	private NetworkListener networkListener;
	
	/**
	 * The builder, parser and Gson instance are created per object, so each copy made by request()
	 * parses with its own instances.
	 */
	public AFunction(NetworkListener listener)
	{
		networkListener = listener;
		builder = new StringBuilder();
		parse = new Parsing();
		gson = new Gson();
	}
	
	/** 
	 * Ask the alarm service to play a voice.
	 * @param playurl
	 * - the voice id to be played or the voice's file path.
	 * @param play_type
	 * - the type of the play source.
	 * @param groups_play
	 * - the flag sent to the service as the "where" value.
	 */
	public static void play(Context context, String playurl, int play_type, boolean groups_play)
	{
		// The action string and the three extras together tell the service what to play; play_type
		// and groups_play go through unchanged.
		Intent intent=new Intent("kr.cyberel.play");
		intent.setComponent(componentService);

		intent.putExtra("INTENT_KEY_SONG_SOURCE", playurl);
		intent.putExtra("INTENT_KEY_SONG_TYPE", play_type);
		intent.putExtra("INTENT_KEY_SONG_WHERE", groups_play);
		
		// startService delivers the intent to the service named in componentService; if the
		// service is already running, it gets the new intent.
		context.startService(intent);
	}
	
	/** 
	 * Ask the alarm service to loop the playback.
	 */
	public static void looping(Context context)
	{
		Intent intent=new Intent("kr.cyberel.looping");
		intent.setComponent(componentService);
		context.startService(intent);
	}
	
	/** 
	 * Pause the voice file on the media player.
	 */
	public static void pause(Context context)
	{
		Intent intent=new Intent("kr.cyberel.pause");
		intent.setComponent(componentService);
		context.startService(intent);
	}
	
	/** 
	 * Get the voice file on the local machine.
	 * @param - "aVoiceName_s" is the voice id used in the file name.
	 * @return - a local file path.
	 */
	public static String getVoiceFilePath(String aVoiceName_s)
	{
		// The folder is created on first use, so the returned path always points into an existing
		// directory, though the file itself may not exist yet.
		File file = new File(Environment.getExternalStorageDirectory(), "/VoiceOfAlarm");

	    if (!file.exists())
	    {
	    	file.mkdirs();
	    }

	    // For example, id "12" gives ".../VoiceOfAlarm/voice12.mp4" under external storage.
	    File voice_file = new File(file, "voice" + aVoiceName_s + ".mp4");
	    String voice_file_path = voice_file.getAbsolutePath();
	    
		return voice_file_path;
	}
	
	/** 
	 * Get the voice file on the server.
	 * @param - "aVoiceId_s" is a voice id in the server.
	 * @return - a voice download url on the server.
	 */
	public static String getVoiceUrlPath(String aVoiceId_s)
	{
		Debug.ShowDebug("" + aVoiceId_s);
		// The id is appended as given, without URL encoding.
		return "http://www.voice-alarm.example/valarm/get_voice.itte?params=" + aVoiceId_s;
	}
	
	/** 
	 * Get the voice file on the server for online streaming.
	 * @param - "aVoiceId_s" is a voice id in the server.
	 * @return - a voice stream url on the server.
	 */
	public static String getVoiceListenUrlPath(String aVoiceId_s)
	{
		Debug.ShowDebug("" + aVoiceId_s);
		return "http://www.voice-alarm.example/valarm/listen_voice.itte?params=" + aVoiceId_s;
	}
	
	/** 
	 * Check on the string.
	 * @param - a string.
	 * @return - "true" can detect the null and blank (empty) value of string.
	 */
	public static boolean isNullOrEmpty(String aSValue_s)
	{
		// Whitespace counts as content here: " " returns false, and only null or "" return true.
		boolean is_empty = false;
		
		if(aSValue_s == null)
		{
			is_empty = true;
		}
		else
		{
			if(aSValue_s.equals(""))
				is_empty = true;
		}
		
		return is_empty;
	}
	
	/** 
	 * Check on the email.
	 * @param - a email account.
	 * @return - "true",  is email format.
	 */
	public static boolean isEmailCheck(String aSEmailValue_s)
	{
		return Pattern.matches("^[0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)*@([0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)+)", aSEmailValue_s.trim());
	}
	
	/** 
	 * Check on the email is matched with myself.
	 * @param - a email account.
	 * @return - "true",  result of check on myself.
	 */
	public static boolean isSameMeEmail(Context context, String compareEmail)
	{
		boolean result = false;
		// The stored email is compared exactly, so case differences make the result false; an
		// empty stored value always gives false.
		String email = FileFunction.GetStringPreference(context,
				"PREF_KEY_USER_A_EMAIL");
		
		if(email.equals(""))
			result = false;
		else
		{
			if(email.equals(compareEmail))
				result = true;
		}
		
		return result;
	}
	
	
	/** 
	 * Check if it is a user login.
	 */
	public static boolean IsLogin(Context context)
	{
		boolean result_flag = false;
		// A stored flag of 0 is what counts as logged in here; any other value returns false.
		int login_flag = FileFunction.GetIntPreference(context, "PREF_KEY_LOGIN_FLAG");
		
		if(login_flag == 0)
			result_flag = true;
		
		return result_flag;
	}
	
	/**
	 * Create a new account.
	 * @param email - new account email
	 * @param facebookEmail - not necessary (if not join from facebook is null)
	 */
	public void newJoin(String email, String facebookEmail)
	{
		String checkingString = null;
		
		// delete clamps the end to the current length, so passing capacity() empties the builder
		// whatever its contents.
		if(builder != null)
			builder.delete(0, builder.capacity());

		checkingString = facebookEmail != null ? facebookEmail : "";
		
		builder.append("params");
		builder.append("=");
		builder.append("Q20");
		builder.append("|");
		builder.append(email);
		builder.append("|");
		builder.append(CommonFunction.GetDeviceModel());
		builder.append("|");
		builder.append(CommonFunction.GetSdkVersionName());
		builder.append("|");
		builder.append(checkingString);
		builder.append("|");
		
		parametar = null;
		parametar = builder.toString();
		
		// request() copies httpConnId and parametar, so both must be set before the thread is
		// built.
		httpConnId = 20;

		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	public void getUseJoin(Bitmap profile, int usn)
	{
		// The bitmap is kept in a field, because request() hands it to the copy that run()
		// uploads.
		uploadBitmap = null;
		uploadBitmap = profile;
		
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		// No "params=" prefix here: with id 0, run() sends this text alongside the bitmap as a
		// multipart request.
		builder.append("Q11");
		builder.append("|");
		builder.append(usn);
		
		parametar = null;
		parametar = builder.toString();
		
		// Id 0 is the only id for which run() takes the bitmap multipart path.
		httpConnId = 0;
		
		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of get voice shop list on server.
	 */
	public void getVoiceShopList(boolean isMostListened)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());

		builder.append("params");
		builder.append("=");

		if(isMostListened)
			builder.append("Q16");
		else
			builder.append("Q2");
		
		parametar = null;
		parametar = builder.toString();
		
		//The most listened list answers under its own id, apart from the latest one.
		httpConnId = isMostListened ? 21 : 1;
		
		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of add voice shop list on server.
	 */
	public void getVoiceShopListAdd(String aVoiceId_s, boolean isMostListened)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");

		if (isMostListened)
			builder.append("Q19");
		else
			builder.append("Q18");

		builder.append("|");
		builder.append(aVoiceId_s);
		
		parametar = null;
		parametar = builder.toString();
		
		// The id follows the same flag as the query code: Q19 pairs with 22 and Q18 with 15. The
		// voice id is the last item, so paging continues from it.
		httpConnId = isMostListened ? 22 : 15;
		
		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of voice count.
	 * @param - "aVoiceId" is an id in server.
	 */
	public void voiceCounting(String aVoiceId)
	{
		Debug.ShowDebug("보이스 카운팅");
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");
		builder.append("Q13");
		builder.append("|");
		builder.append(aVoiceId);
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 16;
		
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of the app version check on the server.
	 */
	public void getVersionCheck()
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");
		builder.append("Q998");
		builder.append("|");
		builder.append("voicealarm");
		builder.append("|");
		builder.append("G");
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 17;
		
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of get voice recommend show list on server.
	 */
	public void getVoiceRecommmandList(int aNUsn_n)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());

		builder.append("params");
		builder.append("=");
		builder.append("Q9");
		builder.append("|");
		// The usn integer is appended in decimal, e.g. 42 gives "params=Q9|42".
		builder.append(aNUsn_n);
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 7;
		
		Debug.ShowDebug(parametar);

		Thread thread = new Thread(request());
		thread.start();
	}

	/** 
	 * Start the thread of get payment voice on server.
	 */
	public void getPaymentVoice(int aNUsn_n, String aSVoiceId_s)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());

		builder.append("params");
		builder.append("=");
		builder.append("Q6");
		builder.append("|");
		builder.append(aNUsn_n);
		builder.append("|");
		builder.append(aSVoiceId_s);
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 9;
		
		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of email delete on server.
	 */
	public void getEmailDelete(int aNUsn_n, String aEmailUrl_s)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");
		builder.append("Q12");
		builder.append("|");
		builder.append(aNUsn_n);
		builder.append("|");
		builder.append(aEmailUrl_s);
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 10;
		
		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of send gcm id on server.
	 */
	public void saveGcm(int usn, String gcm)
	{
		// Unlike the other requests, this body is form-style key=value pairs joined by "&", e.g.
		// "usn=42&reg_id=abc". The id 5 set below sends it to the GCM registration endpoint and
		// parses the reply as JSON.
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("usn");
		builder.append("=");
		builder.append(usn);
		builder.append("&");
		builder.append("reg_id");
		builder.append("=");
		builder.append(gcm);
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 5;
		Debug.ShowDebug(parametar);
		
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of user login.
	 * @param - "aNUsn_n" is a register user's seq(int) in server.
	 */
	public void getUserLogin(int aNUsn_n, String aVoiceId_s, String aToEmail)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());

		builder.append("params");
		builder.append("=");
		builder.append("Q1");
		builder.append("|");
		builder.append(aNUsn_n);
		// The voice id and recipient email are appended only when both are non-null; if either is
		// missing, only "params=Q1|usn" goes out.
		if(aVoiceId_s != null && aToEmail != null)
		{
			builder.append("|");
			builder.append(aVoiceId_s);
			builder.append("|");
			builder.append(aToEmail);
		}
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 2;
		
		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of receive point value on server.
	 */
	public void userAddPoint(int aNUsn_n)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());

		builder.append("params");
		builder.append("=");
		builder.append("Q7");
		builder.append("|");
		builder.append(aNUsn_n);
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 8;
		
		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of send email for voice file.
	 * @param - "aVoiceId_s" is an id in server.
	 */
	public void sendVoiceShareEmail(int aNUsn_n, String aReceiverEmail_s, String aSenderEmail_s, 
									String aVoiceLabel_s, String aVoiceTime_s, String aVoiceId_s)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");
		builder.append("Q10");
		builder.append("|");
		builder.append(aNUsn_n);
		builder.append("|");
		// Field order on the wire: usn, sender, receiver, time, voice id.
		builder.append(aSenderEmail_s);
		builder.append("|");
		builder.append(aReceiverEmail_s);
		builder.append("|");
		builder.append(aVoiceTime_s);
		builder.append("|");
		builder.append(aVoiceId_s);
		
		parametar = null;
		parametar = builder.toString();
		
		httpConnId = 4;
		
		Debug.ShowDebug("sendVoiceShareEmail==========>" + parametar);
		
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of new upload for voice file.
	 * @param - "vObject" contain the information, and a data for upload to server. 
	 */
	public void shareVoice(String aVoiceRight_s, Voice vObject, int aNUsn_n, File upFile, String sendVsrl)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		// Stored for request() to copy; run() uploads this file under id 3 only if it exists and
		// is at least 1000 bytes long.
		uploadFile = null;
		uploadFile = upFile;
		
		// Like getUseJoin, there is no "params=" prefix, because this text is sent as the
		// parameter of a multipart upload.
		builder.append("Q5");
		builder.append("|");
		
		//The voice label is unicode value.
		builder.append(URLEncoder.encode(vObject.VLabel));
		
		builder.append("|");
		builder.append(vObject.VTime);
		builder.append("|");
		builder.append(vObject.VActor);
		builder.append("|");
		builder.append(aNUsn_n);
		builder.append("|");
		builder.append("300");
		builder.append("|");
		builder.append(aVoiceRight_s);

		// The last field is always present: the given vsrl, or "0" when it is null.
		if(sendVsrl != null)
		{
			builder.append("|");
			builder.append(sendVsrl);
		}
		else
		{
			builder.append("|");
			builder.append("0");
		}
		
		parametar = null;
		parametar = builder.toString();
		
		Debug.ShowDebug(parametar);
		
		// Id 3 routes run() to the file multipart upload instead of a plain post.
		httpConnId = 3;
		
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of delete of voice-id in the voice find list.
	 * @param - "aVoiceId_s" is an id in server.
	 */
	public void noShareVoice(int aNUsn_n, String aVoiceId_s)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");
		builder.append("Q14");
		builder.append("|");
		builder.append(aNUsn_n);
		builder.append("|");
		builder.append(aVoiceId_s);
		
		parametar = null;
		parametar = builder.toString();
		
		Debug.ShowDebug(parametar);		
		
		httpConnId = 11;
		
		Thread thread = new Thread(request());
		thread.start();
	}

	/** 
	 * Start the thread of make the voice file public.
	 */
	public void publicVoice(int usn, String vsrl)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");
		builder.append("Q15");
		builder.append("|");
		builder.append(usn);
		builder.append("|");
		builder.append(vsrl);
		
		parametar = null;
		parametar = builder.toString();
		
		Debug.ShowDebug(parametar);
		
		httpConnId = 12;
		
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Start the thread of approve recommended the voice file.
	 */
	public void recommVoiceConfirm(int usn, String vsrl)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());
		
		builder.append("params");
		builder.append("=");
		builder.append("Q17");
		builder.append("|");
		builder.append(usn);
		builder.append("|");
		builder.append(vsrl);
		
		parametar = null;
		parametar = builder.toString();
		
		Debug.ShowDebug(parametar);
		
		httpConnId = 13;
		
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Get the list of email who received for voice-id from server.
	 */
	public void getRecentEmailList(int aNUsn_n)
	{
		if(builder != null)
			builder.delete(0, builder.capacity());

		builder.append("params");
		builder.append("=");
		builder.append("Q3");
		builder.append("|");
		builder.append(aNUsn_n);
		
		parametar = null;
		parametar = builder.toString();
		httpConnId = 6;

		Debug.ShowDebug(parametar);
		Thread thread = new Thread(request());
		thread.start();
	}
	
	/** 
	 * Get the Popup notice data from server.
	 */
	public void getPopupNotice()
	{
		if(builder != null)
			builder.delete(0, builder.capacity());

		builder.append("params");
		builder.append("=");
		builder.append("Q900");
		
		parametar = null;
		parametar = builder.toString();
		
		Debug.ShowDebug("main popup notice--------->" + parametar);

		httpConnId = 14;

		Thread thread = new Thread(request());
		thread.start();
		
		// Clearing the builder right after start is harmless, because the thread runs on the copy,
		// which already holds the parameter string.
		if(builder != null)
		{
			builder.delete(0, builder.capacity());
		}
	}
	
	/** 
	 * A copy of this request for its thread, so a later request on this object can't change its
	 * id, parameters or results.
	 */
	private AFunction request()
	{
		// The copy is built on the calling thread, so its Handler is bound to that thread's Looper
		// and its callbacks come back there. Copying before start() keeps a second call on this
		// object from overwriting the first request's id, parameters, upload or results while the
		// first is still running.
		AFunction request = new AFunction(networkListener);
		request.httpConnId = httpConnId;
		request.parametar = parametar;
		request.uploadFile = uploadFile;
		request.uploadBitmap = uploadBitmap;
		return request;
	}
	
	@Override
	public void run()
	{
		// Message 0 runs the listener's NetworkStart on the handler's thread before any network
		// work starts.
		mHandler.sendMessage(Message.obtain(mHandler, 0));
		boolean is_exist = false;
		
		try
		{
			// A fixed half-second pause before the request; an interrupt is ignored and the
			// request goes ahead.
			Thread.sleep(500);
		}
		catch(Exception e)
		{
		}
		
		// Results are reset, so nothing from a previous run on this object is reused.
		resultIn = null;
		resultValue = null;
		
		try
		{
			// Id 3 needs an existing upload file of at least 1000 bytes; otherwise error message 2
			// goes out and no request is made.
			if(httpConnId == 3)
			{
				if(uploadFile != null && uploadFile.exists())
				{
					if(uploadFile.length() >= 1000)
					{
						is_exist = true;
					}
				}
				
				if(is_exist)
				{
					resultIn = NetFunction.MultiPartHttpRequest("http://www.voice-alarm.example/valarm/voicealarm.itte", uploadFile, parametar);
				}
				else
				{
					errorCode = ErrorCode.ERROR_PARSING_NO_COMPLETE_FILE;
					errorMsg = "파일이 존재하지 않거나 업로드에 맞지않는 파일입니다.";
					mHandler.sendMessage(Message.obtain(mHandler, 2));
					return;
				}
			}
			else if(httpConnId == 0)
			{
				// Id 0 needs a non-null bitmap with non-zero width and height before the multipart
				// upload is tried.
				if(uploadBitmap != null && uploadBitmap.getWidth() != 0 && uploadBitmap.getHeight() != 0)
					is_exist = true;
				
				if(is_exist)
				{
					resultIn = NetFunction.MultiPartHttpRequestBitmap("http://www.voice-alarm.example/valarm/voicealarm.itte", uploadBitmap, parametar);
				}
				else
				{
					errorCode = ErrorCode.ERROR_PARSING_NO_COMPLETE_FILE;
					errorMsg = "파일이 존재하지 않거나 업로드에 맞지않는 파일입니다.";
					mHandler.sendMessage(Message.obtain(mHandler, 2));
					return;
				}
			}
			else if(httpConnId == 5)
			{
				resultIn = NetFunction.NetPost("http://www.voice-alarm.example/valarm/gcms/gcm_reg_insert.itte", parametar);
			}
			else
			{
				// Every other id posts parametar to the shared endpoint, and the server tells
				// requests apart by the query code.
				resultIn = NetFunction.NetPost("http://www.voice-alarm.example/valarm/voicealarm.itte", parametar);
			}
			
			// The whole reply is read into a string first, so it can be logged and then parsed
			// from a fresh stream.
			resultValue = NetFunction.ConvertStreamToString(resultIn, "utf-8");
			
			Debug.ShowDebug(resultValue);
			
			// A new byte stream rebuilt from the string gives the parser data that can be read
			// from the start.
			resultIn = new ByteArrayInputStream(resultValue.getBytes("utf-8"));
			
			if(resultIn == null)
			{
				errorCode = ErrorCode.ERROR_PARSING_NETWORK_FAIL;
				errorMsg = "네트워크가 불안정하거나 사용가능한 네트워크가 없습니다.";
				mHandler.sendMessage(Message.obtain(mHandler, 2));
				
				return;
			}
			
			//The gcm registration answers in json, the others in xml.
			if(httpConnId == 5)
			{
				httpResultReader = null;
				httpResultReader = new InputStreamReader(resultIn);
				
				if(httpResultReader == null)
				{
					errorCode = ErrorCode.ERROR_PARSING_RESULT_DATA_NULL;
					errorMsg = "네트워크가 불안정하거나 사용가능한 네트워크가 없습니다.";
					mHandler.sendMessage(Message.obtain(mHandler, 2));
					
					return;
				}
				
				xmlResultData = null;
				
				try
				{
					// A JSON parse failure is only logged and leaves xmlResultData null, so the
					// null check below turns it into error message 2.
					xmlResultData = gson.fromJson(httpResultReader, kr.cyberel.projectA.Data.NetworkData.class);
				}
				catch(Exception err)
				{
					Debug.ShowDebug("json error--->" + err.toString());
				}
				
				if(xmlResultData == null)
				{
					errorCode = ErrorCode.ERROR_PARSING_RESULT_DATA_NULL;
					errorMsg = "네트워크가 불안정하거나 사용가능한 네트워크가 없습니다.";
					mHandler.sendMessage(Message.obtain(mHandler, 2));

					return;
				}
				
				// The result message (4) is sent before finish (1), and the handler processes them
				// in order, so the listener has the data before NetworkFinish runs.
				mHandler.sendMessage(Message.obtain(mHandler, 4));
				mHandler.sendMessage(Message.obtain(mHandler, 1));
			}
			else
			{
				xmlResultData = null;
				// All other ids go through Parsing, which reads the rebuilt stream; a null result
				// is reported as error message 2, like the JSON path.
				xmlResultData = parse.parseData(resultIn);					//Use a input stream data.

				if(xmlResultData == null)
				{
					errorCode = ErrorCode.ERROR_PARSING_RESULT_DATA_NULL;
					errorMsg = "네트워크가 불안정하거나 사용가능한 네트워크가 없습니다.";
					mHandler.sendMessage(Message.obtain(mHandler, 2));
					
					return;
				}
				
				mHandler.sendMessage(Message.obtain(mHandler, 4));
				mHandler.sendMessage(Message.obtain(mHandler, 1));
			}
		}
		catch(Exception e)
		{
			errorCode = ErrorCode.ERROR_PARSING_NETWORK_FAIL;
			errorMsg = "네트워크가 불안정하거나 사용가능한 네트워크가 없습니다.";
			mHandler.sendMessage(Message.obtain(mHandler, 2));
			
			return;
		}
	}
	
	//Message ids : 0 start, 1 finish, 2 error, 4 result data.
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 3 is never sent and unknown ids are ignored; errorCode and errorMsg are set
			// before message 2 is posted, so NetError sees those values.
			switch(msg.what)
			{
				case 0: networkListener.NetworkStart(httpConnId);
										break;
				case 1: networkListener.NetworkFinish(httpConnId);
									break;
				case 2: networkListener.NetError(errorMsg, errorCode, httpConnId);
									break;
				case 4: networkListener.NetSuccessXmlData(xmlResultData, httpConnId);
									break;
				default: break;
			}
		}
	};
}
