/*
 * Static helpers for HTTP work: plain GET and POST calls, two multipart uploads, a redirect probe,
 * a connectivity check and two ways to fetch a Bitmap. The GET, POST and multipart helpers open a
 * HttpURLConnection, write any body, and hand back the response InputStream only for status 200.
 * Any other status or any exception gives null, so callers must test for null, then read and close
 * the stream, for example through ConvertStreamToString. The only shared state is the public
 * timeout and the multipart framing constants; the multipart methods use their own 15-second
 * timeouts instead of TIME_OUT_MS.
 */
package kr.cyberel.projectA.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
* 네트워크 함수 모음
*/
public class NetFunction {
	
	/**
	 * Read and connect timeout in milliseconds for NetGet and NetPost; it is static and not final,
	 * so changing it affects every later call.
	 */
	public static int TIME_OUT_MS = 10000; 
	/**
	 * Sent in the multipart Content-Type header and written between the body's parts, so the
	 * server can split them.
	 */
	public static final String MULTIPART_BOUNDARY = "etteBoundary";
    /**
     * Each part opens with "--" + boundary + CRLF, and the body ends with "--" + boundary + "--" +
     * CRLF.
     */
    public static final String MULTIPART_TwoHyphens = "--";
	/**
	 * CRLF separates part headers, the empty line before the data, and the data from the next
	 * delimiter.
	 */
	public static final String MULTIPART_LineEnd = "\r\n";
	
	
	/**
	 * GET 통신 함수
	 * @param txtUrl 통신 주소
	 * @return InputStream
	 */
	public static InputStream NetGet(String txtUrl)
	{
		// A malformed URL, a non-200 status or an I/O error is logged and turned into null. The
		// connection stays open for the caller, who must read and close the returned stream.
		try
		{
			URL mUrl = null;
			try
			{
				mUrl = new URL(txtUrl);
			}
			catch(Exception e)
			{
				Debug.ShowDebug("network error"+e);
				return null;
			}
			
			HttpURLConnection mConn = (HttpURLConnection)mUrl.openConnection();                
			mConn.setDoInput(true);
			mConn.setDoOutput(false);
			mConn.setUseCaches(false); 
			mConn.setRequestMethod("GET");
			
			mConn.setReadTimeout(TIME_OUT_MS);
			mConn.setConnectTimeout(TIME_OUT_MS);
			
			// getResponseCode sends the request; a timeout here throws and lands in the outer
			// catch.
			int mResultCode = mConn.getResponseCode();
			if(mResultCode == 200)
			{
				// 읽기모드 지정 
				InputStream resultInputStream = mConn.getInputStream();				
				return resultInputStream;
			}
			else
			{
				Debug.ShowDebug("network code error");
				return null;
			}
		}
		catch(Exception e)
		{
			Debug.ShowDebug("network error"+e);
			return null;
		}
	}
	

	
	/**
	 * POST 통신 함수
	 * @param txtUrl
	 * @param mContent
	 * @return
	 */
	public static InputStream NetPost(String txtUrl,String mContent)
	{
		// Stays null unless the server answers 200, so a rejected or failed post returns null
		// without any logging.
		InputStream resultInputStream = null;
		DataOutputStream outStream = null;
		try
		{

			URL mUrl= new URL(txtUrl);
			HttpURLConnection mConn = (HttpURLConnection)mUrl.openConnection();                
			mConn.setDoInput(true);
			mConn.setDoOutput(true);
			mConn.setUseCaches(false);
			mConn.setReadTimeout(TIME_OUT_MS);
			mConn.setConnectTimeout(TIME_OUT_MS);
			mConn.setRequestMethod("POST");
			
			outStream = new DataOutputStream(mConn.getOutputStream());
			// The body is sent as raw UTF-8 bytes and no Content-Type is set here, so mContent
			// must already be in the format the server expects.
			byte[] sendData = mContent.getBytes("UTF-8");
			outStream.write(sendData);
			outStream.flush();
			// The body has to be fully written before getResponseCode, which sends the request and
			// reads the status line.
			outStream.close();
			
			int mResultCode = mConn.getResponseCode();
			if(mResultCode == 200)
			{
				// 읽기모드 지정 
				resultInputStream = mConn.getInputStream();				
			}

		}
		catch(Exception e)
		{
			try
			{
				if(outStream !=null)
				{
					outStream.close();
				}
			}
			catch(Exception ae)
			{
				
			}
		}
		finally
		{
			// Runs on both the success and failure paths so the output stream is closed;
			// exceptions from close are ignored.
			try
			{
				if(outStream !=null)
				{
					outStream.close();
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		return resultInputStream;
	}
	
	/**
	 * InputStream 을 문자열로 변환한다.
	 * @param is
	 * @return
	 */
	public static String ConvertStreamToString(InputStream is,String characterSet)
	{
		BufferedReader br = null;
		InputStreamReader ir = null;
		String mResult = null;
		// Reads line by line and ends every line with \n, so "a\r\nb" becomes "a\nb\n". An
		// unsupported characterSet or a read error leaves the result null; the reader is closed in
		// either case.
		try
		{
		    ir = new InputStreamReader(is , characterSet); 
		    br = new BufferedReader(ir);
		    StringBuilder sb = new StringBuilder();

		    String line;
		    while ((line = br.readLine()) != null) {
		      sb.append(line + "\n");
		    }
		    mResult = sb.toString();
		} 
		catch (Exception e) 
		{

		} 
		finally 
		{
		    try
		    {
		    	if(br != null)
		    	{
		    		br.close();
		    	}
		    	if(ir != null)
		    	{
		    		ir.close();
		    	}
		    }
		    catch(Exception e)
		    {
		    	
		    }
		}
		return mResult;
	}
	
	
	/**
	 * 입력받은 URL의 주소를 읽어서 다시 redirect 되는 주소를 아니면
	 * null 을 반환한다.
	 * @param Url 입력주소
	 * @return
	 */
	public static String getCheckRedirectUrl(String Url)
	{
		
		HttpURLConnection urlConn = null;
		
		String redirectUrl = null; 
		try
		{
			URL url = new URL(Url);						
			urlConn  = (HttpURLConnection) url.openConnection();
			// Without this the connection would follow the redirect itself and the 3xx status
			// would never be seen.
			urlConn.setInstanceFollowRedirects(false);

			// The test below accepts 300, 301, 302, 303, 305 and 307, leaving out 304 and 306; any
			// other code, or an exception, returns null.
			int code = urlConn.getResponseCode();	 
		 
			// 301,302 번.. 307 번까지 redirect 임.
			if( code >= 300 && code <= 307 && code != 306 && code != 304 )
			{
				// 현재 url
				URL afterRedirectUrl = urlConn.getURL(); 
				 
				// redirect 된 url 
				String protocol = afterRedirectUrl.getProtocol(); 
				// The Location header is returned as sent, without being resolved against the
				// request URL, and is null if the server sent none.
				String loc = urlConn.getHeaderField("Location"); 
				redirectUrl = loc; 
			}
		}
		catch(Exception e)
		{
			redirectUrl = null;
		}
		finally
		{
			
		}
		return redirectUrl;	  
	}
	
	
	
	/**
	* 네트웍의 연결 상태를 확인한다.
	* @param context 
	* @return
	*/
	public static boolean CheckNetwork(Context mContext) {



	   // True only when an active network exists and its type is Wi-Fi, mobile or WiMAX; no active
	   // network or any other type gives false. It does not check that a server can be reached.
	   ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);  
	   boolean isNetworkConn=false;
 
	   NetworkInfo mInfo;
		if ((mInfo=manager.getActiveNetworkInfo())!=null)
		{
		      switch (manager.getActiveNetworkInfo().getType())
		      {
		      	case ConnectivityManager.TYPE_WIFI:       	    
		      		isNetworkConn=true;
		      		break;
		        case ConnectivityManager.TYPE_MOBILE:      		
		        	isNetworkConn=true;
		        	break;
		        case ConnectivityManager.TYPE_WIMAX: 
		        	isNetworkConn=true;
		        	break;
		        default:
	        	break;
         }
	}
	        	                  

	     return isNetworkConn;
	}
	
	
	
	/**
	 * multipart 로 파일등을 함께 업로드 하는 루틴
	 * @param Url
	 * @param uploadFile
	 * @param Params
	 * @return
	 */
	public static InputStream MultiPartHttpRequest(String Url , File uploadFile , String Params)
	{

	    // Sends a two-part multipart/form-data POST: a text field "params" holding Params in
	    // UTF-8, then the file as field "voice" with a fixed filename and audio/mp4 type. Returns
	    // the 200 response stream, otherwise null, and swallows exceptions without logging.
	    InputStream mResultIn = null;		
		
		HttpURLConnection urlConn = null;
		DataOutputStream dos = null;
		
		// Cap on each read chunk from the file: 1 MB.
		int maxBufferSize = 1*1024*1024; 
		
		try
		{
			URL url = new URL(Url);
			urlConn = (HttpURLConnection) url.openConnection();
			
	        // Allow Inputs & Outputs
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
	        
			// Enable POST method
			urlConn.setRequestMethod("POST");
			
	        urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);
	        
			urlConn.setReadTimeout(15000);
			/* milliseconds */
			urlConn.setConnectTimeout(15000);
			/* milliseconds */
			
			dos = new DataOutputStream(urlConn.getOutputStream());
	        
	        
	        
			// Each part is written as the delimiter line, its header lines, an empty line, the
			// data, then CRLF.
			dos.writeBytes(MULTIPART_TwoHyphens + MULTIPART_BOUNDARY + MULTIPART_LineEnd);
			dos.writeBytes("Content-Disposition: form-data;name=\"params\"" + MULTIPART_LineEnd);
			dos.writeBytes(MULTIPART_LineEnd);
			dos.write(Params.getBytes("utf-8"));
			dos.writeBytes(MULTIPART_LineEnd);
			
			dos.writeBytes(MULTIPART_TwoHyphens + MULTIPART_BOUNDARY + MULTIPART_LineEnd);
			dos.writeBytes("Content-Disposition: form-data;name=\"voice\";filename=\"uploadedfile.mp4\"" + MULTIPART_LineEnd);
			dos.writeBytes("Content-Type: audio/mp4"  + MULTIPART_LineEnd);
			dos.writeBytes(MULTIPART_LineEnd);
			
			FileInputStream fInputStream = new FileInputStream(uploadFile);
			// Chunk size comes from available(), capped at 1 MB: a 2.5 MB file is read as 1 MB, 1
			// MB, then 0.5 MB, and once nothing remains a zero-length read returns 0 and ends the
			// loop. An empty file writes no data.
			int bytesAvailable = fInputStream.available();
			int bufferSize     = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer      = new byte[bufferSize];
			int bytesRead      = fInputStream.read(buffer, 0, bufferSize);
			
			while (bytesRead > 0) 
			{
				dos.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fInputStream.available(), maxBufferSize);
				bytesRead = fInputStream.read(buffer, 0, bufferSize);
			}
			
			dos.writeBytes(MULTIPART_LineEnd);
			// The closing delimiter with trailing hyphens tells the server that no more parts
			// follow.
			dos.writeBytes(MULTIPART_TwoHyphens + MULTIPART_BOUNDARY + MULTIPART_TwoHyphens + MULTIPART_LineEnd);
			
			fInputStream.close();
			dos.flush();
			dos.close(); 
			
			
			
			int mResultCode = urlConn.getResponseCode();
			if(mResultCode == 200)
			{
				mResultIn = urlConn.getInputStream();				
			}

			
       
		}
		catch(Exception e)
		{
		
		}
		finally
		{
			
		}

		return mResultIn;
	}
	
	
	/**
	 * multipart 로 byte 스트림 등을 함께 업로드 하는 루틴
	 * @param Url
	 * @param uploadBm
	 * @param Params
	 * @return
	 */
	public static InputStream MultiPartHttpRequestBitmap(String Url , Bitmap uploadBm , String Params)
	{
	    // Uses the same framing as MultiPartHttpRequest, but the second part is the Bitmap
	    // compressed to JPEG at quality 100 and sent as field "profile".
	    InputStream mResultIn = null;		
	
		HttpURLConnection urlConn = null;
		DataOutputStream dos = null;
		try
		{
			URL url = new URL(Url);
			urlConn = (HttpURLConnection) url.openConnection();
			
	        // Allow Inputs & Outputs
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
	        
			// Enable POST method
			urlConn.setRequestMethod("POST");
			
	        urlConn.setRequestProperty("Connection", "Keep-Alive");
			urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);
	        
			urlConn.setReadTimeout(15000);
			urlConn.setConnectTimeout(15000);
			/* milliseconds */
			dos = new DataOutputStream(urlConn.getOutputStream());
	        
	        
			dos.writeBytes(MULTIPART_TwoHyphens + MULTIPART_BOUNDARY + MULTIPART_LineEnd);
			dos.writeBytes("Content-Disposition: form-data;name=\"params\"" + MULTIPART_LineEnd);
			dos.writeBytes(MULTIPART_LineEnd);
			dos.write(Params.getBytes("utf-8"));
			dos.writeBytes(MULTIPART_LineEnd);
			
			// The whole JPEG is encoded into memory before any of it is written to the connection.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			uploadBm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] buffer = stream.toByteArray();
			
			dos.writeBytes(MULTIPART_TwoHyphens + MULTIPART_BOUNDARY + MULTIPART_LineEnd);
	        dos.writeBytes(		"Content-Disposition: form-data; " +
	        		"name=\"profile\";filename=\"imagename.jpg\"" + MULTIPART_LineEnd);
	        dos.writeBytes("Content-Type: image/jpeg" +  MULTIPART_LineEnd);
	        dos.writeBytes(MULTIPART_LineEnd);
	 
	        dos.write(buffer, 0, buffer.length);
	        dos.writeBytes(MULTIPART_LineEnd);
	        
			
			dos.writeBytes(MULTIPART_TwoHyphens + MULTIPART_BOUNDARY + MULTIPART_TwoHyphens + MULTIPART_LineEnd);
			
			dos.flush();
			dos.close(); 
			
			
			
			int mResultCode = urlConn.getResponseCode();
			if(mResultCode == 200)
			{
				mResultIn = urlConn.getInputStream();				
			}

			
       
		}
		catch(Exception e)
		{
		
		}
		finally
		{
			
		}

