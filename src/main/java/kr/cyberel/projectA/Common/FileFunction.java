/*
 * Reads and writes integer and string values in the private shared-preferences file "pref". It
 * caches the preferences object and one editor in Common's static fields so every call reuses
 * them. The preference methods are static synchronized, so calls are serialized on the class. A
 * getter may create Pref without an editor, which is why the setters check the editor separately.
 * It also renames voice files found through AFunction.getVoiceFilePath.
 */
package kr.cyberel.projectA.Common;

import android.content.Context;

import java.io.File;

public class FileFunction {
  public static synchronized void SaveIntPreference(Context context, String Key, int Val) {

    if (Common.Pref == null) {
      Common.Pref = context.getSharedPreferences("pref", 0);
      Common.PrefEdit = Common.Pref.edit();    // edit 셋팅
    }

    // Covers the case where a getter created Pref first and left PrefEdit unset.
    if (Common.PrefEdit == null) {// 한번을 놓치면 다음이 안됨..
      Common.PrefEdit = Common.Pref.edit();
    }

    Common.PrefEdit.putInt(Key, Val);
    // commit writes to storage synchronously before it returns.
    Common.PrefEdit.commit();
  }


  public static synchronized int GetIntPreference(Context context, String Key) {

    // Per-key defaults apply when the key is absent: PREF_KEY_LOGIN_FLAG gives 1,
    // PREF_SETTING_SNOOZETIME gives 5, PREF_KEY_USER_ONE_JOIN gives 0, and any other key gives -1.
    int defaultInt = -1;


    // 로그인 확인 키값 디폴트 1
    if (Key.equals("PREF_KEY_LOGIN_FLAG")) {
      defaultInt = 1;
    }

    if (Common.Pref == null) {
      Common.Pref = context.getSharedPreferences("pref", 0);
    }

    // 기본값 5
    if (Key.equals("PREF_SETTING_SNOOZETIME")) {
      defaultInt = 5;
    }
    if (Key.equals("PREF_SETTING_VOLUMN")) {
      defaultInt = -1;
    }
    if (Key.equals("PREF_SETTING_SKIN_COLOR")) {
      defaultInt = -1;
    }
    if (Key.equals("PREF_KEY_FACEBOOK_CHECK")) {
      defaultInt = -1;
    }

    // 계정으로 처음 설치후 등록했는지 확인하는 분기
    if (Key.equals("PREF_KEY_USER_ONE_JOIN")) {
      defaultInt = 0;
    }

    int resultint = Common.Pref.getInt(Key, defaultInt);


    return resultint;
  }

  public static synchronized void SaveStringPreference(Context context, String Key, String Val) {

    if (Common.Pref == null) {
      Common.Pref = context.getSharedPreferences("pref", 0);
      Common.PrefEdit = Common.Pref.edit();    // edit 셋팅
    }

    if (Common.PrefEdit == null) {// 한번을 놓치면 다음이 안됨..
      Common.PrefEdit = Common.Pref.edit();
    }

    Common.PrefEdit.putString(Key, Val);
    Common.PrefEdit.commit();
  }


  public static synchronized String GetStringPreference(Context context, String Key) {

    // A missing key reads back as an empty string, not null.
    String defaultValueString = "";
    if (Common.Pref == null) {
      Common.Pref = context.getSharedPreferences("pref", 0);
    }
    String resultString = Common.Pref.getString(Key, defaultValueString);


    return resultString;
  }


  public static void fileNameRename(String orgName, String dstName) {

    File ofile = new File(AFunction.getVoiceFilePath(orgName));
    File nfile = new File(AFunction.getVoiceFilePath(dstName));

    Debug.ShowDebug(ofile.getAbsolutePath());
    Debug.ShowDebug(nfile.getAbsolutePath());

    // The boolean result of renameTo is not checked; if the source file still exists afterwards,
    // it is deleted.
    ofile.renameTo(nfile);

    if (ofile.exists()) {
      ofile.delete();
    }

  }
}
