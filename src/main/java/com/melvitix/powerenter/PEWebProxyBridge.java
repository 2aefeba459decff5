/*
 * Exposes named PEKeyBoard instances to JavaScript in a WebView through three parallel lists
 * (keyboards, names, attribute sets) whose entries at one index belong together. Page script
 * creates a keyboard by name, sets attributes through setters that only edit the stored
 * PEEditTextAttrSet, then calls initPEKeyBoard to push them into the keyboard; later attribute
 * changes need another initPEKeyBoard. Most methods find the name by linear search and forward to
 * the first match; unknown names make getters return null or -1 and other calls do nothing. Update
 * callbacks reach the page as javascript: URLs loaded into the WebView.
 */
package com.melvitix.powerenter;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class PEWebProxyBridge extends Activity {
	
	/**
	 * Index-aligned with the two lists below; every add and remove must touch all three at the
	 * same index.
	 */
	private List<PEKeyBoard> PEKeyBoards;
	private List<String> PEKbdName;
	private List<PEEditTextAttrSet> PEKbdattr;
	
	private Context PEcontext;
	/**
	 * Kept as Object and cast back to WebView inside the update callback.
	 */
	private Object webView;
	
	/**
	 * 此函数接受两个参数：context 和 webView，webView 为需要开启软键盘的 WebView对象
	 * 
	 * @see WebView
	 */	
	public PEWebProxyBridge(Context context, WebView webView1){ 
		PEcontext = context;
		PEKeyBoards = new ArrayList<PEKeyBoard>();
		PEKbdName = new ArrayList<String>();
		PEKbdattr = new ArrayList<PEEditTextAttrSet>();
		webView=  webView1; 
	}
	
	/**
	 * 创建指定名称的密码输入框，最多保留5个，超出时销毁最早创建的一个。
	 */
	@JavascriptInterface 
	public boolean createKeyBoard (String name) {
		boolean result = false;
		if(name != null){
			result = true;
			// Eviction runs before the duplicate check. With names a..e, creating "c" destroys
			// "a", finds "c" and returns true, leaving b..e; creating "a" destroys it and appends
			// a fresh "a".
			if(PEKeyBoards.size() >= 5){
				PEKeyBoards.get(0).destroy();
				PEKeyBoards.remove(0);
				PEKbdName.remove(0);
				PEKbdattr.remove(0);
			}
			
			// An existing name returns true without creating anything, so its attributes and
			// native state stay as they are.
			for(int i = 0; i< PEKeyBoards.size(); i++){
				if(PEKbdName.get(i).equals(name)){
					return result;
				}
			}
			PEKeyBoard PeKeyboard = new PEKeyBoard(PEcontext,name);
			// A default attribute set is stored with the name; setters fill it in before
			// initPESoftKeyBoard uses it.
			PEEditTextAttrSet Attr = new PEEditTextAttrSet();
			Attr.name = name;
			PEKeyBoards.add(PeKeyboard);
			PEKbdName.add(name);
			PEKbdattr.add(Attr);
		}
		return result;
	}
	
	/**
	 * 使用已设置的属性初始化指定名称的密码输入框
	 */
	@JavascriptInterface 
	public void initPEKeyBoard(String name) {
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				// The boolean result is dropped; the set is never null here because createKeyBoard
				// always adds one with each keyboard.
				PEKeyBoards.get(i).initPESoftKeyBoard(PEKbdattr.get(i));
				return;
			}
		}
	}
	
	/**
	 * 为JavaScript提供接口的类不能使用 PEKeyBoardUpdateInterface接口，
	 * 此方法设置密码更新时在 WebView 中调用的 JavaScript 函数名
	 */	
	@JavascriptInterface 
	public void setUpdateInterface(String name, final String function) {

		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKeyBoards.get(i).setWebViewUpdateFuncName(function);
				// MyReceiver calls update with (function name, keyboard name, length), so here
				// "name" is the JS function and "bank" the keyboard name. Function "onPwd",
				// keyboard "pwd1", length 6 gives javascript:onPwd("pwd1",6); the function name
				// goes in unquoted.
				PEKeyBoards.get(i).setUpdateInterface(new PEKeyBoardUpdateInterface() {

					@Override
					public void update(String name, String bank, int len) {
						((WebView) webView).loadUrl("javascript:"+ name + "("+ quoteJsString(bank) + "," + len +  ")");
					}					
				});
				return;
			}
		}
	}

	private static String quoteJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// A char is at most 0xFFFF, so the hex text has one to four digits and padding to
				// four is enough.
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * 销毁密码输入框，用于释放资源。
	 */
	@JavascriptInterface 
	public void destroyKeyBoard (String name) {
		// Calls the keyboard's destroy, then removes the same index from all three lists to keep
		// them aligned.
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKeyBoards.get(i).destroy();
				PEKeyBoards.remove(i);
				PEKbdName.remove(i);
				PEKbdattr.remove(i);
				return;
			}
		}
	}
	
	@JavascriptInterface 
	public void openKeyBoard(String name){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKeyBoards.get(i).openPEKbd();
				return;
			}
		}
	}
	
	@JavascriptInterface 
	public void clearKeyBoard(String name){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKeyBoards.get(i).clear();
				return;
			}
		}
	}
	
	@JavascriptInterface 
	public String getValue(String name, String nonce) {
		// Stays null for an unknown name, and PEKeyBoard also returns null when it is not
		// initialized, so the caller cannot tell the two cases apart.
		String cipherText = null;
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				cipherText = PEKeyBoards.get(i).getValue(nonce);
				break;
			}
		}
		return cipherText;
	}
	/**
	 * This and the following setters only change the stored attribute set; the keyboard sees the
	 * value on the next initPEKeyBoard.
	 */
	@JavascriptInterface 
	public void setKeyBoardType(String name, short softkbdType){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).softkbdType = softkbdType;
				return;
				}
		}
	}
	@JavascriptInterface 
	public void setKeyBoardRandom(String name, boolean random){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).kbdRandom = random;
				return;
				}
		}
	}
	@JavascriptInterface 
	public void setKeyBoardMode (String name, short keyboardMode){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).softkbdMode = keyboardMode;
				return;
				}
		}
	}
	
	@JavascriptInterface 
	public void setEncryptType(String name, int Type){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).encryptType = Type;
				return;
				}
		}
	}
	
	@JavascriptInterface 
	public void setMaxLength(String name, int max){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).maxLength = max;
				return;
				}
		}
	}
	
	@JavascriptInterface 
	public void setMinLength(String name, int min){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).minLength = min;
				return;
				}
		}
	}
	
	@JavascriptInterface 
	public void setKeyBoardVibrator(String name, boolean Vibrator){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).kbdVibrator = Vibrator;
				return;
				}
		}
	}
	
	@JavascriptInterface 
	public void setClearWhenOpenKbd(String name, boolean Clear){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).clearWhenOpenKbd = Clear;
				return;
				}
		}
	}
	
	/**
	 * Stored as the accept attribute, which initPESoftKeyBoard passes to the native setAcceptType.
	 */
	@JavascriptInterface 
	public void setAccept(String name, String handleWriting){
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKbdattr.get(i).accept = handleWriting;
				return;
				}
		}
	}
	
	/**
	 * 获取密码明文hash，返回密码明文hash值
	 */
	@JavascriptInterface 
	public String getKeyBoardHash(String name) {
		// Null for an unknown name or an uninitialized keyboard.
		String PlainHash = null;

		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PlainHash = PEKeyBoards.get(i).getHash();
				return PlainHash;
			}
		}
		return PlainHash;
	}
	
	/**
	 * 设置加密公钥
	 * 
	 * @param PublicKeyInfo 公钥
	 */
	@JavascriptInterface 
	public void onSetPublicKey(String name, String PublicKeyInfo) {
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				PEKeyBoards.get(i).setPublicKey(PublicKeyInfo);
				return;
			}
		}
	}
	
	/**
	 * 获取明文长度
	 */
	@JavascriptInterface 
	public int getLength(String name){
		// -1 is returned both for an unknown name and for an uninitialized keyboard.
		int length = -1;

		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				length = PEKeyBoards.get(i).getLength();
				return length;
			}
		}
		return length;	
	}
	
	/**
	 * 明文校验
	 */
	@JavascriptInterface 
	public int validity_check(String name){
		// Same -1 convention as getLength; other values come straight from the native validity
		// check.
		int checkResult = -1;
		
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				checkResult = PEKeyBoards.get(i).validity_check();
				return checkResult;
			}
		}
		return checkResult;
	}
	
	/**
	 * 获取密码框加密字符类型
	 */
	@JavascriptInterface 
	public int getContentType(String name){
		// -1 for an unknown name or an uninitialized keyboard, otherwise the native content type.
		int contentResult = -1;
		
		for(int i = 0; i < PEKeyBoards.size(); i++){
			if(PEKbdName.get(i).equals(name)){
				contentResult = PEKeyBoards.get(i).getContentType();
				return contentResult;
			}
		}
		return contentResult;
	}
}
