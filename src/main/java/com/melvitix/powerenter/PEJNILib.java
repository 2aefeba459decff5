/*
 * Wraps one native keyboard instance. The constructor asks the native library for a handle, and
 * each public method passes that handle plus its own arguments to a matching native function.
 * Loading the class loads the library first. PEEditText uses it for configuration and results,
 * while PEKbdActivity drives surfaceCreated, surfaceChanged and drawFrame from its GL renderer and
 * sends touches through touchEvent.
 */
package com.melvitix.powerenter;

public class PEJNILib {

	/**
	 * Holds -1 only until the constructor stores the native result. It is the first argument of
	 * every native call.
	 */
	public int kbd_handle = -1;

	public PEJNILib(String name) {
		/*
		 * kbd_handle 保存对应的原生虚拟键盘实例,每次调用原生函数时都需要带上这个参数。
		 */
		kbd_handle = createNativeKbdHandle(name);
	}

	public void surfaceCreated() {
		setNativeSurfaceCreated(kbd_handle);
	}

	public void surfaceChanged(int width, int height) {
		setNativeSurfaceChanged(kbd_handle, width, height);
	}

	public void drawFrame() {
		setNativeDrawFrame(kbd_handle);
	}

	public void setMaxLength(int MaxLength) {
		setNativeMaxlength(kbd_handle, MaxLength);
	}

	public void setMinLength(int MinLength) {
		setNativeMinlength(kbd_handle, MinLength);
	}

	public void setKbdRandom(boolean KbdRandom){
		setNativeKbdRandom(kbd_handle, KbdRandom);
	}
	
	public void setSoftKbdType(short kbdType){
		setNativeSoftKbdType(kbd_handle, kbdType);
	}
	
	public void setSoftKbdMode(short kbdMode){
		setNativeSoftKbdMode(kbd_handle, kbdMode);
	}
	
	/**
	 * The renderer calls this with 0 for portrait or 1 for landscape, plus the surface size, just
	 * before surfaceChanged.
	 */
	public void setKbdhoveType(int saKbdhoveType, float Width, float Height){
		setNativeKbdhoveType(kbd_handle,saKbdhoveType, Width, Height);
	}
	
	public void clearPlaintext() {
		clearNativePlaintext(kbd_handle);
	}

	public int getPlaintextLenght() {
		return getNativePlaintextLenght(kbd_handle);
	}
	
	/**
	 * PEKbdActivity branches on the returned code: -1 and -3 are consumed quietly and -2 closes
	 * the keyboard. Any other value makes it broadcast kbdchanged.
	 */
	public int touchEvent(int action, float x, float y){
		return touchNativeEvent(kbd_handle, action, x, y);
	}

	/**
	 * Called from PEEditText.onDestroy, which also clears the initial flag so that view's queries
	 * stop reaching the handle.
	 */
	public void onDestroy() {
		onNativeDestroy(kbd_handle);
	}
	
	public String getCiphertext(String RsaPublickey){
		return getNativeCiphertext(kbd_handle, RsaPublickey);
	}
	
	public int plaintextValidityCheck(){
		return plaintextNativeValidityCheck(kbd_handle);
	}
	
	public void setAcceptType(String saAcctype){
		setNativeAcceptType(kbd_handle,saAcctype);
	}
	
	public void setEncryptType(int saEnctype){
		setNativeEncryptType(kbd_handle,saEnctype);
	}
	
	public void setPublicKeyType(String saRSAPublic){
		setNativePublicKeyType(kbd_handle,saRSAPublic);
	}
	
	public String getPlainHash(){
		return getNativePlainHash(kbd_handle);
	}
	
	public int getContentType(){
		return getNativeContentType(kbd_handle);
	}
	
	/**
	 * Native methods implemented by the 'csiipowerenter' library.
	 */
	private native int createNativeKbdHandle(String name);

	private native void setNativeSurfaceCreated(int kbd_handle);

	private native void setNativeSurfaceChanged(int kbd_handle, int width,
			int height);

	private native void setNativeDrawFrame(int kbd_handle);

	private native void setNativeMaxlength(int kbd_handle, int maxlength);

	private native void setNativeMinlength(int kbd_handle, int minlength);

	private native void setNativeKbdRandom(int kbd_handle, boolean kbdrandom);
	
	private native void setNativeSoftKbdType(int kbd_handle, short softkbdtype);
	
	private native void setNativeSoftKbdMode(int kbd_handle, short softkbdmode);
	
	private native void setNativeKbdhoveType(int kbd_handle, int saKbdhoveType, float Width, float Height);

	private native int touchNativeEvent(int kbd_handle, int action, float x, float y);
	
	private native void clearNativePlaintext(int kbd_handle);
	
	private native int getNativePlaintextLenght(int kbd_handle);
	
	private native void onNativeDestroy(int kbd_handle);
	
	private native String getNativeCiphertext(int kbd_handle, String RsaPublickey);
	
	private native int plaintextNativeValidityCheck(int kbd_handle);
	
	private native void setNativeAcceptType(int kbd_handle, String saAcctype);
	
	private native void setNativePublicKeyType(int kbd_handle, String saRSAPublic);
	
	private native void setNativeEncryptType(int kbd_handle, int saEnctype);
	
	private native String getNativePlainHash(int kbd_handle);
	
	private native int getNativeContentType(int kbd_handle);

	static {
		// Runs when the class is first loaded, before any constructor. If the library cannot be
		// found, System.loadLibrary throws UnsatisfiedLinkError and no instance is created.
		System.loadLibrary("csiipowerenter");
	}
}
