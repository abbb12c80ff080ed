/*
 * Each screen extends this class and gets from onCreate the application object, the audio manager,
 * a Facebook helper and a billing helper, so subclasses must call super.onCreate before using
 * them. Dialogs report their buttons through dialogConfirmClick and dialogCancelClick, with the id
 * the caller passed, so one screen can tell its dialogs apart. The billing result goes to
 * purchaseSuccess or purchaseFail according to its success flag. Shares to other apps build a link
 * URL and open it only when an installed app can handle it.
 */
package kr.cyberel.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import com.android.vending.billing.IabHelper;

import java.net.URLEncoder;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Sns.FaceBookUtil;

/**
 * Base of the app's screens: the application, audio, Facebook and billing helpers, the notice and
 * confirm dialogs, and the SNS shares. It hears the billing result and hands it on as
 * purchaseSuccess or purchaseFail.
 */
public abstract class ParentActivity extends Activity implements IabHelper.OnIabPurchaseFinishedListener {
	/**
	 * These public fields are set in onCreate and are null before it runs.
	 */
	public VoiceApp vApp;
	public AudioManager mAudioManager;
	public FaceBookUtil facebookUtil;
	public IabHelper mHelper;

	public abstract void purchaseSuccess();

	public abstract void purchaseFail();

	public abstract void dialogConfirmClick(int id);

	public abstract void dialogCancelClick(int id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vApp = (VoiceApp) getApplication();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		facebookUtil = new FaceBookUtil(this, this);
		mHelper = new IabHelper(this);
	}

	@Override
	public void onIabPurchaseFinished(IabHelper.IabResult result, String sku) {
		if (result.isSuccess()) {
			purchaseSuccess();
		} else {
			purchaseFail();
		}
	}

	/**
	 * The confirm button has no listener, so it only closes the dialog and no callback runs.
	 */
	public void notyPopDig(int msgId) {
		new AlertDialog.Builder(this).setMessage(msgId).setPositiveButton(R.string.confirm, null).show();
	}

	/** A notice whose confirm button calls dialogConfirmClick(id). */
	public void notyPopDig(String msg, final int id, boolean cancelable) {
		// With cancelable false the back key can't close the dialog, so the confirm button and its
		// callback are the only way out.
		new AlertDialog.Builder(this).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogConfirmClick(id);
					}
				}).show();
	}

	public void notySelectPopDig(String msg, final int id) {
		// Backing out of this dialog calls neither callback, because only the two buttons are
		// wired.
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogConfirmClick(id);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogCancelClick(id);
					}
				}).show();
	}

	public void networkPopDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.notwork_fail_title).setMessage(R.string.notwork_fail)
				.setPositiveButton(R.string.confirm, null).show();
	}

	public void facebookUpload(String token, String label, String usn) {
		// The post text is the label placed into the facebook_upload_msg_format string, and the
		// voice's listen URL is the link.
		facebookUtil.requestPost(getString(R.string.facebook_upload_msg_format, label),
				AFunction.getVoiceListenUrlPath(token));
	}

	public void sendKakao(String msg, String token, String usn) {
		// The message and listen URL are URL-encoded so spaces or & in them can't break the query
		// string. The sending app is identified by this package name.
		String link = "kakaolink://sendurl?msg=" + URLEncoder.encode(msg) + "&url="
				+ URLEncoder.encode(AFunction.getVoiceListenUrlPath(token)) + "&appid=" + getPackageName()
				+ "&appver=1.0&type=link";
		sendLink(link, R.string.warning_no_install_kakao);
	}

	public void sendPostingLink(String msg, String token, String label, String usn)
			throws PackageManager.NameNotFoundException {
		// Reads the installed versionName of this app's own package; the checked exception goes to
		// the caller.
		String appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		// The message and the listen URL travel together in the post parameter, separated by a
		// newline.
		String link = "storylink://posting?post=" + URLEncoder.encode(msg + "\n" + AFunction.getVoiceListenUrlPath(token))
				+ "&appid=" + getPackageName() + "&appver=" + appVer + "&apiver=1.0&appname="
				+ URLEncoder.encode(getString(R.string.app_name));
		sendLink(link, R.string.warning_no_install_kakaostory);
	}

	private void sendLink(String link, int warningId) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// resolveActivity returns null when no installed app handles the link's scheme. The
		// warning dialog is then shown instead of startActivity, which would throw
		// ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) == null) {
			notyPopDig(warningId);
		} else {
			startActivity(intent);
		}
	}
}