		return mResultIn;
	}
	
	
	
	/**
	 * 비트맵 가져오기
	 * @param imgUrl
	 * @return 
	 */
	public static Bitmap getBitmapFromUrl(String imgUrl,int scaleWidth,int scaleHeight)
	{
		Bitmap bm = null;
		URL url = null;
		BufferedInputStream bin = null;
		
		// If both scale values are nonzero the image is resized to exactly scaleWidth by
		// scaleHeight, ignoring aspect ratio; otherwise it keeps its own size. Data BitmapFactory
		// cannot decode gives a null tmpBm, the scaling call then throws, and the method returns
		// null.
		try
		{
			url = new URL(imgUrl);

			URLConnection conn = url.openConnection();
			

	 

			bin = new BufferedInputStream(conn.getInputStream());
			
			Bitmap tmpBm = null;
			tmpBm = BitmapFactory.decodeStream(bin);
			
			if(scaleWidth != 0 && scaleHeight != 0)
			{
				bm = Bitmap.createScaledBitmap(tmpBm, scaleWidth, scaleHeight, false);
			}
			else
			{
				bm = Bitmap.createScaledBitmap(tmpBm, tmpBm.getWidth(), tmpBm.getHeight(), false);
			}
			
		}
		catch(Exception e)
		{
			bm = null;
		}
		finally
		{
			try
			{
				if(bin!=null)
				{
					bin.close();
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		return bm;
	}	
	
	
	/**
	 * 포스트 데이터 전달후 이미지 결과값 리턴
	 * @param mUrl
	 * @param mUrlParams
	 * @param scaleWidth
	 * @param scaleHeight
	 * @return
	 */
	public static Bitmap getBitmapFromPostUrl(String mUrl,String mUrlParams,int scaleWidth,int scaleHeight)
	{
	
		
		
		// Posts mUrlParams as the URL-encoded form field "params" and decodes the reply in two
		// passes: first bounds only, to choose a power-of-two inSampleSize, then the real decode.
		// Any failure is logged and returns null.
		InputStream mResultIn = null;	
		Bitmap mResultBm = null;
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		 try
		 {
			 HttpClient mClient = new DefaultHttpClient();			 
			 HttpPost mPost = new HttpPost(mUrl);
		    
			 
			 mPost.setHeader("Connection", "Keep-Alive");
			 mPost.setHeader("Accept-Charset", "UTF-8");
			 
			 // In the bounds-only pass, decodeStream fills outWidth and outHeight without
			 // allocating pixels.
			 options.inJustDecodeBounds = true; 			 
			 options.inSampleSize=1;
			 options.inPurgeable = true;
			 options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			 // post 방식으로 전달할 값들을 정의함
			 int CONN_TIMEOUT = 15000;
			 int SO_TIMEOUT = 15000; 
			 List<NameValuePair> mParams = new ArrayList<NameValuePair>(); 
			 mParams.add( new BasicNameValuePair("params",mUrlParams));
			 
			 UrlEncodedFormEntity mEnt = new UrlEncodedFormEntity(mParams, HTTP.UTF_8);
			 mPost.setEntity(mEnt);
			 
		    
			 // 파라미터 객체 설정
			 HttpParams mHttpParams = mClient.getParams();
			 mHttpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);	
			 HttpConnectionParams.setConnectionTimeout(mHttpParams,CONN_TIMEOUT);
			 HttpConnectionParams.setSoTimeout(mHttpParams,SO_TIMEOUT);
			 
		
			 HttpResponse mResponse = mClient.execute(mPost);
			 HttpEntity mResEntity = mResponse.getEntity();
			 BufferedHttpEntity bufHttpEntity = null;
			 
			 
			 // BufferedHttpEntity holds the whole response in memory and is repeatable, so
			 // getContent can be called again for the second pass.
			 bufHttpEntity = new BufferedHttpEntity( mResEntity);
			 mResultIn = bufHttpEntity.getContent();


			 BitmapFactory.decodeStream(mResultIn,null,options); 
			 int orgImgWidth=options.outWidth;   
			 int orgImgHeight=options.outHeight;
			 
			 // A source with fewer pixels than the target area is decoded at full size.
			 if(orgImgHeight*orgImgWidth < scaleWidth*scaleHeight)
			 {
				 options.inSampleSize=1;
			 }
			 else
			 {
				 // 비율 계산
				 int tempWidthSampleSize = (int)Math.pow(2, (int)Math.round(Math.log((double)scaleWidth/(double)orgImgWidth)/Math.log(0.5)));
				 int tempHeightSampleSize = (int)Math.pow(2, (int)Math.round(Math.log((double)scaleHeight/(double)orgImgHeight)/Math.log(0.5)));
				 
				 // Each side's sample is 2 raised to the rounded log2 of source over target, and
				 // the larger one is used: a 1000x800 image aimed at 250x200 gives 2^2 = 4 for
				 // both sides.
				 if(tempWidthSampleSize > tempHeightSampleSize)
				 {
					 options.inSampleSize = tempWidthSampleSize;
				 }
				 else
				 {
					 options.inSampleSize = tempHeightSampleSize;
				 }
			 
				 // A target side larger than its source gives a negative exponent, and 2 to that
				 // power truncates to 0, so the sample falls back to 1.
				 if(options.inSampleSize == 0)
				 {
					 options.inSampleSize=1;
				 }
			 }

			 options.inJustDecodeBounds = false;
			 
			 
			 if(mResultIn !=null)
			 {
				 mResultIn.close();
			 }
			 // The second pass starts again from the beginning of the buffered content, now with
			 // inJustDecodeBounds off.
			 mResultIn = bufHttpEntity.getContent();
			 mResultBm = BitmapFactory.decodeStream(mResultIn , null , options);
			 
			 
			 if(mResultIn !=null)
			 {
				 mResultIn.close();
			 }

		 }
		 catch(Exception e)
		 {
			 mResultBm = null;
			 Debug.ShowDebug("image error-------------->"+e.toString());
		 }
		 finally
		 {
			
		 }
		
		 return mResultBm;

	}
	

}
