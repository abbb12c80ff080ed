/*
 * Shows one voice item on a screen that can play, record, edit, save, download or share it. The
 * bundle key toPlayer picks the data source and modePlayer picks the screen state. onCreate reads
 * the bundle, wires the buttons to onClick and then runs settingInit, settingToMode, settingMode
 * and settingThread in that order, because the later steps hide and show views the earlier ones
 * set. Clicks lead to local voice_list writes, to playback through AFunction, to recording through
 * RecordVoice, or to network calls. Network replies are stored by NetSuccessXmlData and then acted
 * on in NetworkFinish under the same type number. Receivers registered in onResume and removed in
 * onPause return playback and download events to the listener methods, while a background thread
 * refreshes the recording timer each second.
 */
package kr.cyberel.projectA.Player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Common.MusicReceiver;
import kr.cyberel.projectA.Common.RecordVoice;
import kr.cyberel.projectA.Common.UIFunction;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.Data.Recommend;
import kr.cyberel.projectA.Data.Shop;
import kr.cyberel.projectA.Share.ShareActivity;
import kr.cyberel.projectA.Sns.FaceBookUtil;
import kr.cyberel.projectA.Util.Util;
import kr.cyberel.projectA.setting.SettingActivity;
import kr.cyberel.projectA.vlist.VlistActivity;
import kr.cyberel.projectA.vlist.Voice;
import kr.cyberel.projetA.Interface.NetworkListener;
import kr.cyberel.voice.DownloadReceiver;
import kr.cyberel.voice.DownloadRunnable;
import kr.cyberel.voice.DownloadService;
import kr.cyberel.voice.ParentActivity;
import kr.cyberel.voice.R;

/**
 * Implements one listener per event source, so every result comes back to a method of this
 * activity. The sources are its own clicks, network replies, download broadcasts, playback
 * broadcasts, the recorder, check changes, and the Facebook login, logout and post callbacks.
 */
