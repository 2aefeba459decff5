/*
 * Wraps one private SharedPreferences file as a process-wide singleton, with a getter and a setter
 * for each key constant. Each setter puts its value through one shared Editor and commits at once,
 * so values are written synchronously; getters return "" for missing keys. The user account is
 * stored as a Java-serialized object encoded as Base64 text. checkReverseSerial compares a
 * caller's serial with the one saved by setReverseSerial.
 */
package com.pos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class UserSettings {
	public static final String DOWNURL_KEY = "downurl";
	public static final String USERNAME_KEY = "username";
	public static final String PASSWORD_KEY = "password";
	public static final String MERC_ID_KEY = "mercId";
	public static final String MERC_NM_KEY = "mercNm";
	public static final String MD5_SEC_KEY = "md5SecKey";	
	public static final String MERC_STS_KEY = "mercSts";
	public static final String USER_KEY = "user";
	public static final String REVERSE_SERIAL_KEY = "ReverseSerial";
	/**
	 * Created on the first getInstance call and reused afterwards; the Context from that first
	 * call decides which preferences are used.
	 */
	private static UserSettings instance;
	
	private SharedPreferences prefs;
	/**
	 * One Editor is reused by every setter and by remove; since each commits right after its
	 * change, no pending edit is carried between calls.
	 */
	private SharedPreferences.Editor editor;
	
	private UserSettings(Context context) {
		this.prefs = context.getSharedPreferences("tftpos", Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}
	
	/**
	 * Context arguments after the first call are ignored once the instance exists.
	 */
	public static UserSettings getInstance(Context context) {
		if(instance == null) {
			instance = new UserSettings(context);
		}
		return instance;
	}
	
	public String getUserName() {
		// 如果没有USERNAME_KEY，返回默认值""
		return this.prefs.getString(USERNAME_KEY, ""); 
	}
	
	public void setUserName(String userName) {
		this.editor.putString(USERNAME_KEY, userName);
		this.editor.commit();
	}
	/**冲正流水号*/
	public void setReverseSerial(String reverseSerial) {
		this.editor.putString(REVERSE_SERIAL_KEY, reverseSerial);
		this.editor.commit();
	}
	/**冲正流水号*/
	public boolean checkReverseSerial(String Serial) {
		// True only when a non-empty serial is stored and equals Serial exactly; nothing stored
		// gives false even for an empty Serial, and a null Serial gives false.
		String str = this.prefs.getString(REVERSE_SERIAL_KEY, "");
		System.out.println("kkk 上次冲正 流水号"+str);
		if(str.isEmpty()){
			return false;
		}
		if (str.equals(Serial)) {
			return true;
		}else{
			return false;
		}
	}
	public String getDownUrl() {
		return this.prefs.getString(DOWNURL_KEY, "");
	}
	
	public void setDownUrl(String url){
		this.editor.putString(DOWNURL_KEY, url);
		this.editor.commit();
	}
	
	public String getPassword() {
		return this.prefs.getString(PASSWORD_KEY, "");
	}
	
	public void setPassword(String password) {
		this.editor.putString(PASSWORD_KEY, password);
		this.editor.commit();
	}
	
	public String getMercId() {
		return this.prefs.getString(MERC_ID_KEY, "");
	}
	
	public void setMercId(String term_id) {
		this.editor.putString(MERC_ID_KEY, term_id);
		this.editor.commit();
	}
	
	public String getMercNm() {
		return this.prefs.getString(MERC_NM_KEY, "");
	}
	
	public void setMercNm(String mercNm) {
		this.editor.putString(MERC_NM_KEY, mercNm);
		this.editor.commit();
	}
	
	public String getMd5SecKey() {
		return this.prefs.getString(MD5_SEC_KEY, "");
	}
	
	public void setMd5SecKey(String md5SecKey) {
		this.editor.putString(MD5_SEC_KEY, md5SecKey);
		this.editor.commit();
	}
	
	public String getMercSts() {
		return this.prefs.getString(MERC_STS_KEY, "");
	}
	
	public void setMercSts(String mercSts) {
		this.editor.putString(MERC_STS_KEY, mercSts);
		this.editor.commit();
	}
	
	/**
	 * Returns null both when nothing is stored and when decoding or deserialising fails, so
	 * callers cannot tell the two cases apart.
	 */
	public app.bank.UserAccount getUserInfo() {
		String payload = this.prefs.getString(USER_KEY, null);
		if(payload == null) {
			return null;
		}
		// Reverses saveUserInfo: Base64 text back to bytes, then ObjectInputStream rebuilds the
		// object; a stored object of another class fails the cast and also yields null.
		byte[] buf = Base64.decodeBase64(payload.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			return (app.bank.UserAccount)ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("get user fail.");
			return null;
		}
	}
	
	/**
	 * Serialises the account, Base64-encodes the bytes and stores the text under USER_KEY. On
	 * IOException the error is printed and the previously stored value is left unchanged.
	 */
	public void saveUserInfo(app.bank.UserAccount account) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(account);
			String payload = new String(Base64.encodeBase64(baos.toByteArray()));
			this.editor.putString(USER_KEY, payload);
			this.editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("save user fail.");
		}
	}
	
	/**
	 * Accepts any key, including the constants above, and commits immediately like the setters.
	 */
	public void remove(String key){
		this.editor.remove(key);
		System.out.println("remove-------");
		this.editor.commit();
	}
	
}
