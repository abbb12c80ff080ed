/*
 * Turns audio-state broadcasts into calls on a listener given at construction. onReceive passes
 * any non-null intent to receiverAction, which matches the action case-insensitively against six
 * action strings and forwards the intent's "key" extra. A null or empty action, or one that
 * matches none of the six, produces no call.
 */
package kr.cyberel.projectA.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.cyberel.projectA.Util.Util;

public class MusicReceiver extends BroadcastReceiver {
  
  public interface MusicReceiverListener {
    void onAudioStart(String key);

    void onAudioPause(String key);

    void onAudioPlay(String key);

    void onAudioComplete(String key);

    void onAudioPrepare(String key);

    void onAudioError(String key);
  }

  /**
   * Must be non-null before a matching broadcast arrives, because it is called without a check.
   */
  private MusicReceiverListener listener = null;
  private String key;
  
  
  public MusicReceiver(MusicReceiverListener listen){
    listener = listen;
  }
  
  @Override
  public void onReceive(Context context, Intent intent){
    if(intent != null){
      receiverAction(intent);
    }
  }
  
  public void receiverAction(Intent intent){
    String action = intent.getAction();
    if(action == null || Util.isEmpty(action)){
      return;
    }
    
    // Overwritten by every broadcast that has an action, even one that matches nothing; it is null
    // when the extra is absent.
    this.key = intent.getStringExtra("key");
    
    if(action.equalsIgnoreCase("kr.cyberel.voice.start")){
      listener.onAudioStart(key);
    }else if(action.equalsIgnoreCase("kr.cyberel.voice.pause")){
      listener.onAudioPause(key);
    }else if(action.equalsIgnoreCase("kr.cyberel.voice.play")){
      listener.onAudioPlay(key);
    }else if(action.equalsIgnoreCase("com.EMG.Softbook.complete")){
      listener.onAudioComplete(key);
    }else if(action.equalsIgnoreCase("kr.cyberel.voice.prepare")){
      listener.onAudioPrepare(key);
    }else if(action.equalsIgnoreCase("kr.cyberel.voice.error")){
      listener.onAudioError(key);
    }
  }

}