public class VoicePlayerActivity extends ParentActivity implements View.OnClickListener, NetworkListener,
		DownloadRunnable.DownloadListener, MusicReceiver.MusicReceiverListener, RecordVoice.RecordVoiceListener,
		CompoundButton.OnCheckedChangeListener, FaceBookUtil.OnFacebookAuthCallback,
		FaceBookUtil.OnFacebookLogoutCallback, FaceBookUtil.OnFacebookPostCallback {
	private Button btnSave, btnDownload, btnAShare, btnEShare, btnNoShare;
	private FrameLayout playerAllLayout;
	// 1 = shop , 2 = mylist, 3 = recommend
	public int toPlayer;
	// 0 = 편집, 1 = 녹음, 2 = 재생
	public int modePlayer;
	/**
	 * Created in onCreate with this activity. Instance calls such as shareVoice, noShareVoice,
	 * getPaymentVoice, getUserLogin and userAddPoint go through it, while play, pause and the path
	 * helpers are called statically.
	 */
	public AFunction aFunction;
	/**
	 * onCreate sets only the one of these three that matches toPlayer and leaves the other two
	 * null, so code that reads them must follow the same toPlayer value.
	 */
	public Shop shopTmpData;
	public Voice voiceTmpData;
	public Recommend recommendTmpData;
	/**
	 * tmpNetworkValue holds the reply for types 3 and 9 and tmpResult the reply for types 8, 11
	 * and 12. NetworkFinish reads them for the same type, so NetSuccessXmlData has to run before
	 * NetworkFinish for each request.
	 */
	private NetworkData tmpNetworkValue, tmpResult;
	private RelativeLayout bgShare;
	private Button btn_close_detailwindow;
	private Button btn_v_edit;
	private Button btn_v_remove;
	/**
	 * Both receivers are registered in onResume and unregistered in onPause, so they only deliver
	 * events while the screen is in front.
	 */
	private DownloadReceiver downloadReceiver;
	public IntentFilter downloadFilter;
	private IntentFilter intentFilter;
	private MusicReceiver musicReceiver;
	private EditText voiceNameText;
	private String defaultVLabel;
	/**
	 * Recording length as text: the recorder's record_duration divided by 1000, set whenever a
	 * recording stops. It stays null until then, and an edit save then falls back to the stored
	 * VTime.
	 */
	private String vTime = null;
	/**
	 * Created in downloadStart, sized by downloadInfo, advanced by downloadProgress and dismissed
	 * by downloadFinish or downloadError.
	 */
	public ProgressDialog progressDialog;

	/*
	 * 소셜 업로드 : -1 = 없음, 1=페북 2=카톡 3=카스
	 */
	public int whatSns;

	private Button record_replay, record_replaystop, record_start, record_stop;
	private AnimationDrawable recordingAni;
	private TextView record_time;
	private ImageView stopAniView;
	/**
	 * Its vsrl stays -1 until something has been recorded, which the save branch checks.
	 * get_mRecording tells whether a recording is running.
	 */
	private RecordVoice mRecordVoice;
	Thread mThread;
	/**
	 * Built in settingThread on the main thread, so runnables posted by MyThread and by the
	 * Facebook post callbacks run where views may be touched.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_player);
		toPlayer = -1;
		whatSns = -1;
		aFunction = new AFunction(this);
		musicReceiver = new MusicReceiver(this);
		facebookUtil.setAuthCallback(this);
		facebookUtil.setLogoutCallback(this);
		facebookUtil.setPostCallback(this);
		// The intent must carry this bundle. getBundleExtra returns null when it is missing, and
		// the next line would then throw.
		Bundle bundle = getIntent().getBundleExtra("INTENT_KEY_BUNDLE");
		toPlayer = bundle.getInt("BUNDLE_KEY_TO_PLAYER");
		// Only values 1 to 3 load a data object. Any other value leaves all three data fields
		// null.
		switch (toPlayer) {
		case 1:
			shopTmpData = (Shop) bundle.getSerializable("BUNDLE_KEY_TO_VOICE_DATA");
			break;
		case 2:
			voiceTmpData = (Voice) bundle.getSerializable("BUNDLE_KEY_TO_VOICE_DATA");
			break;
		case 3:
			recommendTmpData = (Recommend) bundle.getSerializable("BUNDLE_KEY_TO_VOICE_DATA");
			break;
		}

		downloadReceiver = new DownloadReceiver(this);
		modePlayer = bundle.getInt("BUNDLE_KEY_MOD");
		voiceNameText = (EditText) findViewById(R.id.txt_voice_name);
		// Limits the name to 12 characters. TextView filters also apply to text set by code, so a
		// longer label from the data is cut to 12 characters when shown.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(12);
		voiceNameText.setFilters(filters);

		record_replay = (Button) findViewById(R.id.record_replay);
		record_replay.setOnClickListener(this);
		record_replaystop = (Button) findViewById(R.id.record_replaystop);
		record_replaystop.setOnClickListener(this);
		record_start = (Button) findViewById(R.id.record_start);
		record_start.setOnClickListener(this);
		record_stop = (Button) findViewById(R.id.record_stop);
		record_stop.setOnClickListener(this);
		btn_close_detailwindow = (Button) findViewById(R.id.btn_close_detailwindow);
		btn_close_detailwindow.setOnClickListener(this);
		findViewById(R.id.btn_share_f).setOnClickListener(this);
		findViewById(R.id.btn_share_k).setOnClickListener(this);
		findViewById(R.id.btn_share_ks).setOnClickListener(this);
		btn_v_edit = (Button) findViewById(R.id.btn_v_edit);
		btn_v_edit.setOnClickListener(this);

		btn_v_remove = (Button) findViewById(R.id.btn_v_remove);
		btn_v_remove.setOnClickListener(this);

		record_time = (TextView) findViewById(R.id.record_time);

		stopAniView = (ImageView) findViewById(R.id.record_stopani);
		// The layout must give record_stopani an animation-list background, or this cast fails.
		recordingAni = (AnimationDrawable) stopAniView.getBackground();

		bgShare = (RelativeLayout) findViewById(R.id.id_share_bg);

		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnDownload.setOnClickListener(this);
		btnAShare = (Button) findViewById(R.id.btn_share_a);
		btnAShare.setOnClickListener(this);
		btnEShare = (Button) findViewById(R.id.btn_share_e);
		btnEShare.setOnClickListener(this);
		btnNoShare = (Button) findViewById(R.id.btn_share_cancel);
		btnNoShare.setOnClickListener(this);
		playerAllLayout = (FrameLayout) findViewById(R.id.id_player_all_layout);
		// Kept hidden until onResume shows it, and hidden again in onPause.
		playerAllLayout.setVisibility(View.INVISIBLE);
		// Order matters: settingMode hides share, edit and remove views that settingToMode has
		// just shown, so swapping the two would leave them visible in record and edit modes.
		settingInit();
		settingToMode();
		settingMode();
		settingThread();
	}

	/**
	 * Fills the name box. Modes 0 and 2 take the existing name: the shop label, the voice VLabel
	 * or the recommended actor. Mode 1 proposes Voice_ plus the serial from the database; for
	 * example, if getSrl returns 7, the box shows Voice_7.
	 */
	public void settingInit() {
		voiceNameText.setText(null);
		switch (modePlayer) {
		case 0:
		case 2:
			switch (toPlayer) {
			case 1:
				voiceNameText.setText(shopTmpData.label);
				defaultVLabel = shopTmpData.label;
				break;
			case 2:
				voiceNameText.setText(voiceTmpData.getVLabel());
				defaultVLabel = voiceTmpData.getVLabel();
				break;
			case 3:
				voiceNameText.setText(recommendTmpData.actor);
				defaultVLabel = recommendTmpData.actor;
				break;
			}
			break;

		case 1:
			voiceNameText.setText("Voice_" + Common.DB.getSrl("VSRL"));
			defaultVLabel = "Voice_" + Common.DB.getSrl("VSRL");
			break;
		}
		// Puts the cursor after the last character, so typing appends to the proposed name.
		int leg = voiceNameText.length();
		voiceNameText.setSelection(leg);
	}

	/**
	 * Resets the views tied to the data source and then shows the ones for toPlayer. Shop and
	 * recommend items get the download panel with a point text; my-list items get the share panel
	 * plus remove and edit. It runs again after a share-state change, so the visible share or
	 * unshare button follows vShareRight and vServerToken.
	 */
	public void settingToMode() {
		bgShare.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.INVISIBLE);
		btn_v_remove.setVisibility(View.INVISIBLE);
		btn_v_edit.setVisibility(View.INVISIBLE);
		findViewById(R.id.id_voice_download_content).setVisibility(View.GONE);
		switch (toPlayer) {
		case 1:
			findViewById(R.id.id_voice_download_content).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.id_point_text)).setText("300");
			break;
		case 2:
			bgShare.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_share_e).setVisibility(View.GONE);
			findViewById(R.id.btn_share_cancel).setVisibility(View.GONE);
			// The public-share button shows unless the voice is already public with a non-empty
			// server token. In that case only the cancel button, which makes the voice private,
			// shows.
			if (voiceTmpData.vShareRight == null || voiceTmpData.vServerToken == null 
					|| !voiceTmpData.vShareRight.equals("public") || voiceTmpData.vServerToken.equals("")) {
				findViewById(R.id.btn_share_e).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_share_cancel).setVisibility(View.VISIBLE);
			}
			btn_v_remove.setVisibility(View.VISIBLE);
			btn_v_edit.setVisibility(View.VISIBLE);
			break;
		case 3:
			findViewById(R.id.id_voice_download_content).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.id_point_text)).setText("0");
			break;
		}
	}

	/**
	 * Hides all four record buttons, then shows what modePlayer needs. Play mode shows replay and
	 * a read-only name. Edit and record modes show record start and save with an editable name,
	 * and hide the my-list actions. The edit button also calls this after switching modePlayer to
	 * 0.
	 */
	public void settingMode() {
		record_replay.setVisibility(View.INVISIBLE);
		record_replaystop.setVisibility(View.INVISIBLE);
		record_start.setVisibility(View.INVISIBLE);
		record_stop.setVisibility(View.INVISIBLE);

		switch (modePlayer) {
		case 2:
			// 기본 플레이어
			voiceNameText.setBackgroundColor(0);
			voiceNameText.setClickable(false);
			voiceNameText.setFocusable(false);
			record_replay.setVisibility(View.VISIBLE);
			break;
		case 1:
		case 0:
			voiceNameText.setBackgroundResource(R.drawable.edittext_border);
			voiceNameText.setClickable(true);
			voiceNameText.setFocusableInTouchMode(true);
			// 녹음 플레이어
			record_start.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
			btn_v_remove.setVisibility(View.INVISIBLE);
			btn_v_edit.setVisibility(View.INVISIBLE);
			if (bgShare.getVisibility() == View.VISIBLE) {
				bgShare.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the recorder and the handler before starting MyThread, because the thread's runnable
	 * reads both. The thread loops until onDestroy interrupts it.
	 */
	public void settingThread() {
		mRecordVoice = new RecordVoice(this);
		mRecordVoice.setListener(this);
		handler = new Handler();
		mThread = new MyThread();
		mThread.start();
	}

	/**
	 * Dispatches by view id. The remove, edit, share and edit-save branches read voiceTmpData,
	 * which onCreate sets only when toPlayer is 2. Each share or download branch first checks
	 * login and otherwise opens SettingActivity with direct_login set to 1.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		String vActor;
		int vsrl = -1;
		switch (v.getId()) {
		case R.id.btn_close_detailwindow:
			finish();
			break;
		case R.id.btn_v_remove:

			// A voice that is public with a non-empty server token can't be removed or edited; it
			// has to be made private first.
			if(voiceTmpData.vShareRight != null && voiceTmpData.vServerToken != null && 
					voiceTmpData.vShareRight.equals("public") && !voiceTmpData.vServerToken.equals("")){
				notyPopDig(R.string.not_possible_edit_or_delete);
				break;
			}
			
			// The voice is offered for removal only when no alarm_list row has its vsrl; with one
			// or more such rows the user only gets a notice. Confirming the dialog reaches
			// dialogConfirmClick with the id R.string.remove.
			String existQuery = String.format("SELECT count(*) cnt FROM alarm_list where vsrl =%d", voiceTmpData.
					VSrl);
			int count = Common.DB.selectCountQuery(existQuery);
			if (count <= 0) {
				notySelectPopDig(getResources().getString(R.string.remove), R.string.remove);

			} else {
				notyPopDig(R.string.alart_remove_voice);
			}
			break;
		case R.id.btn_v_edit:
			if(voiceTmpData.vShareRight != null && voiceTmpData.vServerToken != null && 
					voiceTmpData.vShareRight.equals("public") && !voiceTmpData.vServerToken.equals("")){
				notyPopDig(R.string.not_possible_edit_or_delete);
				break;
			}
			
			// Switches to edit mode in place, without reloading the data.
			modePlayer = 0;
			settingMode();
			break;
		case R.id.record_replay:
			// Shop and recommend items pass 2 and my-list items pass 1 as the third argument to
			// AFunction.play, keyed by the vsrl as text. The onAudio callbacks then swap the
			// replay and stop buttons.
			switch (toPlayer) {
			case 1:
				AFunction.play(this, (shopTmpData.vsrl + ""), 2, false);
				break;
			case 2:
				AFunction.play(this, voiceTmpData.getVSrl() + "", 1, false);
				break;
			case 3:
				AFunction.play(this, (recommendTmpData.vsrl + ""), 2, false);
				break;
			}
			break;
		case R.id.record_replaystop:
			AFunction.pause(this);
			break;

		case R.id.record_start:
			// Swaps start for stop and runs the animation while recording. The stop branch, the
			// save branch and onRecordStop each undo these same steps, so the four places must
			// change together.
			record_start.setVisibility(View.INVISIBLE);
			record_stop.setVisibility(View.VISIBLE);
			
			stopAniView.setVisibility(View.VISIBLE);
			recordingAni.start();
			mRecordVoice.startRecord(1000);
			break;
		case R.id.record_stop:
			// stopRecord returns the duration text that is shown, and it leaves record_duration
			// set for vTime.
			String record_duration = mRecordVoice.stopRecord();
			record_time.setText(record_duration);
			vTime = mRecordVoice.record_duration / 1000 + "";

			recordingAni.stop();
			stopAniView.setVisibility(View.INVISIBLE);
			record_stop.setVisibility(View.INVISIBLE);
			record_start.setVisibility(View.VISIBLE);
			break;

		// Public share is refused for voices with downloadFlag 1 and for voices that are already
		// public with a token. Otherwise the voice uploads as PUBLIC with whatSns -1, passing the
		// existing token when there is one and null when there is none.
		case R.id.btn_share_e:
			if (AFunction.IsLogin(this)) {
				if (voiceTmpData.downloadFlag == 1) {
					notyPopDig(R.string.no_share_voice);
				} else {
					if (voiceTmpData.vServerToken != null && !Util.isEmpty(voiceTmpData.vServerToken)
							&& voiceTmpData.vShareRight != null && voiceTmpData.vShareRight.equals("public")) {
						notyPopDig(R.string.already_share_voice);
					} else {
						whatSns = -1;
						if ((voiceTmpData.vServerToken == null || Util.isEmpty(voiceTmpData.vServerToken))) {
							aFunction.shareVoice("PUBLIC", voiceTmpData, FileFunction.GetIntPreference(this,
									"PREF_KEY_USER_USN"), new File(AFunction.getVoiceFilePath(""
									+ voiceTmpData.VSrl)), null);
						} else {
							aFunction.shareVoice("PUBLIC", voiceTmpData, FileFunction.GetIntPreference(this,
									"PREF_KEY_USER_USN"), new File(AFunction.getVoiceFilePath(""
									+ voiceTmpData.VSrl)), voiceTmpData.vServerToken);
						}
					}

				}
			} else {
				intent = new Intent(this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(this, intent, -1, -1, false);
			}
			break;
		case R.id.btn_share_cancel:
			// Sends the user serial and the current server token. The reply is handled by type in
			// NetworkFinish.
			aFunction.noShareVoice(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), voiceTmpData.vServerToken);
			break;
		case R.id.btn_share_a:
			if (AFunction.IsLogin(this)) {
				intent = new Intent(this, ShareActivity.class);
				intent.putExtra("INTENT_KEY_SONG_SOURCE", voiceTmpData);
				UIFunction.MoveActivity(this, intent, -1, -1, false);
			} else {
				intent = new Intent(this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(this, intent, -1, -1, false);
			}
			break;
		// With a token, it posts at once if Facebook is authorized; otherwise it starts the login,
		// and onLoginSuccess then posts. Without a token, it uploads as SECRET first with whatSns
		// 1, so the type 3 finish continues to the post.
		case R.id.btn_share_f:
			if (AFunction.IsLogin(this)) {
				if (voiceTmpData.vServerToken != null && !Util.isEmpty(voiceTmpData.vServerToken)) {
					if (facebookUtil.isAuth()) {
						// 페북 로그인 상태.
						findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
						facebookUpload(voiceTmpData.vServerToken, voiceTmpData.VLabel, FileFunction.GetIntPreference(
								this, "PREF_KEY_USER_USN") + "");
					} else {
						facebookUtil.facebookLogin();
					}
				} else {
					whatSns = 1;
					// 토큰이 없을 때 새로 등록하고 받아옴
					aFunction.shareVoice("SECRET", voiceTmpData, FileFunction.GetIntPreference(this,
							"PREF_KEY_USER_USN"), new File(AFunction.getVoiceFilePath("" + voiceTmpData.VSrl)),
							null);
				}
			} else {
				intent = new Intent(this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(this, intent, -1, -1, false);
			}
			break;

		// Same pattern as Facebook. With a token the KakaoTalk message is sent at once; without
		// one, a SECRET upload with whatSns 2 is done first and the type 3 finish sends it.
		case R.id.btn_share_k:
			if (AFunction.IsLogin(this)) {
				if (voiceTmpData.vServerToken != null && !Util.isEmpty(voiceTmpData.vServerToken)) {
					String msg = voiceTmpData.VLabel + "를 공유합니다";
					sendKakao(msg, voiceTmpData.vServerToken, FileFunction.GetIntPreference(this,
							"PREF_KEY_USER_USN") + "");
				} else {
					whatSns = 2;
					// 토큰이 없을 때 새로 등록하고 받아옴
					aFunction.shareVoice("SECRET", voiceTmpData, FileFunction.GetIntPreference(this,
							"PREF_KEY_USER_USN"), new File(AFunction.getVoiceFilePath("" + voiceTmpData.VSrl)),
							null);
				}
			} else {
				intent = new Intent(this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(this, intent, -1, -1, false);
			}
			break;

		// Same pattern with whatSns 3 for sendPostingLink. A NameNotFoundException from that call
		// is caught and nothing further happens.
		case R.id.btn_share_ks:
			if (AFunction.IsLogin(this)) {
				if (voiceTmpData.vServerToken != null && !Util.isEmpty(voiceTmpData.vServerToken)) {
					String msg = voiceTmpData.VLabel + "를 공유합니다";
					try {
						sendPostingLink(msg, voiceTmpData.vServerToken, voiceTmpData.VLabel, FileFunction
								.GetIntPreference(this, "PREF_KEY_USER_USN")
								+ "");
					} catch (PackageManager.NameNotFoundException e) {
					}
				} else {
					whatSns = 3;
					// 토큰이 없을 때 새로 등록하고 받아옴
					aFunction.shareVoice("SECRET", voiceTmpData, FileFunction.GetIntPreference(this,
							"PREF_KEY_USER_USN"), new File(AFunction.getVoiceFilePath("" + voiceTmpData.VSrl)),
							null);
				}
			} else {
				intent = new Intent(this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(this, intent, -1, -1, false);
			}
			break;
		// Shop items go through getPaymentVoice and download only after a type 9 reply of 0.
		// Recommended items start DownloadService at once.
		case R.id.btn_download:
			if (AFunction.IsLogin(this)) {
				if (toPlayer == 1) {
					aFunction.getPaymentVoice(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"),
							shopTmpData.vsrl);
				} else if (toPlayer == 3) {
					Intent inent = new Intent(this, DownloadService.class);
					inent.setAction("downloadservice.downloadstart");
					Bundle bundle = new Bundle();
					// downloadFinish parses this key back into the vsrl of the new row, and the
					// path uses the same serial, so the file name and the row id match as long as
					// getSrl returns the same value for both calls.
					bundle.putString("download_key", Common.DB.getSrl("VSRL") + "");
					bundle.putString("download_url", AFunction
							.getVoiceUrlPath(recommendTmpData.vsrl));

					bundle.putString("download_path", AFunction.getVoiceFilePath(""
							+ Common.DB.getSrl("VSRL")));
					inent.putExtras(bundle);
					startService(inent);
				}
			} else {
				intent = new Intent(this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(this, intent, -1, -1, false);
			}
			break;
		case R.id.btn_save:
			// Picks the row id: a new serial in record mode or the existing vsrl in edit mode. Any
			// other mode leaves it at -1.
			if (modePlayer == 1) {
				vsrl = Common.DB.getSrl("VSRL");
			} else if (modePlayer == 0) {
				vsrl = voiceTmpData.getVSrl();
			}

			// The actor is the account email when logged in, and the literal Person otherwise.
			if (AFunction.IsLogin(this)) {
				vActor = FileFunction.GetStringPreference(this, "PREF_KEY_USER_A_EMAIL");
			} else {
				vActor = "Person";
			}
			// Stops a running recording first, so vTime and the file are final before they are
			// written.
			if (mRecordVoice.get_mRecording()) {
				record_duration = mRecordVoice.stopRecord();
				record_time.setText(record_duration);
				vTime = mRecordVoice.record_duration / 1000 + "";
				recordingAni.stop();
				stopAniView.setVisibility(View.INVISIBLE);
				record_stop.setVisibility(View.INVISIBLE);
				record_start.setVisibility(View.VISIBLE);
			}
			// Runs only when the recorder holds a vsrl. It hands the recorder's id and the chosen
			// row id, both as text, to fileNameRename.
			if (mRecordVoice.vsrl != -1) {
				FileFunction.fileNameRename(mRecordVoice.vsrl + "", vsrl + "");
			}
			String voiceInserQuery = "";
			// In edit mode an empty vTime keeps the stored VTime, and an empty name is refused
			// before any database write.
			if (modePlayer == 0) {
				if (vTime == null || vTime.equals("")) {
					vTime = voiceTmpData.VTime;
				}
				if (Util.isEmpty(voiceNameText.getText().toString())) {
					notyPopDig(R.string.no_lbel);
					return;
				}
				// 작은따옴표는 SQL 문자열 안에서 두 번 써서 이스케이프
				voiceInserQuery = String.format(
						"update voice_list set vlabel='%s',vtime='%s',vactor='%s' where vsrl=%d", voiceNameText
								.getText().toString().replace("'", "''"), sqlText(vTime), sqlText(vActor), vsrl);
			} else {
				// Record mode needs a recording and a name. Either missing value returns before
				// the insert.
				if (mRecordVoice.vsrl == -1) {
					notyPopDig(R.string.no_record_file);
					return;
				}
				if (Util.isEmpty(voiceNameText.getText().toString())) {
					notyPopDig(R.string.no_lbel);
					return;
				}
				voiceInserQuery = String
						.format(
								"INSERT INTO voice_list ( vsrl, vlabel, vtime, vactor, regdate ) VALUES (%d,'%s','%s','%s',datetime());",
								vsrl, voiceNameText.getText().toString().replace("'", "''"), sqlText(vTime),
								sqlText(vActor));
			}
			// After the write, confirming the success dialog reaches dialogConfirmClick with that
			// string id, which finishes the activity.
			Common.DB.query(voiceInserQuery);
			if (modePlayer == 0) {
				notyPopDig(getResources().getString(R.string.edit_voice_success), R.string.edit_voice_success, false);
			} else {
				notyPopDig(getResources().getString(R.string.create_voice_success),
						R.string.create_voice_success, false);
			}
			break;
		}
	}

	/**
	 * Builds fresh filters and registers both receivers each time the screen comes to the front.
	 * onPause unregisters the same two, so the calls must stay paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		playerAllLayout.setVisibility(View.VISIBLE);
		setSkincolor();
		downloadFilter = new IntentFilter();
		downloadFilter.addAction("downloadservice.downloadfinish");
		downloadFilter.addAction("downloadservice.start");
		downloadFilter.addAction("downloadservice.info");
		downloadFilter.addAction("downloadservice.downloading");
		downloadFilter.addAction("downloadservice.downloaderror");
		intentFilter = new IntentFilter();
		intentFilter.addAction("kr.cyberel.voice.start");
		intentFilter.addAction("com.EMG.Softbook.complete");
		intentFilter.addAction("kr.cyberel.voice.pause");
		intentFilter.addAction("kr.cyberel.voice.prepare");
		intentFilter.addAction("kr.cyberel.voice.play");
		registerReceiver(downloadReceiver, downloadFilter);
		registerReceiver(musicReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing playback here keeps audio from running while the screen is hidden.
		AFunction.pause(this);
		playerAllLayout.setVisibility(View.INVISIBLE);
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(musicReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends MyThread. If the interrupt arrives between sleeps, the flag stays set and the next
		// sleep throws at once, so the loop still returns.
		mThread.interrupt();
	}

	/**
	 * Picks the replay drawable for Common.SKIN_COLOR values 1 to 5; any other value keeps the
	 * skin 1 drawable. It runs in onResume, so a skin changed on another screen applies on return.
	 */
	public void setSkincolor() {
		int record_replay_bt = R.drawable.btn_record_replay_1;
		switch (Common.SKIN_COLOR) {
		case 1:
			record_replay_bt = R.drawable.btn_record_replay_1;

			break;
		case 2:
			record_replay_bt = R.drawable.btn_record_replay_2;
			break;
		case 3:
			record_replay_bt = R.drawable.btn_record_replay_3;

			break;
		case 4:
			record_replay_bt = R.drawable.btn_record_replay_4;

			break;
		case 5:
			record_replay_bt = R.drawable.btn_record_replay_5;

			break;
		default:
			break;
		}
		findViewById(R.id.record_replay).setBackgroundResource(record_replay_bt);
	}

	/**
	 * Shows the progress overlay for types 3, 8, 9, 11 and 12. Other types leave it as it is.
	 */
	@Override
	public void NetworkStart(int type) {
		switch (type) {
		case 3:
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
			break;
		case 8:
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
			break;
		case 9:
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
			break;
		case 11:
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
			break;
		case 12:
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Acts on the reply that NetSuccessXmlData stored for the same type, and hides the overlay
	 * that NetworkStart showed, except where a follow-up call keeps it.
	 */
	@Override
	public void NetworkFinish(int type) {
		switch (type) {
		case 2:
			// Copies the user info that the type 2 reply put into vApp into preferences, which
			// later requests read back by key.
			if (vApp.userInfo != null) {
				FileFunction.SaveIntPreference(this, "PREF_KEY_USER_USN", vApp.userInfo.usn);
				FileFunction.SaveStringPreference(this, "PREF_KEY_USER_A_EMAIL", vApp.userInfo.email);
				FileFunction.SaveIntPreference(this, "PREF_KEY_USER_POINT", vApp.userInfo.point);
			}
			break;
		case 3:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			// A result of -1 means the upload failed; any other result is taken as the new server
			// token. Both success paths also refresh the user through getUserLogin.
			if (tmpNetworkValue != null) {
				if (tmpNetworkValue.result.equals("-1")) {
					// 실패
					notyPopDig(R.string.upload_fail);
				} else {
					aFunction.getUserLogin(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), null, null);
					// A whatSns of -1 marks the row and the object public and redraws the share
					// buttons. Any other value marks them private and goes on to the pending
					// Facebook, KakaoTalk or posting-link share.
					if (whatSns == -1) {
						String updateServerTokenQuery = String.format(
								"update voice_list set v_server_token='%s',v_share_right='%s' where vsrl=%d",
								sqlText(tmpNetworkValue.result), "public", voiceTmpData.VSrl);
						Common.DB.query(updateServerTokenQuery);
						voiceTmpData.vShareRight = "public";
						voiceTmpData.vServerToken = tmpNetworkValue.result;
						settingToMode();
						// 성공
						notyPopDig(R.string.upload_success);
					} else {
						String updateServerTokenQuery = String.format(
								"update voice_list set v_server_token='%s',v_share_right='%s' where vsrl=%d",
								sqlText(tmpNetworkValue.result), "private", voiceTmpData.VSrl);
						Common.DB.query(updateServerTokenQuery);
						voiceTmpData.vShareRight = "private";
						voiceTmpData.vServerToken = tmpNetworkValue.result;
						String msg = voiceTmpData.VLabel + "를 공유합니다";
						switch (whatSns) {
						case 1:
							if (facebookUtil.isAuth()) {
								// 페북 로그인 상태.
								findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
								facebookUpload(voiceTmpData.vServerToken, voiceTmpData.VLabel, FileFunction
										.GetIntPreference(this, "PREF_KEY_USER_USN")
										+ "");
							} else {
								facebookUtil.facebookLogin();
							}
							break;
						case 2:
							sendKakao(msg, voiceTmpData.vServerToken, FileFunction.GetIntPreference(this,
									"PREF_KEY_USER_USN")
									+ "");
							break;
						case 3:
							try {
								sendPostingLink(msg, voiceTmpData.vServerToken, voiceTmpData.VLabel, FileFunction
										.GetIntPreference(this, "PREF_KEY_USER_USN")
										+ "");
							} catch (PackageManager.NameNotFoundException e) {
							}
							break;
						}
					}
				}
			}
			break;
		case 8:
			// A result that is missing or not a number counts as -1. A 0 keeps the overlay up
			// while getUserLogin runs; any other value hides it.
			int resultStr = -1;
			try {
				resultStr = Integer.parseInt(tmpResult.result);
			} catch (Exception e) {
				resultStr = -1;
			}
			if (resultStr == 0) {
				aFunction.getUserLogin(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), null, null);
			} else {
				findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			}
			break;
		case 9:
			// 결제 성공과 코인부족 코인차감 결과
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			// Requires a stored type 9 reply. The codes -7 and -5 open select dialogs with ids 3
			// and 2, whose confirm in dialogConfirmClick starts the download again.
			String result = tmpNetworkValue.result;
			if (result.equals("-7")) {
				// 이미 업로드된 추천음성
				notySelectPopDig(getResources().getString(R.string.already_upload_voice), 3);
			} else if (result.equals("-5")) {
				// 이미 결제한 음성
				notySelectPopDig(getResources().getString(R.string.already_payment_voice), 2);
			} else if (result.equals("-4")) {
				notyPopDig(R.string.download_fail);
			} else if (result.equals("-3")) {
				notyPopDig(R.string.download_fail);
			} else if (result.equals("-2")) {
				// A result of -2 offers a purchase of voice_coin with request code 10001.
				// purchaseSuccess or purchaseFail then reports the outcome.
				AlertDialog.Builder buider = new AlertDialog.Builder(this);
				buider.setMessage(R.string.dialog_payment);
				buider.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHelper.launchPurchaseFlow(VoicePlayerActivity.this, "voice_coin", 10001,
								VoicePlayerActivity.this, "");
					}
				});
				buider.setNegativeButton(R.string.cancel, null);
				buider.show();
			} else if (result.equals("0")) {
				// 결제 성공
				// 다운로드 서비스 실행
				Intent inent = new Intent(this, DownloadService.class);
				inent.setAction("downloadservice.downloadstart");
				Bundle bundle = new Bundle();
				bundle.putString("download_key", Common.DB.getSrl("VSRL") + "");
				if (toPlayer == 1)
					bundle.putString("download_url", AFunction.getVoiceUrlPath(shopTmpData.vsrl));
				else if (toPlayer == 3) {
					bundle.putString("download_url", AFunction
							.getVoiceUrlPath(recommendTmpData.vsrl));
				}
				bundle.putString("download_path", AFunction.getVoiceFilePath(""
						+ Common.DB.getSrl("VSRL")));
				inent.putExtras(bundle);
				startService(inent);
				aFunction.getUserLogin(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), null, null);
			}
			break;
		case 11:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			// Only a 0 marks the voice private in the database and in voiceTmpData, then redraws
			// the share buttons. Every other result, including a parse failure, shows the same
			// network message.
			resultStr = -1;
			try {
				resultStr = Integer.parseInt(tmpResult.result);
			} catch (Exception e) {
			}
			if (resultStr == 0) {
				// 비공개 설정 성공
				Debug.ShowDebug("비공개 설정 완료");
				String updateServerTokenQuery = String.format(
						"update voice_list set v_share_right='%s' where vsrl=%d",
						"private", voiceTmpData.VSrl);
				Common.DB.query(updateServerTokenQuery);
				voiceTmpData.vShareRight = "private";
				settingToMode();
				notyPopDig(R.string.voice_complete_private);
			} else if(resultStr == -2){
				notyPopDig(R.string.notwork_fail);
			}else{
				notyPopDig(R.string.notwork_fail);
			}
			break;
		case 12:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			// Mirror of type 11: a 0 marks the voice public and redraws the share buttons, and
			// anything else shows the network message.
			resultStr = -1;
			try {
				resultStr = Integer.parseInt(tmpResult.result);
			} catch (Exception e) {
			}
			if (resultStr == 0) {
				// 공개 설정 성공
				Debug.ShowDebug("공개 설정 완료");
				String updateServerTokenQuery = String.format(
						"update voice_list set v_share_right='%s' where vsrl=%d",
						"public", voiceTmpData.VSrl);
				Common.DB.query(updateServerTokenQuery);
				voiceTmpData.vShareRight = "public";
				settingToMode();
				notyPopDig(R.string.voice_complete_public);
			} else if(resultStr == -2){
				notyPopDig(R.string.notwork_fail);
			}else{
				notyPopDig(R.string.notwork_fail);
			}
			break;
		}
	}

	/**
	 * Only stores replies; the UI work happens in NetworkFinish. Types 3 and 9 overwrite even with
	 * null, while types 8, 11 and 12 keep the previous reply when the new one is null.
	 */
	@Override
	public void NetSuccessXmlData(NetworkData networkValue, int type) {
		switch (type) {
		case 2:
			// Takes the first user in the list, and only when the list is non-empty.
			if (networkValue != null && networkValue.user_list != null && networkValue.user_list.size() != 0)
				vApp.userInfo = networkValue.user_list.get(0);
			break;
		case 3:
			if (tmpNetworkValue != null) {
				tmpNetworkValue = null;
			}
			tmpNetworkValue = networkValue;
			break;
		case 8:
			if (networkValue != null) {
				tmpResult = networkValue;
			}
			break;
		case 9:
			if (tmpNetworkValue != null) {
				tmpNetworkValue = null;
			}
			tmpNetworkValue = networkValue;
			break;
		case 11:
			if (networkValue != null) {
				tmpResult = networkValue;
			}
			break;
		case 12:
			if (networkValue != null) {
				tmpResult = networkValue;
			}
			break;
		}
	}

	@Override
	public void NetError(String msg, int errorCode, int type) {

		// Hides the overlay for types 2, 3, 9, 11 and 12, and shows the network dialog only for
		// the upload and payment types 3 and 9.
		switch (type) {
		case 2:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			break;
		case 3:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			networkPopDialog();
			break;
		case 9:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			networkPopDialog();
			break;
		case 11:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			break;
		case 12:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void purchaseSuccess() {
		// Credits points on the server for the stored user serial before telling the user the
		// purchase succeeded.
		aFunction.userAddPoint(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"));
		notyPopDig(R.string.payment_success);
	}

	@Override
	public void purchaseFail() {
		notyPopDig(R.string.payment_fail);
	}

	@Override
	public void downloadStart(String downloadKey) {
		findViewById(R.id.id_include_progress).setVisibility(View.GONE);
		// Not cancelable, so the dialog stays until downloadFinish or downloadError dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.download_ing));
		progressDialog.show();
	}

	@Override
	public void downloadFinish(String downloadKey, boolean isComplete) {
		progressDialog.dismiss();
		String sql = null;
		if (toPlayer == 1) {
			sql = String
					.format(
							"INSERT INTO voice_list ( vsrl, vlabel, vtime, vactor, regdate ) VALUES (%d,'%s','%s','%s',datetime());",
							Integer.parseInt(downloadKey), sqlText(shopTmpData.label),
							sqlText(shopTmpData.duration + ""), sqlText(shopTmpData.actor));

		} else if (toPlayer == 3) {
			sql = String
					.format(
							"INSERT INTO voice_list ( vsrl, vlabel, vtime, vactor, regdate ) VALUES (%d,'%s','%s','%s',datetime());",
							Integer.parseInt(downloadKey), sqlText(recommendTmpData.label),
							sqlText(recommendTmpData.duration + ""), sqlText(recommendTmpData.actor));
			aFunction.recommVoiceConfirm(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"),
					recommendTmpData.vsrl);
		}
		Common.DB.query(sql);
		sql = String.format("update voice_list set download_flag=1 where vsrl=%d",Integer.
				parseInt(downloadKey));
		Common.DB.query(sql);
		notySelectPopDig(getResources().getString(R.string.download_complete), 1);
	}

	/**
	 * Doubles single quotes so the value fits inside a quoted %s SQL literal; for example, O'Neil
	 * becomes O''Neil. A null stays null, which String.format writes as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void downloadError(String downloadKey, String errorMsg) {
		Debug.ShowDebug("errorMsg----->" + errorMsg);
		// Dialog id 2 lets the user retry. Its confirm starts a new download with a fresh serial.
		notySelectPopDig(getResources().getString(R.string.download_fail_retry), 2);
		progressDialog.dismiss();
	}

	@Override
	public void downloadInfo(String downloadKey, int TotalFileSize) {
		Debug.ShowDebug("TotalFileSize----->" + TotalFileSize);
		// The total size becomes the bar maximum, and downloadProgress sets the received total
		// against it. For example, a maximum of 2000000 with 500000 received fills a quarter of
		// the bar.
		progressDialog.setMax(TotalFileSize);
	}

	@Override
	public void downloadProgress(String downloadKey, int ReceivSize, int ReceivedFileSize) {
		Debug.ShowDebug("ReceivSize----->" + ReceivSize + "------ReceivedFileSize------>" + ReceivedFileSize);
		progressDialog.setProgress(ReceivedFileSize);
	}

	/**
	 * For shop and recommend items, that is toPlayer other than 2, the overlay shows from playback
	 * start until prepare, pause or completion hides it.
	 */
	@Override
	public void onAudioStart(String key) {
		record_replay.setVisibility(View.GONE);
		record_replaystop.setVisibility(View.VISIBLE);
		if (toPlayer != 2) {
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAudioPause(String key) {
		record_replay.setVisibility(View.VISIBLE);
		record_replaystop.setVisibility(View.GONE);
		if (toPlayer != 2) {
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAudioError(String key) {
	}

	@Override
	public void onAudioComplete(String key) {
		record_replay.setVisibility(View.VISIBLE);
		record_replaystop.setVisibility(View.GONE);
		if (toPlayer != 2) {
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAudioPrepare(String key) {
		if (toPlayer != 2) {
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAudioPlay(String key) {
	}

	/**
	 * Small ids 1 to 3 and R.string ids share this switch. App resource ids are far above 3, so
	 * the two sets don't collide. Case 2 falls through to case 3, so retry and already-owned both
	 * start the download.
	 */
	@Override
	public void dialogConfirmClick(int dialogId) {
		Intent inent;
		Bundle bundle;
		String deleteQuery;
		switch (dialogId) {
		case R.string.create_voice_success:
		case R.string.edit_voice_success:
			finish();
			break;
		case 1:
			// shop -> 다운로드 성공 -> my list
			UIFunction.ChageActivity(this, VlistActivity.class, -1, -1, true);
			break;
		case 2:
			// 다운로드 재시도
		case 3:
			inent = new Intent(this, DownloadService.class);
			inent.setAction("downloadservice.downloadstart");
			bundle = new Bundle();
			bundle.putString("download_key", Common.DB.getSrl("VSRL") + "");
			if (toPlayer == 1)
				bundle.putString("download_url", AFunction.getVoiceUrlPath(shopTmpData.vsrl));
			else if (toPlayer == 3) {
				bundle.putString("download_url", AFunction
						.getVoiceUrlPath(recommendTmpData.vsrl));
			}
			bundle.putString("download_path", AFunction.getVoiceFilePath(""
					+ Common.DB.getSrl("VSRL")));
			inent.putExtras(bundle);
			startService(inent);
			break;
		case R.string.remove:
			// Deletes only the voice_list row for this vsrl, then closes the screen.
			deleteQuery = String.format("delete from voice_list where vsrl=%d", voiceTmpData.VSrl);
			Common.DB.query(deleteQuery);
			
			finish();
			break;
		}
	}

	@Override
	public void dialogCancelClick(int dialogId) {
	}

	@Override
	public void onRecordStop() {
		// Same steps as the record_stop branch of onClick, run when the recorder reports a stop
		// through its listener.
		String record_duration = mRecordVoice.stopRecord();
		record_time.setText(record_duration);
		vTime = mRecordVoice.record_duration / 1000 + "";
		recordingAni.stop();
		stopAniView.setVisibility(View.INVISIBLE);
		record_stop.setVisibility(View.INVISIBLE);
		record_start.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts mRunnable to the main-thread handler once a second until it is interrupted at
	 * onDestroy. The runnable changes the text only while recording.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			while (true) {
				handler.post(mRunnable);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private Runnable mRunnable = new Runnable() {
			public void run() {
				// Elapsed time is now minus the recorder's start time, in milliseconds, formatted
				// by get_timeString. For example, a start at 12:00:00.000 and now at 12:01:05.500
				// gives 65500 ms.
				if (mRecordVoice.get_mRecording()) {
					Calendar cal = Calendar.getInstance();
					long progress_time = cal.getTimeInMillis()
							- mRecordVoice.getRecord_starttime().getTimeInMillis();
					record_time.setText(mRecordVoice.get_timeString(progress_time));
				}
			}
		};
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the checked state as 1 or 0 under PREF_KEY_FACEBOOK_CHECK.
		if (isChecked) {
			FileFunction.SaveIntPreference(this, "PREF_KEY_FACEBOOK_CHECK", 1);
		} else {
			FileFunction.SaveIntPreference(this, "PREF_KEY_FACEBOOK_CHECK", 0);
		}
	}

	@Override
	public void onPostSuccess(boolean isUserInfo) {
		// Posted to the main-thread handler so the overlay change runs on the UI thread, whichever
		// thread delivers the callback.
		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onPostFail() {
		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onLogOutSuccess() {
	}

	@Override
	public void onLogOutFail() {
	}

	@Override
	public void onLoginSuccess() {
		// Continues the Facebook share that was waiting for login, posting with the current token
		// and label if authorization now holds.
		findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
		if (facebookUtil.isAuth())
			facebookUpload(voiceTmpData.vServerToken, voiceTmpData.VLabel, FileFunction.GetIntPreference(this,
					"PREF_KEY_USER_USN")
					+ "");
	}

	@Override
	public void onLoginFail() {
		notyPopDig(getString(R.string.facebook_login_fail), 0, false);
	}
}
