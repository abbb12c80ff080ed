/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner (a sign-in service, not rebuilt
 * here): no Graph API is reached, so every request reports an IOException to its listener.
 */
package kr.cyberel.projectA.Sns;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void logout(Context context, RequestListener listener) {
		// Keeps the session and answers on the caller's thread; the SDK signs out on a background
		// thread.
		listener.onIOException(new IOException("Facebook is not reachable"), null);
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		listener.onIOException(new IOException("Facebook is not reachable"), state);
	}
}
