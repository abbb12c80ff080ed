/*
 * Holds one recorded voice row: its key, label, length, actor and registration date, plus
 * list-screen flags for focus and playback. The list screen passes it to the player as a
 * Serializable bundle value.
 */
package kr.cyberel.projectA.vlist;

import java.io.Serializable;

public class Voice implements Serializable {
	/**
	 * The key used in the file name voice<VSrl>.mp4 and, as a string, as the playback key.
	 */
	public int VSrl;
	public String VLabel;
	public String VTime;
	public String VActor;
	public String vShareRight;
	public int downloadFlag;
	/**
	 * VoiceAdapter shows its first 10 characters, so it must be at least 10 characters long.
	 */
	public String RegDate;
	public String vServerToken=null;
	
	// 목록에서 Focus한 아이템 인지 여부 정보
	public boolean isFocused = false;
	/**
	 * Set by VlistActivity's audio callbacks and read by VoiceAdapter to choose between the play
	 * and stop buttons.
	 */
	public boolean isPlaying = false;

	public Voice(){

	}
	
	public Voice(int _VSrl, String _VLable, String _VTime, String _VActor, String _RegDate){
		VSrl = _VSrl;
		VLabel =  _VLable;
		VTime = _VTime;
		VActor = _VActor;
		RegDate = _RegDate;
	}
	
	public void setFocus(boolean _isFocused) {
		isFocused = _isFocused;
	}
	
	public boolean getFocus() {
		return isFocused;
	}
	
	
	public int getVSrl(){
		return VSrl;
	}
	
	public String getVLabel(){
		return VLabel;
	}
	
	public String getVTime(){
		return VTime;
	}
	
	/* Setter */
	public void setVLavel(String _Label){
		VLabel = _Label;
	}

	public void setVTime(String _Time){
		VTime = _Time;
	}

}
