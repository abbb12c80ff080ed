/*
 * Runs the settings screen: snooze length, colour palette, alarm volume, login state and profile
 * picture, each kept in FileFunction preferences. onCreate binds the views and restores the saved
 * choices before the palette listeners are attached. It also starts this activity as a Runnable on
 * a background thread, which fetches the profile picture into the static profileBm while that is
 * null. User actions feed the listener methods: checked changes save preferences and repaint
 * through set_skincolor, a picked image goes through a crop step and an upload, and the login
 * button starts a join request. Network callbacks arrive by call type, where NetSuccessXmlData
 * stores the parsed response in networkRes or vApp.userInfo and NetworkFinish acts on it.
 */
package kr.cyberel.projectA.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.CommonFunction;
import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Common.ImageDownloader;
import kr.cyberel.projectA.Common.NetFunction;
import kr.cyberel.projectA.Common.NoticeRunnable;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projetA.Interface.NetworkListener;
import kr.cyberel.voice.ParentActivity;
import kr.cyberel.voice.R;

/**
 * The activity is its own click, checked-change, seek bar, network and background-thread listener,
 * so each callback switches on a view id or a call type.
 */
public class SettingActivity extends ParentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, NetworkListener, Runnable
{
	
	/**
	 * The six palette boxes act as one exclusive group: color01 saves 0 and picks a random
	 * palette, and color02 to color06 save 1 to 5.
	 */
	private CheckBox chk_skincolor_1;  
	private CheckBox chk_skincolor_2;  
	private CheckBox chk_skincolor_3;  
	private CheckBox chk_skincolor_4;  
	private CheckBox chk_skincolor_5;  
	private CheckBox chk_skincolor_6;  

	/**
	 * Each rb_snooze_N saves N minutes under PREF_SETTING_SNOOZETIME.
	 */
	private RadioGroup rg_snooze;	
	private RadioButton rb_snooze_1;
	private RadioButton rb_snooze_5;	
	private RadioButton rb_snooze_10;	
	
	private Button btn_list_prev;
	private Button btn_logout;
	private Button btnFacebookLogin;
	
	private Button btn_homepage;	
	private Button btn_facebook;
	private Button btn_twitter;	
	private SeekBar seek_volumn;	
	/**
	 * Built with this activity, which is also the NetworkListener that receives the results of its
	 * requests.
	 */
	private AFunction aFunction;
	/**
	 * Created only in NetworkFinish call type 20, when a GCM registration id already exists and is
	 * sent for the stored usn.
	 */
	private AFunction gcmFunction;
	
	private View progressView;
	
	/**
	 * Holds the last response stored for call type 0; NetworkFinish reads it to decide whether the
	 * new picture is shown.
	 */
	private NetworkData networkRes;
	
	/**
	 * Static, so it outlives this activity: run() fetches only while it is null, and a successful
	 * upload replaces it with bm.
	 */
	public static Bitmap profileBm;
	
	private Handler uiHandler;
	
	private LinearLayout loginStateBgLayout;
	
	/**
	 * Cropped picture decoded in onActivityResult, kept until call type 0 finishes so it can
	 * become profileBm.
	 */
	private Bitmap bm;
	private TextView edit_1;
	/**
	 * First holds the picked image, then the crop file; the request 2 branch of onActivityResult
	 * reads the path set by the request 1 branch.
	 */
	private Uri mImageCaptureUri;
	
