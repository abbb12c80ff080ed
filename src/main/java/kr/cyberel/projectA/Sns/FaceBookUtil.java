/*
 * Wraps a legacy Facebook SDK session to log in, log out, post to the feed, upload a photo and
 * fetch the user's email, name and id, reporting results through three caller-set callback
 * interfaces. The constructor builds the session and an async runner over it. Login runs
 * authorize2 with this object as the dialog listener, and the activity must forward its results to
 * ActivityResult so that onComplete(Bundle) can save the session and set isAuth. Each request
 * passes its own inner listener, and the feed-post and user-data listeners both report through the
 * post callback.
 */
package kr.cyberel.projectA.Sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookUtil implements AsyncFacebookRunner.RequestListener, Facebook.DialogListener {

	public static interface OnFacebookAuthCallback {
		void onLoginSuccess();

		void onLoginFail();
	}

	public static interface OnFacebookPostCallback {
		void onPostSuccess(boolean getUserData);

		void onPostFail();
	}

	public static interface OnFacebookLogoutCallback {
		void onLogOutSuccess();

		void onLogOutFail();
	}

	// 페이스북 기본 설정값
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Every debug Log call in this class is guarded by this flag.
	 */
	public static final boolean D = true;
	public static final String FACE_LOG = "FacebookLog";
	public static final String FACEBOOK_TOKEN_KEY = "FACEBOOK_TOKEN";
	/**
	 * Format arguments are a user id, then height and width as integers.
	 */
	public static final String FACEBOOK_PROFILE_FORMAT = "https://graph.facebook.com/%s/picture?height=%d&width=%d";

	// 페이스북 유저정보
	public String userId;
	/**
	 * userName, userEmail and userId are filled by UserRequestListener when a user-data request
	 * succeeds; userProfile is not assigned anywhere in this class.
	 */
	public String userName;
	public String userEmail;
	public String userProfile;

	// 페이스북 기본변수
	private Context context;
	private Activity mActivity;
	private Facebook mFaceBook;
	private AsyncFacebookRunner mFacebookAsyncRunner;

	/**
	 * Passed to authorize2 as the requested scopes; "user_photos,email" is one array entry holding
	 * two comma-joined names.
	 */
	String[] permissions = new String[] {
			// 권한수락
			"offline_access",
			// 포스팅(게시물관리)
			"publish_stream",
			// 유저정보알수있는 권한
			"user_photos,email",
			// checkin 권한
			"publish_checkins",
			// 사진업로드
			"photo_upload" };

	// 로그인 체크 유저 유무
	public boolean isAuth = false;

	// 페이스북 콜백 핸들러
	private OnFacebookPostCallback facebookPostCallback;
	private OnFacebookAuthCallback facebookLoginCallback;
	private OnFacebookLogoutCallback facebookLogoutCallback;

	// 생성자
	public FaceBookUtil(Context _con, Activity _act) {
		this.mActivity = _act;
		this.context = _con;
		this.mFaceBook = new Facebook(FACEBOOK_APP_ID);
		this.mFacebookAsyncRunner = new AsyncFacebookRunner(this.mFaceBook);
	}

	////////////////////////////////////////////////////////
	// 기본함수
	// 페이스북이 로그인했는지 안했는지 체크 여부
	public boolean isAuth() {
		// Refreshes the field from the stored token; facebookLogin reads the field directly, so it
		// sees only the last refresh or login result.
		this.isAuth = SessionStore.isCheckToken(this.mFaceBook, this.context);
		return this.isAuth;
	}

	////////////////////////////////////////////////////////
	// 편의성 함수

	public void setAuthCallback(OnFacebookAuthCallback call) {
		this.facebookLoginCallback = call;
	}

	public void setPostCallback(OnFacebookPostCallback call) {
		this.facebookPostCallback = call;
	}

	public void setLogoutCallback(OnFacebookLogoutCallback call) {
		this.facebookLogoutCallback = call;
	}

	// 리퀘스트 종료처리
	public class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			if (D)
				Log.d(FACE_LOG, "Logout Success");
			// 로그아웃 성공 및 세션삭제
			SessionStore.clear(context);
			isAuth = false;
			// The logout callback is called without a null check, so setLogoutCallback must come
			// before facebookLogout.
			facebookLogoutCallback.onLogOutSuccess();

		}

		@Override
		public void onIOException(IOException e, Object state) {
			if (D)
				Log.d(FACE_LOG, "Logout" + e.toString());
			facebookLogoutCallback.onLogOutFail();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			if (D)
				Log.d(FACE_LOG, "Logout" + e.toString());
			facebookLogoutCallback.onLogOutFail();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			if (D)
				Log.d(FACE_LOG, "Logout" + e.toString());
			facebookLogoutCallback.onLogOutFail();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			if (D)
				Log.d(FACE_LOG, "Logout" + e.toString());
			facebookLogoutCallback.onLogOutFail();
		}

	}

	// 페이스북 로그아웃
	public void facebookLogout() {
		// An exception thrown while starting the logout is swallowed, so no logout callback fires
		// in that case.
		try {
			this.mFacebookAsyncRunner.logout(this.context,
					new LogoutRequestListener());
		} catch (Exception e) {

		}
	}

	// 페이스북 로그인
	public void facebookLogin() {
		// isAuth starts false and becomes true only through isAuth() or a completed login, so a
		// restored session still opens the dialog unless isAuth() was called first.
		if (!this.isAuth)
			this.mFaceBook.authorize2(this.mActivity, this.permissions, this);
	}

	// 파일을 바이트 어레이로 변환
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		long length = file.length();

		// The file length is cast to int, so the whole file is held in one array.
		byte[] bytes = new byte[(int) length];

		int offset = 0;
		int numRead = 0;
		// read returns -1 at end of stream, which stops the loop early; for example, a file
		// reported as 10 bytes that yields only 6 leaves offset at 6 and raises the IOException
		// below.
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}

		is.close();
		return bytes;
	}

	// 사진업로드
	public void requestPhotoUpload(String text, Bitmap _bit) {

		// Without a valid session nothing happens: no login is started and no callback fires,
		// unlike requestPost.
		if (this.mFaceBook.isSessionValid()) {
			try {
				Bundle params = new Bundle();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect on the encoded bytes.
				_bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] data = baos.toByteArray();

				params.putString("caption", text);
				params.putByteArray("photos", data);

				// PostPhotoRequestListener only logs its outcome, so the post callback is never
				// told whether the upload worked.
				this.mFacebookAsyncRunner.request("/me/photos", params, "POST",
						new PostPhotoRequestListener(), null);
			} catch (Exception e) {
			}
		}
	}

	// 포스팅
	public void requestPost(String text, String linkUrl) {
		// Null Check Handling
		if (this.mFaceBook.isSessionValid()) {
			Bundle params = new Bundle();
			// A null or empty message fails at once through onPostFail without sending a request.
			if (text != null && !text.equals("")) {
				try {
					params.putString("message", text);
					params.putString("description",
							"At the moment customers want anything, we will offer variety values through a brilliant idea");
					params.putString("name", "IT-TE");
					params.putString("link", linkUrl);
					params.putString("caption", "");
					// Success reaches onPostSuccess(false) via PostRequestListener, while
					// transport and API errors there are only logged.
					this.mFacebookAsyncRunner.request("me/feed", params, "POST",
							new PostRequestListener(), null);

				} catch (Exception e) {
					// Only exceptions thrown while building or queuing the request land here, not
					// failures of the request itself.
					this.facebookPostCallback.onPostFail();
				}
			} else {
				this.facebookPostCallback.onPostFail();
			}

		} else {
			// With no valid session a login is started instead and the post is dropped; the caller
			// must call requestPost again after onLoginSuccess.
			this.facebookLogin();
		}
	}

	// 유저정보 획득
	public void requestUserData() {
		if (this.mFaceBook.isSessionValid()) {
			if (D)
				Log.d(FACE_LOG, "유효한 페이스북 키값");
			Bundle params = new Bundle();
			// The listener then reads email, name and id from the JSON response.
			params.putString("fields", "email,name");
			this.mFacebookAsyncRunner.request("me", params,
					new UserRequestListener());
		} else {
			if (D)
				Log.d(FACE_LOG, "유효하지 않은 페이스북 키값");
			this.facebookLogin();
		}
	}

	// 페이스북 결과 콜백
	public void ActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the hosting activity's onActivityResult, or the login flow never
		// reaches the dialog callbacks below.
		this.mFaceBook.authorizeCallback(requestCode, resultCode, data);
	}

	////////////////////////////////////////////////////////
	@Override
	public void onCancel() {
		if (D)
			Log.d(FACE_LOG, "Action Canceld");
		// Cancel, dialog error and Facebook error all map to onLoginFail, so setAuthCallback must
		// come before facebookLogin.
		this.facebookLoginCallback.onLoginFail();
	}

	@Override
	public void onComplete(Bundle values) {
		this.isAuth = true;
		if (D)
			Log.d(FACE_LOG, "Facebook Login Success");
		if (D)
			Log.d(FACE_LOG, "Facebook Login Success"
					+ this.mFaceBook.getAccessExpires());
		// The session is saved before the callback runs, so a later isAuth() check inside
		// onLoginSuccess already finds the token.
		SessionStore.save(this.mFaceBook, this.context);
		this.facebookLoginCallback.onLoginSuccess();

	}

	@Override
	public void onError(DialogError e) {
		if (D)
			Log.d(FACE_LOG, "onError" + e.toString());
		this.facebookLoginCallback.onLoginFail();
	}

	@Override
	public void onFacebookError(FacebookError e) {
		if (D)
			Log.d(FACE_LOG, "onFacebookError" + e.toString());
		this.facebookLoginCallback.onLoginFail();
	}

	@Override
	public void onComplete(String response, Object state) {
		if (D)
			Log.d(FACE_LOG, "onComplete");
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		if (D)
			Log.d(FACE_LOG, "onFacebookError" + e.toString());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		if (D)
			Log.d(FACE_LOG, "onFileNotFoundException" + e.toString());
	}

	@Override
	public void onIOException(IOException e, Object state) {
		if (D)
			Log.d(FACE_LOG, "onIOException" + e.toString());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		if (D)
			Log.d(FACE_LOG, "onMalformedURLException" + e.toString());
	}

	////////////////////////////////////////////////////////
	// 사진업로드
	public class PostPhotoRequestListener implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(String response, Object state) {
			if (D)
				Log.d(FACE_LOG, "Post Photo Success");

		}

		@Override
		public void onIOException(IOException e, Object state) {
			if (D)
				Log.d(FACE_LOG, "Post Photo" + e.toString());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			if (D)
				Log.d(FACE_LOG, "Post Photo" + e.toString());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			if (D)
				Log.d(FACE_LOG, "Post Photo" + e.toString());
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			if (D)
				Log.d(FACE_LOG, "Post Photo" + e.toString());
		}
	}

	// 페이스북 포스팅
	public class PostRequestListener implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(String response, Object state) {
			if (D)
				Log.d(FACE_LOG, "Post Success");
			// false marks a feed post, while UserRequestListener passes true for user data, so one
			// callback can tell the two apart.
			facebookPostCallback.onPostSuccess(false);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			if (D)
				Log.d(FACE_LOG, "Post" + e.toString());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			if (D)
				Log.d(FACE_LOG, "Post" + e.toString());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			if (D)
				Log.d(FACE_LOG, "Post" + e.toString());
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			if (D)
				Log.d(FACE_LOG, "Post" + e.toString());
		}
	}

	// 유저데이터 리퀘스트
	public class UserRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			try {
				// An empty or null body fails before JSON parsing.
				if (response == null || response.equals("")) {
					facebookPostCallback.onPostFail();
					return;
				}
				JSONObject jsonObject = new JSONObject(response);
				// getString throws JSONException when a key is absent, so a response lacking
				// email, name or id ends in onPostFail, and the fields read so far keep their new
				// values.
				userEmail = jsonObject.getString("email");
				userName = jsonObject.getString("name");
				userId = jsonObject.getString("id");

				// A present but empty email still counts as failure; for example
				// {"email":"","name":"A","id":"1"} stores all three fields, then calls onPostFail.
				if (userEmail != null && !userEmail.equals("")) {
					facebookPostCallback.onPostSuccess(true);
				} else {
					facebookPostCallback.onPostFail();
				}
			} catch (JSONException e) {
				facebookPostCallback.onPostFail();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// Every transport or API error on the user-data request reports onPostFail without
			// logging.
			facebookPostCallback.onPostFail();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			facebookPostCallback.onPostFail();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			facebookPostCallback.onPostFail();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			facebookPostCallback.onPostFail();
		}

	}

}
