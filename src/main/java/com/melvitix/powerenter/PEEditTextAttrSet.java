/*
 * Holds the settings PEEditText.initialize copies into the native keyboard handle and into its own
 * fields. The defaults include black text, a length range of 6 to 12, kbdRandom on and the QWERTY
 * type.
 */
package com.melvitix.powerenter;

import android.graphics.Color;

public class PEEditTextAttrSet {
	public String name = "CSII-POWERENTER";
	public int textColor = Color.BLACK;
	public char maskchar = '*';
	public String accept = "[:print:]+";
	public int maxLength = 12;
	public int minLength = 6;
	/**
	 * The int and short constants below are passed unchanged to setEncryptType, setSoftKbdType and
	 * setSoftKbdMode.
	 */
	public int encryptType = ENCRYPT_STANDARD;
	public static final int ENCRYPT_STANDARD = 0;
	public static final int ENCRYPT_TWICE_CRYPTO = 1;
	public static final int ENCRYPT_KEYOU = 2;
	public static final int ENCRYPT_PKCS11 = 3;
	public static final int ENCRYPT_KEYOU_PKCS1 = 4;
	public static final int ENCRYPT_KEYOU_OTHER_PKCS1 = 5;
	public static final int ENCRYPT_SM2 = 6;
	public boolean kbdRandom = true;
	public boolean kbdVibrator = false;
	public boolean clearWhenOpenKbd = true;
	public short softkbdType = SOFT_KBD_QWERTY;
	public static final short SOFT_KBD_QWERTY = 0;
	public static final short SOFT_KBD_NUMBER = 1;
	public static final short SOFT_KBD_QWER_NUMBER = 2;
	public short softkbdMode = SOFT_KBD_MODE_KDOWN_CHANGE;
	public static final short SOFT_KBD_MODE_KDOWN_CHANGE = 0;
	public static final short SOFT_KBD_MODE_KDOWN_NOCHANGE = 1;
}
