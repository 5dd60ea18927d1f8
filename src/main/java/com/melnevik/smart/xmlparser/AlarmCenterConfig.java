/*
 * Holds alarm-center settings as plain int fields with getters and setters, plus two helpers that
 * turn fields into display text: getVolumeText maps keyToneVolume to a string and
 * getLanguageStrResId maps language to a voice-name resource id. clone builds an independent copy
 * field by field, and the nested Timeralm has its own three-int copy. The text helpers read
 * strings through MyAppContext.getInstance(), so they need the app context to be set up.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.global.MyAppContext;
import com.melnevik.smarthome2.R;

import java.io.Serializable;

public class AlarmCenterConfig implements Cloneable, Serializable{
	private static final long serialVersionUID = 4569840714210342538L;
	int alarmVol;
	/**
	 * Returns the ringTime field, the same field that setringTime writes.
	 */
	public int getalarmTime() {
		return ringTime;
	}
	public void setringTime(int ringTime) {
		this.ringTime = ringTime;
	}
	public int getbklTime() {
		return bklTime;
	}
	public void setbklTime(int bklTime) {
		this.bklTime = bklTime;
	}
	public int getArmDelay() {
		return armDelay;
	}
	public void setArmDelay(int _armDelay) {
		this.armDelay=_armDelay;
	}
	public int getAlarmDelay() {
		return alarmDelay;
	}
	public void setAlarmDelay(int _alarmDelay) {
		this.alarmDelay=_alarmDelay;
	}
	public int getCallInRingTime() {
		return callInRingTime;
	}
	public void setCallInRingTime(int _CallInRingTime) {
		this.callInRingTime=_CallInRingTime;
	}

	public void setAlarmVolume(int _alarmv) {
		this.alarmVol = _alarmv;
	}
	public int getAlarmVolume(){
		return alarmVol;
	}
	int speechVol;
	public void setMessageVolume(int speechvol){
		this.speechVol = speechvol;
	}
	public int getMessageVol(){
		return speechVol;
	}
	int gsmVol;
	public void setGsmVol(int gsmvol){
		this.gsmVol = gsmvol;
	}
	public int getGsmVol(){
		return gsmVol;
	}
	int ringTime;
	int bklTime;    //背光
	int armDelay;//布防
	public int getvolume(){
		return keyToneVolume;
	}
	public String getVolumeText(){
		String txt;
		// 0 gives the mute string and 1 gives the low string. 2 and any other value, negatives
		// included, fall through to the loud string.
		switch(keyToneVolume){
			case 0:
				txt = MyAppContext.getInstance().getString(R.string.mute);
				break;
			case 1:
				txt = MyAppContext.getInstance().getString(R.string.low);
				break;
			case 2:
				txt = MyAppContext.getInstance().getString(R.string.loud);
				break;
			default:
				txt = MyAppContext.getInstance().getString(R.string.loud);
				break;
		}
		return txt;
	}
	public void setvolume(int _volume){
		this.keyToneVolume=_volume;
	}
	public int getTimezone() {
		return timezone;
	}

	public void setTimezone(int _timezone) {
		this.timezone=_timezone;
	}
	int alarmDelay;//报警
	/**
	 * No field of the enclosing class holds a Timeralm. Its clone copies flag, time1 and time2
	 * into a new instance.
	 */
	public static class Timeralm {
		public int flag;
		public int time1;
		public int time2;
		public Timeralm clone() {
			Timeralm timer = new Timeralm();
			timer.flag = this.flag;
			timer.time1 = this.time1;
			timer.time2 = this.time2;
			return timer;
		}
	}

	int callInRingTime;	//电话响铃时间
	int keyToneVolume;
	int timezone;
	int language;

	/**
	 * Builds a fresh instance and copies all eleven int fields rather than calling super.clone(),
	 * so no CloneNotSupportedException can arise. Any field added later has to be copied here as
	 * well.
	 */
	public AlarmCenterConfig clone() {
		AlarmCenterConfig configalm = new AlarmCenterConfig();
		configalm.ringTime = this.ringTime;
		configalm.bklTime = this.bklTime;
		configalm.armDelay=this.armDelay;
		configalm.alarmDelay=this.alarmDelay;
		configalm.callInRingTime=this.callInRingTime;
		configalm.keyToneVolume = this.keyToneVolume;
		configalm.timezone = this.timezone;
		configalm.alarmVol = this.alarmVol;
		configalm.speechVol = this.speechVol;
		configalm.gsmVol = this.gsmVol;
		configalm.language = this.language;

		return configalm;
	}

	/**
	 * Only ringTime, bklTime, armDelay, callInRingTime and keyToneVolume appear in the text. The
	 * other fields are left out.
	 */
	public String toString() {
		return "ringTime:" + ringTime + " bklTime:" + bklTime + 
				" cutAlm: bfDelay" + armDelay + " cfDelay" + 
				" telRingTime" + callInRingTime +
				" keyToneVolume:" + keyToneVolume + " pwdKey:";
	}
	/**
	 * language is 1-based: values 1 to 18 index nameids at language-1, so 3 yields chinese_female
	 * and 18 yields russia_male. 0, negatives and anything above 18 return 0, which is not a valid
	 * resource id.
	 */
	public int getLanguageStrResId(){
		int resId = 0;
		int[] nameids = {
				R.string.english_female,
				R.string.english_male,
				R.string.chinese_female,
				R.string.chinese_male,	
				R.string.german_female,
				R.string.german_male,
				R.string.spanish_female,
				R.string.spanish_male,
				R.string.dutch_female,
				R.string.dutch_male,
				R.string.sweden_female,
				R.string.sweden_male,
				R.string.franch_female,
				R.string.franch_male,
				R.string.turkey_female,
				R.string.turkey_male,
				R.string.russia_female,
				R.string.russia_male,
				
		};
		if(language > 0 && language <= nameids.length){
			resId = nameids[language-1];
		}else{
			resId = 0;
		}
		return resId;
	}
	public void setLanguage(int _language){
		this.language=_language;
	}
	public int getLanguage(){
		return this.language;
	}
}
