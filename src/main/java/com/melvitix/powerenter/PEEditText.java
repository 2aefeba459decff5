/*
 * Shows a masked, single-line field whose real input lives in a native keyboard handle, not in the
 * view's text. After initialize configures the handle and registers a broadcast receiver, a touch
 * release opens PEKbdActivity. That activity broadcasts start, close and keyboard-change messages
 * on a shared action, and the receiver either redraws the mask or records the keyboard state.
 * Callers read length, hash, validity, content type and ciphertext through the handle. These
 * queries return -1 or null until initialize has run, and onDestroy undoes the registration.
 */
package com.melvitix.powerenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PEEditText extends EditText {
	private String saEditTextName;
	private int textColor;
	private boolean vibrator;
	private short softkbdType;
	private boolean clearWhenOpenKbd;
	/**
	 * The action must match the one PEKbdActivity sets on its broadcasts, or no updates reach this
	 * view.
	 */
	private String receiveAction = "com.melvitix.powerenter.action.Send_msg";
	public Context Pecontext;
	/**
	 * Starts at 0. A StartInfo broadcast sets it to 1 and a CloseInfo broadcast sets it back to 0.
	 */
	private int kbdSatation = 0;
	private PEJNILib PeKbd;
	private MyReceiver receiver;
	/**
	 * Guards touch handling and every query. It is false until initialize and false again after
	 * onDestroy.
	 */
	private boolean initial = false;

	private PEEditTextAttrSet attr;
	
	public PEEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Pecontext = context;
	}

	public PEEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		Pecontext = context;
	}

	public PEEditText(Context context) {
		super(context);
		Pecontext = context;
	}

	/**
	 * Must run before the field is usable, since touches are swallowed until then. The field is
	 * masked before the receiver is registered, so it starts with one '*' per character already
	 * held by the handle.
	 */
	public void initialize(PEEditTextAttrSet attrSet)
	{
		this.attr = attrSet;
		PeKbd = new PEJNILib(attr.name);	
		setSingleLine(true);
		setTextColor(attr.textColor);
		PeKbd.setEncryptType(attr.encryptType);
		PeKbd.setSoftKbdType(attr.softkbdType);
		PeKbd.setKbdRandom(attr.kbdRandom);
		PeKbd.setMaxLength(attr.maxLength);
		PeKbd.setMinLength(attr.minLength);
		PeKbd.setSoftKbdMode(attr.softkbdMode);
		PeKbd.setAcceptType(attr.accept);
		saEditTextName = attr.name;
		textColor = attr.textColor;
		vibrator = attr.kbdVibrator;
		softkbdType = attr.softkbdType;
		clearWhenOpenKbd = attr.clearWhenOpenKbd;
		initial = true;
		onSetContentWithMask();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(receiveAction);
		// The registerReceiver overload that takes RECEIVER_NOT_EXPORTED exists only from API 33;
		// older releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Pecontext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			Pecontext.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unregisters the receiver from initialize and releases the native handle; afterwards the
	 * queries fall back to -1 or null.
	 */
	public void onDestroy() {
		Pecontext.unregisterReceiver(receiver);
		PeKbd.onDestroy();
		initial = false;
	}

	@Override
	public void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Gaining focus hides the system keyboard. Losing focus hides it with HIDE_NOT_ALWAYS,
		// hides the cursor, then asks to show soft input for this view.
		if (focused) {
			((InputMethodManager) Pecontext
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindowToken(), 0);
			setCursorVisible(true);
		} else {
			((InputMethodManager) Pecontext
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			setCursorVisible(false);
			((InputMethodManager) Pecontext
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(this, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!initial) {
			return true;
		}
		// Only a touch release opens the keyboard. With clearWhenOpenKbd set, the old input is
		// dropped first, so three stored characters become an empty field before the activity
		// appears.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 第一个参数为要对应的上下文
			// 第二个参数就是要跳转到的Activity
			if (clearWhenOpenKbd) {
				PeKbd.clearPlaintext();
			}
			onSetContentWithMask();
			Intent intent = new Intent(Pecontext, PEKbdActivity.class);
			intent.putExtras(createKbdAttrSet());
			Pecontext.startActivity(intent);
		}
		// The event is always consumed, but super still runs for the default handling. The cursor
		// is then moved to the end and the system keyboard hidden again.
		super.onTouchEvent(event);
		setSelection(length());
		((InputMethodManager) Pecontext
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		return true;

	}

	/**
	 * PEKbdActivity reads only saEditTextName and kbdVibrator from this bundle. The name lets it
	 * open its own handle under the same name this view used.
	 */
	private Bundle createKbdAttrSet() {
		Bundle bundle = new Bundle();
		bundle.putString("saEditTextName", saEditTextName);
		bundle.putBoolean("kbdVibrator", vibrator);
		bundle.putInt("textColor", textColor);
		bundle.putShort("softkbdType", softkbdType);
		bundle.putBoolean("clearWhenOpenKbd", clearWhenOpenKbd);
		return bundle;
	}

	/**
	 * Mirrors only the length of the native plaintext: a length of 4 gives "****", one character
	 * appended per pass.
	 */
	public void onSetContentWithMask() {
		setText("");
		for (int i = 0; i < PeKbd.getPlaintextLenght(); i++) {
			append("*", 0, 1);
		}
	}

	/**
	 * An inner class, so it can update this view. The kbdchanged broadcast carries no view name,
	 * so every registered PEEditText remasks from its own handle on each one.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			String msgInfo = bundle.getString("PEKbdInfo");
			if ("kbdchanged".equals(msgInfo)) {
				onSetContentWithMask();
			}
			if ("StartInfo".equals(msgInfo)) {
				kbdSatation = 1;
			}
			if ("CloseInfo".equals(msgInfo)) {
				kbdSatation = 0;
			}
		}
	}

	public String getHash(){
		if (!initial) {
			return null;
		}
		return PeKbd.getPlainHash();
	}
	
	/**
	 * The ciphertext is produced natively from the stored plaintext and the given key string.
	 */
	public String getValue(String password) {
		if (!initial) {
			return null;
		}
		return PeKbd.getCiphertext(password);
	}

	/**
	 * Ignored silently before initialize, so the key has to be set after it.
	 */
	public void setPublicKey(String publicKey) {
		if (initial) {
			PeKbd.setPublicKeyType(publicKey);
		}
	}

	public int validity_check() {
		if (!initial) {
			return -1;
		}

		return PeKbd.plaintextValidityCheck();
	}

	public int getkbdStation() {
		if (!initial) {
			return -1;
		}
		return kbdSatation;

	}

	/**
	 * Unlike the queries, this has no initialize check, so PeKbd must already exist.
	 */
	public void clear() {
		setText("");
		PeKbd.clearPlaintext();
	}

	public int getLength() {
		if (!initial) {
			return -1;
		}
		return PeKbd.getPlaintextLenght();
	}
	
	public int getContentType() {
		if (!initial) {
			return -1;
		}
		return PeKbd.getContentType();
	}
}