	/**
	 * Set from the "direct_login" extra; 1 means the screen logs in at once and closes itself when
	 * that finishes.
	 */
	private int directGo = -1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_view);   
        
        // Created on the main thread so run(), on its worker thread, can post view updates back
        // here.
        uiHandler = new Handler();
        
        aFunction = new AFunction(this); 
        progressView = findViewById(R.id.id_include_progress);
        progressView.setVisibility(View.GONE);
        loginStateBgLayout = (LinearLayout) findViewById(R.id.id_login_state_layout);
        
		btn_list_prev = 	(Button)findViewById(R.id.btn_list_prev);	
		btn_list_prev.setOnClickListener(this);
		
		// The field first shows the stored voice actor; checkLoginState replaces it with the
		// stored email when logged in.
		String vactor = FileFunction.GetStringPreference(this, "PREF_KEY_VOICE_ACTOR");
		edit_1 =  (TextView)findViewById(R.id.edit_1);
		edit_1.setText(vactor);
		
		btn_logout = (Button)findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		findViewById(R.id.id_btn_user_profile_edit).setOnClickListener(this);
		
		btnFacebookLogin = (Button)findViewById(R.id.id_btn_facebooklogin);
		btnFacebookLogin.setOnClickListener(this);
		
		rg_snooze =  (RadioGroup)findViewById(R.id.rg_snooze);
		rb_snooze_1 =  (RadioButton)findViewById(R.id.rb_snooze_1);
		rb_snooze_5 =  (RadioButton)findViewById(R.id.rb_snooze_5);
		rb_snooze_10 =  (RadioButton)findViewById(R.id.rb_snooze_10);

		rb_snooze_1.setOnCheckedChangeListener(this);
		rb_snooze_5.setOnCheckedChangeListener(this);
		rb_snooze_10.setOnCheckedChangeListener(this);
		
		chk_skincolor_1 = (CheckBox)findViewById(R.id.color01);
		chk_skincolor_2 = (CheckBox)findViewById(R.id.color02);
		chk_skincolor_3 = (CheckBox)findViewById(R.id.color03);
		chk_skincolor_4 = (CheckBox)findViewById(R.id.color04);
		chk_skincolor_5 = (CheckBox)findViewById(R.id.color05);
		chk_skincolor_6 = (CheckBox)findViewById(R.id.color06);		
		
		
		// Restored before the palette listeners are attached, so startup neither saves the index
		// again nor rolls a new random palette. The snooze listeners are already attached, so
		// check_snooze saves the same value once more.
		check_snooze();
		check_skincolor();
		
		chk_skincolor_1.setOnCheckedChangeListener(this);
		chk_skincolor_2.setOnCheckedChangeListener(this);
		chk_skincolor_3.setOnCheckedChangeListener(this);
		chk_skincolor_4.setOnCheckedChangeListener(this);
		chk_skincolor_5.setOnCheckedChangeListener(this);
		chk_skincolor_6.setOnCheckedChangeListener(this);
		
		btn_homepage = (Button)findViewById(R.id.btn_homepage);	
		btn_facebook = (Button)findViewById(R.id.btn_facebook);	
		btn_twitter = (Button)findViewById(R.id.btn_twitter);	
		
		btn_homepage.setOnClickListener(this);
		btn_facebook.setOnClickListener(this);
		btn_twitter.setOnClickListener(this);
		
		seek_volumn = (SeekBar)findViewById(R.id.seek_volumn);
		seek_volumn.setOnSeekBarChangeListener(this);
		// Must run after the seek bar is found; the bar ranges over the alarm stream, not a 0 to
		// 100 scale.
		check_volumn();
		
		checkLoginState();
		ImageView initUserProfile = (ImageView)findViewById(R.id.id_user_profile);
		// The static picture is shown at once; if it is still null, run() shows it after its
		// fetch.
		initUserProfile.setImageBitmap(profileBm);
		new Thread(this).start();
		
		// Value 1 clicks the login button from code, so the join request starts without the user
		// touching it.
		directGo = getIntent().getIntExtra("direct_login", -1);
		if( directGo == 1 )
		{
			btnFacebookLogin.performClick();
		}
	}
	
	/**
	 * Hides both the logged-in layout and the login button first, so only the one matching
	 * AFunction.IsLogin is shown afterwards.
	 */
	public void checkLoginState()
	{
		loginStateBgLayout.setVisibility(View.GONE);
		btnFacebookLogin.setVisibility(View.GONE);
		
		if( AFunction.IsLogin(this) )
		{
			loginStateBgLayout.setVisibility(View.VISIBLE);
			String email = FileFunction.GetStringPreference(this, "PREF_KEY_USER_A_EMAIL");
			edit_1.setText(null);
			edit_1.setText(email);
		}
		else
		{
			btnFacebookLogin.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Repaints on every resume from the shared static Common.SKIN_COLOR, not from the saved
		// preference.
		set_skincolor();
	}
	
	///**********************************************************************/  
	// 버튼 클릭 이벤트 처리 및 버튼에 따른 UI변화

	public void onClick(View v)
    { 
		switch( v.getId() )
		{						
			case R.id.btn_list_prev:
				finish();
				break;
			case R.id.id_btn_user_profile_edit:
				// Opens the gallery picker; its result returns to onActivityResult with request
				// code 1.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_logout:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);	
				builder.setTitle("Do you want to really logout?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{									
					@Override
					public void onClick(DialogInterface dialog,	int which) 
					{
						// Logout only writes flag 1 and refreshes the view; a successful join in
						// NetSuccessXmlData writes 0 again.
						FileFunction.SaveIntPreference(SettingActivity.this, "PREF_KEY_LOGIN_FLAG", 1);
						checkLoginState();
					}
				});
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});			
				
				AlertDialog alert = builder.create();
				alert.show();				
				break;
			case R.id.id_btn_facebooklogin:
				// Kept in a field because NetSuccessXmlData saves this same address after call
				// type 20 succeeds.
				accountEmail = CommonFunction.getAccountEmail(this);										
										
				if( accountEmail == null )
				{
					// Without a device account there is nothing to join with, so the screen
					// closes.
					finish();
				}
				else
				{
					aFunction.newJoin(accountEmail, null);
				}
				
				break;
			case R.id.btn_homepage:
				// Each of these three buttons passes a fixed web address to
				// CommonFunction.DoExternalInternetConnectionIntent.
				CommonFunction.DoExternalInternetConnectionIntent(this, "http://www.company.example");
				break;
			case R.id.btn_facebook:
				CommonFunction.DoExternalInternetConnectionIntent(this, "https://www.facebook.com/examplecompany");
				break;	
			case R.id.btn_twitter:
				CommonFunction.DoExternalInternetConnectionIntent(this, "http://twitter.com/examplecompany");
				break;
		}
    }
	
	///**********************************************************************/  
	// 설정 이벤트 처리 (스킨칼라, 스누즈시간)

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		switch( buttonView.getId() )
		{
		// Only the checked event saves; the radio that loses its check fires with false and
		// changes nothing.
		case R.id.rb_snooze_1:	// 1분
		{
			if( isChecked == true )
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SNOOZETIME", 1);
		}
		break;
		case R.id.rb_snooze_5:	// 5분
		{
			if( isChecked == true )
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SNOOZETIME", 5);
		}
		break;
		case R.id.rb_snooze_10:	// 10분
		{
			if( isChecked == true )
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SNOOZETIME", 10);
		}
		break;			
		case R.id.color01:
		{
			
			if( isChecked == true )
			{	
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 0);
								
				// Math.random() is in [0,1), so rand is 0 to 4 and the palette is rand+1; for
				// example 0.73 gives 3.65, truncated to 3, so SKIN_COLOR becomes 4. The saved
				// index stays 0, so this box stays checked on the next visit.
				int rand = (int) (Math.random()*5);
				
				if( rand == 0 )
				{
					Common.SKIN_COLOR = 1;
					set_skincolor();
				}
				else if( rand == 1 )
				{
					Common.SKIN_COLOR = 2;						
					set_skincolor();
				}
				else if( rand == 2 )
				{
					Common.SKIN_COLOR = 3;		
					set_skincolor();
				}
				else if( rand == 3 )
				{
					Common.SKIN_COLOR = 4;		
					set_skincolor();
				}
				else if( rand == 4 )
				{
					Common.SKIN_COLOR = 5;		
					set_skincolor();
				}
				
				// Unchecking the other boxes fires this listener again with false, which the
				// isChecked guard ignores, so no recursion or extra save happens.
				chk_skincolor_2.setChecked(false);
				chk_skincolor_3.setChecked(false);
				chk_skincolor_4.setChecked(false);
				chk_skincolor_5.setChecked(false);
				chk_skincolor_6.setChecked(false);
				
				// Re-checking the box that is already checked causes no change, so it fires no
				// callback.
				buttonView.setChecked(true);
			}
			
		}
		break;
		case R.id.color02:
		{
			
			if( isChecked == true )
			{
				// The saved index is one less than the palette number: box 2 saves 1 and sets
				// palette 1, and so on up to box 6.
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 1);

				Common.SKIN_COLOR = 1;
				
				set_skincolor();
				
				chk_skincolor_1.setChecked(false);
				chk_skincolor_3.setChecked(false);
				chk_skincolor_4.setChecked(false);
				chk_skincolor_5.setChecked(false);
				chk_skincolor_6.setChecked(false);
		
				buttonView.setChecked(true);
			}
		}
		break;
		case R.id.color03:
		{		
			if( isChecked == true )
			{
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 2);		
				
				Common.SKIN_COLOR = 2;
				
				set_skincolor();
				
				chk_skincolor_1.setChecked(false);
				chk_skincolor_2.setChecked(false);
				chk_skincolor_4.setChecked(false);
				chk_skincolor_5.setChecked(false);
				chk_skincolor_6.setChecked(false);
		
				buttonView.setChecked(true);
			}
		}
		break;
		case R.id.color04:
		{	
			if( isChecked == true )
			{
				buttonView.setChecked(true);
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 3);		
				
				Common.SKIN_COLOR = 3;
				
				set_skincolor();
				chk_skincolor_1.setChecked(false);
				chk_skincolor_2.setChecked(false);
				chk_skincolor_3.setChecked(false);
				chk_skincolor_5.setChecked(false);
				chk_skincolor_6.setChecked(false);
		
				buttonView.setChecked(true);
			}
		}
		break;
		case R.id.color05:
		{
			if( isChecked == true )
			{
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 4);		
				
				Common.SKIN_COLOR = 4;
				
				set_skincolor();
				chk_skincolor_1.setChecked(false);
				chk_skincolor_2.setChecked(false);
				chk_skincolor_3.setChecked(false);
				chk_skincolor_4.setChecked(false);
				chk_skincolor_6.setChecked(false);
		
				buttonView.setChecked(true);
			}
		}
		break;
		case R.id.color06:
		{
			if( isChecked == true )
			{
				FileFunction.SaveIntPreference(this, "PREF_SETTING_SKIN_COLOR", 5);		
				
				Common.SKIN_COLOR = 5;
				
				set_skincolor();
				chk_skincolor_1.setChecked(false);
				chk_skincolor_2.setChecked(false);
				chk_skincolor_3.setChecked(false);
				chk_skincolor_4.setChecked(false);
				chk_skincolor_5.setChecked(false);
		
				buttonView.setChecked(true);
			}
		}
		break;		
	
		}
	}
	
	///**********************************************************************/  
	// 설정 정보 체크 (볼륨)
	
	public void check_volumn()
	{
		// mAudioManager comes from the parent activity; the range follows the alarm stream's
		// maximum on this device.
		int maxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		int volumn_size = FileFunction.GetIntPreference(this, "PREF_SETTING_VOLUMN");			
		
		// The maximum is set before the progress so the stored level is clamped to the alarm
		// range, not to the default maximum.
		seek_volumn.setMax(maxVolum);
		seek_volumn.setProgress(volumn_size);
	}
	
	///**********************************************************************/  
	// 설정 정보 체크 (스킨칼라)
	
	public void check_skincolor()
	{
		// Any stored value outside 0 to 5 checks no box at all.
		switch(  FileFunction.GetIntPreference(this, "PREF_SETTING_SKIN_COLOR") )  
		{
		case 0:
		{		
			chk_skincolor_1.setChecked(true);
		}
		break;	
		case 1:
		{
			chk_skincolor_2.setChecked(true);		
		}
		break;
		case 2:
		{			
			chk_skincolor_3.setChecked(true);
		}
		break;
		case 3:
		{			
			chk_skincolor_4.setChecked(true);
		}
		break;
		case 4:
		{
			chk_skincolor_5.setChecked(true);
		}
		break;
		case 5:
		{			
			chk_skincolor_6.setChecked(true);		
		}
		break;
		}
		
	}		
	
	///**********************************************************************/  
	// 설정 정보 체크 (스누즈)
	
	public void check_snooze()
	{
		// Any stored value other than 1, 5 or 10 leaves all three radios unchecked.
		switch( FileFunction.GetIntPreference(this, "PREF_SETTING_SNOOZETIME") )  
		{
		case 1:
			rb_snooze_1.setChecked(true);
			break;
		case 5:
			rb_snooze_5.setChecked(true);
			break;
		case 10:
			rb_snooze_10.setChecked(true);
			break;	

		}
		
	}
	
	///**********************************************************************/  
	// 스킨칼라 적용
    
	public void set_skincolor()
	{
		// The defaults are palette 1, so a SKIN_COLOR of 0 or any value outside 1 to 5 paints
		// palette 1.
		int color1=R.color.bg1;
		int edit_border1=R.drawable.edittext_border1;
		int btn_logout=R.drawable.btn_label_logout_1;
		int btn_facelogin = R.drawable.btn_label_login_1;
		int rb_snooze1=R.drawable.btn_snooze_1m_1;
		int rb_snooze5=R.drawable.btn_snooze_5m_1;
		int rb_snooze10=R.drawable.btn_snooze_10m_1;
		
		
		switch (Common.SKIN_COLOR)
		{
		case 1:
		{
			color1=R.color.bg1;
			edit_border1=R.drawable.edittext_border1;
			btn_logout=R.drawable.btn_label_logout_1;
			rb_snooze1=R.drawable.btn_snooze_1m_1;
			rb_snooze5=R.drawable.btn_snooze_5m_1;
			rb_snooze10=R.drawable.btn_snooze_10m_1;	
			btn_facelogin = R.drawable.btn_label_login_1;
		}
		break;
		
		case 2:
		{
			color1=R.color.bg2;
			edit_border1=R.drawable.edittext_border2;
			btn_logout=R.drawable.btn_label_logout_2;
			rb_snooze1=R.drawable.btn_snooze_1m_2;
			rb_snooze5=R.drawable.btn_snooze_5m_2;
			rb_snooze10=R.drawable.btn_snooze_10m_2;		
			btn_facelogin = R.drawable.btn_label_login_2;
		}
		break;
		
		case 3:
		{
			color1=R.color.bg3;
			edit_border1=R.drawable.edittext_border3;
			btn_logout=R.drawable.btn_label_logout_3;
			rb_snooze1=R.drawable.btn_snooze_1m_3;
			rb_snooze5=R.drawable.btn_snooze_5m_3;
			rb_snooze10=R.drawable.btn_snooze_10m_3;		
			btn_facelogin = R.drawable.btn_label_login_3;
		}
		break;
		
		case 4:
		{
			color1=R.color.bg4;
			edit_border1=R.drawable.edittext_border4;
			btn_logout=R.drawable.btn_label_logout_4;	
			rb_snooze1=R.drawable.btn_snooze_1m_4;
			rb_snooze5=R.drawable.btn_snooze_5m_4;
			rb_snooze10=R.drawable.btn_snooze_10m_4;		
			btn_facelogin = R.drawable.btn_label_login_4;
		}
		break;
		
		case 5:
		{
			color1=R.color.bg5;
			edit_border1=R.drawable.edittext_border5;
			btn_logout=R.drawable.btn_label_logout_5;
			rb_snooze1=R.drawable.btn_snooze_1m_5;
			rb_snooze5=R.drawable.btn_snooze_5m_5;
			rb_snooze10=R.drawable.btn_snooze_10m_5;		
			btn_facelogin = R.drawable.btn_label_login_5;
		}
		break;
	
		}		
		
		// The chosen colour tints the title bar and the five subtitles; the drawables below
		// restyle the email field, both login buttons and the three snooze radios.
		findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(color1));
		((TextView)findViewById(R.id.txt_subtitle1)).setTextColor(getResources().getColor(color1));
		((TextView)findViewById(R.id.txt_subtitle2)).setTextColor(getResources().getColor(color1));
		((TextView)findViewById(R.id.txt_subtitle3)).setTextColor(getResources().getColor(color1));
		((TextView)findViewById(R.id.txt_subtitle4)).setTextColor(getResources().getColor(color1));
		((TextView)findViewById(R.id.txt_subtitle5)).setTextColor(getResources().getColor(color1));
		
		
		
		findViewById(R.id.edit_1).setBackgroundResource(edit_border1);
		findViewById(R.id.btn_logout).setBackgroundResource(btn_logout);
		findViewById(R.id.id_btn_facebooklogin).setBackgroundResource(btn_facelogin);
		((RadioButton)findViewById(R.id.rb_snooze_1)).setButtonDrawable(rb_snooze1);
		((RadioButton)findViewById(R.id.rb_snooze_5)).setButtonDrawable(rb_snooze5);
		((RadioButton)findViewById(R.id.rb_snooze_10)).setButtonDrawable(rb_snooze10);
	}
	
	///**********************************************************************/  
	// 키보드 가리기
	
	private void hideKeyboard()
	{
		// Hides the soft keyboard for the window of the view that has focus.
		InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}	
	
	///**********************************************************************/  
	// 볼륨 조절 이벤트

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		
	}

	///**********************************************************************/  

	public void onStartTrackingTouch(SeekBar seekBar) 	{}  
	
	///**********************************************************************/  
	// 조절된 음량값 저장
	
	public void onStopTrackingTouch(SeekBar seekBar) 
	{				
		// Saves the raw seek position, which check_volumn reads back as progress on the next
		// visit.
		FileFunction.SaveIntPreference(this, "PREF_SETTING_VOLUMN", seekBar.getProgress());			
	}

	String accountEmail = null;
	
	@Override
	public void NetworkStart(int pCallType) 
	{
		// Only call types 0 and 20 show the progress overlay; type 2 starts without it.
		switch (pCallType) 
		{
		case 0:
			progressView.setVisibility(View.VISIBLE);
			break;
			
		case 20:
			progressView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void NetworkFinish(int pCallType) 
	{
		switch (pCallType) 
		{
		case 0:
			progressView.setVisibility(View.GONE);
			// Result "0" counts as success for call type 0; a missing or null response also counts
			// as failure and shows the notwork_fail message.
			if( networkRes != null && networkRes.result != null && networkRes.result.equals("0") )
			{
				profileBm = null;
				profileBm = bm;
				ImageView userProfileImage = (ImageView)findViewById(R.id.id_user_profile);
				userProfileImage.setImageBitmap(profileBm);
				
				// The cache key is the stored usn as text, e.g. usn 42 gives key "42"; that entry
				// is removed after the upload.
				if( ImageDownloader.tempBitmapCache != null && ImageDownloader.tempBitmapCache.containsKey(""+FileFunction.GetIntPreference(SettingActivity.this, "PREF_KEY_USER_USN")) )
				{
					ImageDownloader.tempBitmapCache.remove(""+FileFunction.GetIntPreference(SettingActivity.this, "PREF_KEY_USER_USN"));
				}		
			}
			else
			{
				notyPopDig(R.string.notwork_fail);
			}
			break;
			
		case 2:
		{
			progressView.setVisibility(View.GONE);
			// vApp.userInfo is filled by NetSuccessXmlData call type 2 from the first user in the
			// list; without it nothing is saved.
			if( vApp.userInfo != null )
			{
				FileFunction.SaveIntPreference(this, "PREF_KEY_USER_USN", vApp.userInfo.usn);
				FileFunction.SaveStringPreference(this, "PREF_KEY_USER_A_EMAIL", vApp.userInfo.email);
				FileFunction.SaveIntPreference(this, "PREF_KEY_USER_POINT", vApp.userInfo.point);

				// 쿼리 문자열 안의 작은따옴표 이스케이프
				String email = vApp.userInfo.email;
				// Single quotes are doubled before the value goes into the SQL text, e.g. a'b
				// becomes a''b.
				String safeEmail = email == null ? null : email.replace("'", "''");
				String query = String.format("update voice_list set vactor='%s'", safeEmail);
				Common.DB.query(query);
				
				// In direct-login mode the screen closes once the user data is saved.
				if( directGo == 1 )
				{
					finish();
				}
			}
		}
		break;
		
		case 20:
		{
			// Refreshes the screen with the login state just written, then asks for the user's
			// details by the stored usn, which come back as call type 2.
			checkLoginState();				
			aFunction.getUserLogin(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), null, null);
			
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String resId = GCMRegistrar.getRegistrationId(this);
			
			// With no registration id yet the device registers with GCMRegistrar; with one, the
			// existing id is sent for the stored usn.
			if( AFunction.isNullOrEmpty(resId) )
			{
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
			else
			{
				gcmFunction = new AFunction(this);	
				gcmFunction.saveGcm(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), resId);
			}
		}
		break;
		
		}
	}

	@Override
	public void NetSuccessXmlData(NetworkData pXmlData, int pCallType) 
	{
		switch (pCallType) 
		{
		case 0:
			if( pXmlData != null )
			{
				// A null response leaves the previous networkRes in place.
				networkRes = pXmlData;
			}
			break;
		case 2:
		{			
			if( pXmlData != null && pXmlData.user_list != null && pXmlData.user_list.size() != 0 )
			{
				vApp.userInfo = pXmlData.user_list.get(0);
			}
		}
		break;	
		
		case 20:
		{
			if( pXmlData != null )
			{
				Debug.ShowDebug("user usn----->"+pXmlData.result);
				// The result text is read as the new usn; only a positive value logs in, saving
				// usn, login flag 0 and the account email from onClick.
				if( Integer.parseInt(pXmlData.result) > 0 )
				{
					FileFunction.SaveIntPreference(this, "PREF_KEY_USER_USN", Integer.parseInt(pXmlData.result));			
					FileFunction.SaveIntPreference(this, "PREF_KEY_LOGIN_FLAG", 0);						
					FileFunction.SaveStringPreference(SettingActivity.this, "PREF_KEY_USER_A_EMAIL", accountEmail);						
				}
			}
		}
		break;
		
		case 14:
		{
			// The first notice address is stored in Common.eventUrl and handed to a NoticeRunnable
			// on a new thread.
			if( pXmlData != null && pXmlData.mNotiUrlList.size() != 0 )
			{
				Debug.ShowDebug(pXmlData.mNotiUrlList.get(0));
				Common.eventUrl = null;
				Common.eventUrl = pXmlData.mNotiUrlList.get(0);
				NoticeRunnable mNotiRunnable = new NoticeRunnable(this, Common.eventUrl);
				new Thread(mNotiRunnable).start();
			}
		}
		break;
		}
	}

	@Override
	public void NetError(String pResultMessage, int pResultCode, int pCallType) 
	{
		// Each failure only hides the progress overlay; no message is shown here.
		switch (pCallType) 
		{
		case 0:
			progressView.setVisibility(View.GONE);
			break;
			
		case 2:
			progressView.setVisibility(View.GONE);
			break;
			
		case 20:
			progressView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void purchaseSuccess() 
	{

	}

	@Override
	public void purchaseFail() 
	{
		
	}

	@Override
	public void dialogConfirmClick(int pDialogId) 
	{
		// In direct-login mode, confirming dialog 0 closes the screen.
		if( pDialogId == 0 )
		{ 
			if( directGo == 1 )
			{
				finish();
			}
		}
	}

	@Override
	public void dialogCancelClick(int pDialogId) 
	{
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Cancelled pick or crop results are ignored, leaving the current picture unchanged.
    	if (resultCode == RESULT_OK) 
    	{
    		switch (requestCode)
    		{
    		case 1:
    		{
    			   mImageCaptureUri = data.getData();
    			   
    			   // The picked image is copied into a new crop file, so the crop step writes into
    			   // that file and not into the gallery original.
    			   File mSource = CommonFunction.getImageFile(SettingActivity.this, mImageCaptureUri);
    			   
    			   mImageCaptureUri = CommonFunction.createSaveCropFile();
    			   
    			   File mDestSource = new File(mImageCaptureUri.getPath());
    			   
    			   CommonFunction.copyFile(mSource, mDestSource);    			   
    			   

    			   // Asks the crop activity for a 150 by 150 square at a 1:1 ratio, written back
    			   // to the same URI, with the result returning as request code 2.
    			   Intent intent = new Intent("com.android.camera.action.CROP");    			   
    			   intent.setDataAndType(mImageCaptureUri, "image/*");
    			   intent.putExtra("output", mImageCaptureUri);
    			   intent.putExtra("outputX", 150); // crop한 이미지의 x축 크기
    			   intent.putExtra("outputY", 150); // crop한 이미지의 y축 크기
    			   intent.putExtra("aspectX", 1); // crop 박스의 x축 비율
    			   intent.putExtra("aspectY", 1); // crop 박스의 y축 비율
    			   intent.putExtra("scale", true);    			   
    			   startActivityForResult(intent, 2);
    		}
    		break;
    			
    		case 2:
    			
    			// Reads the crop file that the request 1 branch created and that the crop step
    			// filled.
    			String full_path=mImageCaptureUri.getPath();
    			
    			Debug.ShowDebug(full_path);
    			
    			bm=null;
    			bm=BitmapFactory.decodeFile(full_path);

    			// Uploads the bitmap for the stored usn; bm becomes the shown profile picture only
    			// when call type 0 finishes with result "0".
    			aFunction.getUseJoin(bm,FileFunction.GetIntPreference(SettingActivity.this, "PREF_KEY_USER_USN"));
    			break;
    		}
    	}
    }

	@Override
	public void run() 
	{
		// Fetches only while the static picture is empty, so screens opened after it is loaded
		// reuse it without a network call.
		if( profileBm == null )
		{	
			profileBm = null;
			// Posts the stored usn as text and asks for a 150 by 150 bitmap, matching the crop
			// size used for uploads.
			profileBm = NetFunction.getBitmapFromPostUrl("http://www.company.example/valarm/get_profile.itte", FileFunction.GetIntPreference(SettingActivity.this, "PREF_KEY_USER_USN")+"", 150, 150);
		
			// Views may only be touched on the main thread, so the image is set through uiHandler,
			// 300 ms later.
			uiHandler.postDelayed(new Runnable() 
			{
				public void run() 
				{
					ImageView userProfileImage = (ImageView)findViewById(R.id.id_user_profile);
					userProfileImage.setImageBitmap(profileBm);
				}
			}, 300L);
		}
	}
}
