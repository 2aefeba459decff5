/*
 * Wraps one named native keyboard object (PEJNILib) for Android. initPESoftKeyBoard copies an
 * attribute set into the native object and sets the initial flag, which the getters, clear,
 * setPublicKey and openPEKbd check first. openPEKbd may clear the plaintext and broadcast
 * "kbdchanged", starts PEKbdActivity with a Bundle of display attributes, then registers
 * MyReceiver for the action string. MyReceiver passes "kbdchanged" to the update listener with the
 * current plaintext length, and unregisters itself on "CloseInfo". Before init or after destroy,
 * getters return null or -1.
 */
package com.melvitix.powerenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * This is help for use PowerEnter in android 
 */
public class PEKeyBoard {
	PEJNILib PeKbd;
	private Context Pecontext;
	private MyReceiver receiver;
	/**
	 * The filter uses this field, but openPEKbd and clear send with the same literal string, so
	 * all three must stay equal for the receiver to hear them.
	 */
	private String receiveAction = "com.melvitix.powerenter.action.Send_msg";
	
	private String PeKbdFuncName;
	private PEKeyBoardUpdateInterface PeKbdInterface;
	
	/**
	 * Set only by initPESoftKeyBoard with a non-null set and cleared by destroy; closePEKbd and
	 * the setters do not check it.
	 */
	private boolean initial = false;
	private String PEKbdName;
	
	private PEEditTextAttrSet attrSet;
	
	/**
	 * These four are copied from the attribute set at init so createKbdAttrSet can build the
	 * activity Bundle without keeping the set in use.
	 */
	private boolean vibrator;
	private int textColor;
	private short softkbdType;
	private boolean clearWhenOpenKbd;
	/**
	 * 此函数接受两个参数：context 和 name，
	 * 
	 * context 为 PEKeyBoard 类所在的环境对象，name 为键盘名称
	 * 
	 * @see Context
	 */
	public PEKeyBoard(Context context,String name) {

		Pecontext = context;
		PEKbdName = name;
		// The native object exists from construction, but nothing is pushed into it until
		// initPESoftKeyBoard runs.
		PeKbd = new PEJNILib(PEKbdName);	
	}
	
	/**
	 * 销毁此密码输入框，用于释放资源。
	 */
	public void destroy (){
		PeKbd.onDestroy();
		initial = false;
	}
	
	/**
	 * 使用属性设置对象初始化软键盘。
	 * 
	 * 如果属性设置对象为null，则初始化失败，返回false。
	 */
	public boolean initPESoftKeyBoard (PEEditTextAttrSet attrSet){
		boolean result = false;
		
		if (attrSet != null) {
			result = true;
			this.attrSet = attrSet;
			// The caller's set is changed in place: its name is overwritten with this keyboard's
			// name.
			this.attrSet.name = PEKbdName;
			
			PeKbd.setEncryptType(attrSet.encryptType);
			PeKbd.setSoftKbdType(attrSet.softkbdType);
			PeKbd.setKbdRandom(attrSet.kbdRandom);
			PeKbd.setMaxLength(attrSet.maxLength);
			PeKbd.setMinLength(attrSet.minLength);
			PeKbd.setSoftKbdMode(attrSet.softkbdMode); 
			PeKbd.setAcceptType(attrSet.accept);

			textColor = attrSet.textColor;
			vibrator = attrSet.kbdVibrator;
			softkbdType = attrSet.softkbdType;
			clearWhenOpenKbd = attrSet.clearWhenOpenKbd;
			
			// Raised only after every native setter above has run, so gated calls never see a
			// half-configured object.
			initial = true;
		}
		
		return result;
	}
	
	
	/**
	 * 根据当前属性创建传给键盘界面的 Bundle
	 */
	private Bundle createKbdAttrSet(){
		// Only display values go to the activity; encryption, length and accept settings already
		// live in the native object.
		Bundle bundle = new Bundle();
		
		// set EditText attribute
		bundle.putString("saEditTextName",PEKbdName);
		bundle.putBoolean("kbdVibrator", vibrator);
		bundle.putInt("textColor", textColor);
		bundle.putShort("softkbdType", softkbdType);
		bundle.putBoolean("clearWhenOpenKbd", clearWhenOpenKbd);

		return bundle;
	}
	
