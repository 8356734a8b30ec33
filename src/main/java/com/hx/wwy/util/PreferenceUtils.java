/*
 * Stores the logged-in user's identifiers, chat login, notification switches and class and grade
 * choices in the private SharedPreferences file named by PREFERENCE_NAME. One instance is kept in
 * a static field and created by getInstance, which also opens a fresh static editor on every call.
 * Every setter writes through that shared editor and commits at once. Callers must therefore go
 * through getInstance before any setter, since the constructor alone leaves the editor unset.
 */
package com.hx.wwy.util;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * 用户信息保存
 */
public class PreferenceUtils {
	public static final String PREFERENCE_NAME = "saveInfo";
	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
    
    /**当前用户id*/
    public final String HX_USERNAME = "hxid";

	private final String HX_PWD="hxpwd";
	private final String USERID="userid";
	private final String USERPWD="userpwd";
	private final String CHILDCLASSID="childClassId";
	private final String UMMESSAGE = "ummessage";

	/**
	 * Both fields are static, so all holders of the instance share them; getInstance replaces the
	 * editor on each call.
	 */
	private static  SharedPreferences mSharedPreferences;
	private static   SharedPreferences.Editor editor;
	
	private static PreferenceUtils mPreferenceUtils;
	/**
	 * Only opens the preferences file; the editor comes from getInstance, not from here.
	 */
	protected PreferenceUtils(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void putString(String key,String value){
		editor.putString(key, value);
		editor.commit();
		
	}
	
	/**
	 * A missing key reads as an empty string, unlike getHxUserName, getUid and getPwd, which
	 * return null.
	 */
	public String getString(String key){
		return mSharedPreferences.getString(key, "");
	}
	
	/**
	 * Reads "userId", a different key from the "userid" used by getUid and setUid.
	 */
	public String getUserId(){
		return getString("userId");
	}
	
	
	/**
	 * Shares the "teacherClassId" key with commitUser, saveTeacherChooseClassId and
	 * getTeacherChooseClassId, so a later class choice replaces the value saved at login.
	 */
	public String getTeacherClassId(){
		return getString("teacherClassId");
	}
	
	public String getChildId(){
		return getString("childId");
	}
	
	public String getSessionId(){
		return getString("sessionId");
	}
	
	public String getPhoto(){
		return getString("photo");
	}
	
	public void setPhoto(String photo){
	    if(null!=photo){
	        editor.putString("photo", photo).commit();
	    }
	}

	public  void setHXState(Boolean state){
		if(null!=state){
			editor.putBoolean("HXState", state).commit();
		}
	}
	public  boolean getHXState(){
		return mSharedPreferences.getBoolean("HXState", false);
	}
	/**
	 * Writes all five values in one commit and returns its success flag. Unlike the single setters
	 * there is no null check; a null value removes its key, which then reads back as an empty
	 * string through getString.
	 */
	public boolean commitUser(String userId,String childId,String teacherClassId,String sessionId,String photo){
		editor.putString("userId", userId);
		editor.putString("childId", childId);
		editor.putString("teacherClassId", teacherClassId);
		editor.putString("sessionId", sessionId);
		editor.putString("photo", photo);
		return editor.commit();
	}
	
	public String getHxUserName(){
	    return mSharedPreferences.getString(HX_USERNAME, null);
	}

	public String getHxPassword(){
		return mSharedPreferences.getString(HX_PWD, null);
	}

	public void setUserName(String hxname){
		if(null!=hxname){
			editor.putString(HX_USERNAME, hxname).commit();
		}
	}

	public void setPassword(String pwd){
		if(null!=pwd){
			editor.putString(HX_PWD, pwd).commit();
		}
	}

	public  String getUid(){
		return mSharedPreferences.getString(USERID, null);
	}
	/**
	 * Stores an unread flag rather than a count; getMessageCount reads false until this is called.
	 */
	public  void setMessageCount(boolean unread){
		editor.putBoolean(UMMESSAGE, unread).commit();
	}

	public  boolean getMessageCount(){
		return mSharedPreferences.getBoolean(UMMESSAGE, false);
	}


	public  void setUid(String uid){
		if(null!=uid) {
			editor.putString(USERID, uid).commit();
		}
	}


	public  String getPwd(){
		return mSharedPreferences.getString(USERPWD, null);
	}

	public  void setPwd(String pwd){
		if(null!=pwd) {
			editor.putString(USERPWD, pwd).commit();
		}
	}


	public  void setChildId(String id){
		if(null!=id) {
			editor.putString("childId", id).commit();
		}
	}




	/**
	 * Only the first Context is used to open the file; later calls just refresh the shared editor.
	 */
	public static PreferenceUtils getInstance(Context cxt){
		if(mPreferenceUtils==null){
			mPreferenceUtils = new PreferenceUtils(cxt);
		}
		// A new editor on each call drops any puts left uncommitted on the previous one.
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}
	public void setSettingMsgNotification(boolean enabled) {
	    editor.putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled);
	    editor.commit();
	}
	
	public boolean getSettingMsgNotification() {
	    // The notification, sound, vibrate and speaker switches read as on until a setter stores
	    // false.
	    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}
	
	public void setSettingMsgSound(boolean enabled) {
	    editor.putBoolean(SHARED_KEY_SETTING_SOUND, enabled);
	    editor.commit();
	}
	
	public boolean getSettingMsgSound() {
	    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}
	
	public void setSettingMsgVibrate(boolean enabled) {
	    editor.putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled);
	    editor.commit();
	}
	
	public boolean getSettingMsgVibrate() {
	    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}
	
	public void setSettingMsgSpeaker(boolean enabled) {
	    editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, enabled);
	    editor.commit();
	}
	
	public boolean getSettingMsgSpeaker() {
	    return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}

	public void setChooseChildClassId(String classId){
		editor.putString(CHILDCLASSID, classId);
		editor.commit();
	}

	public String getChooseChildClassId(){
		return mSharedPreferences.getString(CHILDCLASSID, "");
	}

	/**
	 * Clears the file through a separate editor, so the shared editor and any puts pending on it
	 * are left as they were.
	 */
	public void clearPreference(Context context){
		mSharedPreferences = context.getSharedPreferences(PreferenceUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
		mSharedPreferences.edit().clear().commit();
	}

	public void saveChooseGradeId(String gradeId) {
		editor.putString("gradeId",gradeId);
		editor.commit();
	}

	public String getChooseGradeId(){
		return mSharedPreferences.getString("gradeId","");
	}

	public void saveTeacherChooseClassId(String classId){
		editor.putString("teacherClassId",classId);
		editor.commit();
	}

	public void saveTeacherChooseGradeId(String gradeId){
		editor.putString("teacherGradeId",gradeId);
		editor.commit();
	}

	public String getTeacherChooseClassId(){
		return mSharedPreferences.getString("teacherClassId","");
	}

	public String getTeacherGradeId(){
		return mSharedPreferences.getString("teacherGradeId","");
	}

	public void saveVersionNumber(String versionNumber){
		editor.putString("versionNumber",versionNumber);
		editor.commit();
	}

	public String getVersionNumber(){
		return mSharedPreferences.getString("versionNumber","");
	}

	/**
	 * Android applies clear before any puts in the same commit, so values put on the shared editor
	 * but not yet committed survive while everything else is removed.
	 */
	public void clearAll(){
		editor.clear();
		editor.commit();
	}
}