	/**
	 * 注册接受密码框更新消息的广播接受
	 */
	private void onStartActivity(){
		// Stops a repeated openPEKbd from registering a second receiver; closePEKbd nulls the
		// field so the next open registers again.
		if (receiver != null) {
			return;
		}
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(receiveAction);
		// From API 33 a flag is required, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts
		// from this app; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Pecontext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			Pecontext.registerReceiver(receiver,filter);
		}
	}
	
	/**
	 * 打开密码输入框
	 */
	public void openPEKbd(){
		if(!initial){
			return;
		}
		// Clears the native plaintext and broadcasts "kbdchanged" so a listener can refresh its
		// length display (it will report 0).
		if (clearWhenOpenKbd)
		{
			PeKbd.clearPlaintext();
			Intent intent = new Intent();
			intent.setAction("com.melvitix.powerenter.action.Send_msg");
			intent.putExtra("PEKbdInfo","kbdchanged");
			Pecontext.sendBroadcast(intent);
		}
		
		Intent it = new Intent (Pecontext,PEKbdActivity.class);

		Bundle bundle = createKbdAttrSet();
		it.putExtras(bundle);
		
		Pecontext.startActivity(it);
		
		// Registration happens after the activity starts and lasts until a "CloseInfo" message or
		// an explicit closePEKbd.
		onStartActivity();	
	}
	
	/**
	 * 关闭密码输入框，此函数用于关闭密码框时调用
	 */
	public void closePEKbd(){
		// Does nothing when no receiver is registered, so calling it twice has no effect.
		if(receiver!= null)
		{
			Pecontext.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * 设置密码更新时在 WebView 中调用的函数名
	 * @param PEKbdFuncName
	 */
	public void setWebViewUpdateFuncName(String PEKbdFuncName) {
		this.PeKbdFuncName = PEKbdFuncName;
	}
	/**
	 * 此函数接受参数PEKeyBoardUpdateInterface，参数为在里面实现PEKeyBoardUpdateInterface接口中的更新函数，
	 * 此更新函数在软键盘更新密码数之后会自动调用
	 * @param listener
	 * @see PEKeyBoardUpdateInterface
	 */
	public void setUpdateInterface(PEKeyBoardUpdateInterface listener) {
		this.PeKbdInterface = listener;
	}
	
	/**
	 * 获取密码，返回密码密文
	 * 
	 * @param nonce 传给加密的参数
	 */
	public String getValue(String nonce) {
		String cipherText = null;
		if(!initial){
			return null;
		}
		// The nonce is handed unchanged to the native encryption along with the settings applied
		// at init.
		cipherText = PeKbd.getCiphertext(nonce);
		
		return cipherText;
	}
	
	/**
	 * 获取密码明文hash
	 */
	public String getHash() {
		String plaintextHash = null;
		if(!initial){
			return null;
		}
		plaintextHash = PeKbd.getPlainHash();
		
		return plaintextHash;
	}
	
	/**
	 * 设置加密公钥
	 * 
	 * @param PublicKeyType 公钥
	 */
	public void setPublicKey(String PublicKeyType) {
		if(!initial){
			return;
		} 

		PeKbd.setPublicKeyType(PublicKeyType);
	}
	
	/**
	 * 明文校验
	 */
	public int validity_check(){
		// -1 means not initialized; otherwise the native check's result is returned as is.
		int length  = -1;
		
		if(!initial){
			return length;
		}
		length = PeKbd.plaintextValidityCheck();
		
		return length;
	}
	
	/**
	 * 获取明文长度
	 */
	public int getLength(){
		int length  = -1;
		
		if(!initial){
			return length;
		}
		length = PeKbd.getPlaintextLenght();
		
		return length;
	}
	
	/**
	 * 清除密码框密码
	 */
	public void clear(){
		if(!initial){
			return;
		}
		// Same clear-and-notify sequence as openPEKbd with clearWhenOpenKbd set.
		PeKbd.clearPlaintext();
		Intent intent = new Intent();
		intent.setAction("com.melvitix.powerenter.action.Send_msg");
		intent.putExtra("PEKbdInfo","kbdchanged");
		Pecontext.sendBroadcast(intent);
	}
	
	/**
	 * 获取密码框加密字符类型
	 */
	public int getContentType(){
		int ContentType  = -1;
		
		if(!initial){
			return ContentType;
		}
		ContentType = PeKbd.getContentType();
		
		return ContentType;
	}
	
	/**
	 * A non-static inner class, so it reads the listener and function name at receive time; a
	 * listener set after openPEKbd still gets updates.
	 */
	public class MyReceiver extends BroadcastReceiver{  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  

		    String PEKbdInfo = intent.getStringExtra("PEKbdInfo");
		    // Needs both the "kbdchanged" message and a listener; the function name passed along
		    // stays null unless setWebViewUpdateFuncName was called.
		    if("kbdchanged".equals(PEKbdInfo) && PeKbdInterface != null){
		    	PeKbdInterface.update(PeKbdFuncName, PEKbdName,  PeKbd.getPlaintextLenght());
		    }
		    if("CloseInfo".equals(PEKbdInfo)){
		    	// Unregisters this receiver from inside its own onReceive, ending updates until
		    	// the next openPEKbd.
		    	closePEKbd();
		    }
	    }  
	}  
}
