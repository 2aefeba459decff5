/*
 * Holds terminal master keys, work keys and session keys in static byte arrays, persists them in a
 * small file, and runs the DES steps a payment terminal needs: unwrapping keys, verifying check
 * values, computing MACs, encrypting PIN blocks and encrypting track data. Each key array has
 * three 16-byte slots addressed as index * 16, and keyMode (0 for 8-byte keys, 1 for 16-byte keys)
 * decides key lengths and single or triple operations in most methods. Calls depend on each other
 * in order: master key, then work key in slot 0, then checkKeyBlock to fill pinMacKeys, which the
 * MAC, PIN and track methods read. The setters change only memory, and saveKeyFile is the only
 * place that writes the file.
 */
package iso8583;

import android.util.Log;

import com.pos.utils.ByteBufferUtil;
import com.pos.utils.DesCipher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class KeyManager {
	/**
	 * Only calcMacX99 reads this flag; every other method logs through DebugHex unconditionally.
	 */
	private static boolean debugEnabled = false;
	/**
	 * Shared by every key operation: 0 means 8-byte keys with single_ calls, 1 means 16-byte keys
	 * with tri_ calls, and any other value makes most methods return -2 or null.
	 */
	private static int keyMode;
	private static String keyFileName = "keys";
	/**
	 * Three 16-byte slots; an 8-byte key fills only the first half of its slot and leaves the
	 * other 8 bytes as they were.
	 */
	private static byte[] masterKeys = new byte[16 * 3];
	private static byte[] workKeys = new byte[16 * 3];
	/**
	 * Fixed layout: PIN key at offset 0, MAC key at 16, track key at 32, each slot 16 bytes wide.
	 */
	private static byte[] pinMacKeys = new byte[16 * 3];
	/**
	 * Written as the first 3 characters of the file; loadKeyFile rejects any file whose prefix
	 * differs, and ensureKeyFile then overwrites it.
	 */
	private static String keyFileVersion = "002";


	/**
	 * Stored as a fixed 10-character field in the key file, so the default here is exactly 10
	 * characters long.
	 */
	public static String terminalId = "term000000"; //终端号

	public static void ensureKeyFile()

	{
		// A missing file, a failed read or a version mismatch all return false before any key
		// array is touched, so the current in-memory values (the defaults on first run) are
		// written out.
		if (loadKeyFile() == false)
			saveKeyFile();
	}

	/**
	 * Record layout is version (3) + masterKeys (48) + workKeys (48) + pinMacKeys (48) +
	 * terminalId (10) + keyMode (1) = 158 bytes, well inside the 512-byte buffer; loadKeyFile must
	 * read the fields in this same order.
	 */
	public static boolean saveKeyFile()
		{
			File tempf;
			OutputStream of = null;
			byte[] bytes = new byte[512];
			// The path is plain string concatenation, so filesRoot has to end with a separator for
			// the file to land inside that folder.
			tempf = new File(FileStore.getInstance().filesRoot
					+ keyFileName);

			try {
				if (!tempf.exists())
					if (!tempf.createNewFile())
						return false;
				ByteBufferUtil bb = new ByteBufferUtil(bytes);

				of = FileStore.getInstance().openWrite(keyFileName);

				bb.addString(keyFileVersion, 3);
				bb.addbytes(masterKeys);
				bb.addbytes(workKeys);
				bb.addbytes(pinMacKeys);
				bb.addString(terminalId, 10);
				bb.addbyte((byte)(keyMode&0xFF));

				// Only the bytes actually filled, as counted by getCurIndex, are written, not the
				// whole 512-byte buffer.
				of.write(bytes, 0, bb.getCurIndex());

				return true;
			} catch (Exception e) {
				// Any failure falls through to the final return false; the stream is still closed
				// in finally.
				e.printStackTrace(); 
			} finally {
				try{
				if (of != null)
					{of.close();
					of = null;}
				}catch (IOException e) {
					e.printStackTrace();					
				}
			}

		return false;
	}
	/**
	 * Returns true only after a matching version prefix and a non-empty read; on success it
	 * replaces all three key arrays, terminalId and keyMode with the stored values.
	 */
	public static boolean loadKeyFile()
	{
		InputStream inf = null;
		File tempf;

		tempf = new File(FileStore.getInstance().filesRoot+keyFileName);

		try {
			if(!tempf.exists())
				return false;
				
			inf = FileStore.getInstance().openRead(keyFileName);
			if(inf == null)
				return false;

			byte[] bytes = new byte[512];

			// A single read call fills the buffer; the 158-byte record is small enough that the
			// parse below expects it to arrive in one read.
			if (inf.read(bytes) > 0) {
				ByteBufferUtil bb = new ByteBufferUtil(bytes);
				String version = bb.getString(3);
				// The version is checked before any field is copied, so a mismatched file leaves
				// the in-memory keys unchanged.
				if(version.equals(keyFileVersion) == false)
					return false;				

				bb.getBytes(masterKeys,0, masterKeys.length);
				bb.getBytes(workKeys,0, workKeys.length);
				bb.getBytes(pinMacKeys,0, pinMacKeys.length);
				terminalId = bb.getString(10);
				// Masked to 0..255; a stored value other than 0 or 1 makes later key methods
				// return -2 or null.
				keyMode = bb.getbyte() & 0xFF;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}finally {
			try{
				if (inf != null)
					{inf.close();
					inf = null;}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Accepts only 8 or 16 bytes and returns -1 otherwise. The length also switches the global
	 * keyMode, so loading an 8-byte key into any slot turns every slot to single-DES handling.
	 * Valid index values are 0 to 2, because index 3 would copy past the 48-byte array.
	 */
	public static int setMasterKey(int index, byte[] key) {
		if (key.length != 8 && key.length != 16)
			return -1;

		System.arraycopy(key, 0, masterKeys, index * 16, key.length);
		if (key.length == 8)
			keyMode = 0;
		if (key.length == 16)
			keyMode = 1;
		return 0;
	}
	
	
	/**
	 * Builds the master key from two equal-length components by XOR, byte by byte (0x0F ^ 0xF0 =
	 * 0xFF), then stores it and sets keyMode exactly as setMasterKey does.
	 */
	public static int setXorMasterKey(int index, byte[] key1, byte[] key2) {
		ByteBufferUtil.DebugHex("key1", key1);
		ByteBufferUtil.DebugHex("key2", key2);
		if (key1.length != 8 && key1.length != 16)
			return -1;
		if (key2.length != 8 && key2.length != 16)
			return -1;
		if (key1.length != key2.length)
			return -1;
		byte[] key3 = DesCipher.xor(key1, key2, key1.length);
		ByteBufferUtil.DebugHex("key3", key3);

		System.arraycopy(key3, 0, masterKeys, index * 16, key3.length);
		if (key3.length == 8)
			keyMode = 0;
		if (key3.length == 16)
			keyMode = 1;
		return 0;
	}

	/**
	 * Stores a clear work key whose length must match the current keyMode; lengths are checked
	 * only when keyMode is 0 or 1.
	 */
	public static int setWorkKey(int index, byte[] key) {
		if (keyMode == 0 && key.length != 8)
			return -1;
		if (keyMode == 1 && key.length != 16)
			return -1;

		System.arraycopy(key, 0, workKeys, index * 16, key.length);

		return 0;
	}

	/**
	 * With masterIndex >= 0 the key is taken as encrypted under that master slot and stored after
	 * decryption; with a negative masterIndex it is stored as given. The -2 for an unknown keyMode
	 * applies only on the decrypting path.
	 */
	public static int importWorkKey(int index, byte[] key, int masterIndex) {
		ByteBufferUtil.DebugHex("encKey", key);
		System.out.println("keyMode:" + keyMode);
		if (keyMode == 0 && key.length != 8)
			return -1;
		if (keyMode == 1 && key.length != 16)
			return -1;

		if (masterIndex >= 0) {
			byte[] mastkey = null;

			if (keyMode == 0) {
				mastkey = new byte[8];
				System.arraycopy(masterKeys, masterIndex * 16, mastkey, 0, 8);
			} else if (keyMode == 1) {
				mastkey = new byte[16];
				System.arraycopy(masterKeys, masterIndex * 16, mastkey, 0, 16);

			} else {
				return -2;
			}
			DesCipher dc = new DesCipher();
			dc.setMasterKey(mastkey);
			dc.reSetWorkKey();

			if (keyMode == 0) {
				byte[] decKey = dc.single_dec(key);
				ByteBufferUtil.DebugHex("key", decKey);
				System.arraycopy(decKey, 0, workKeys, index * 16, decKey.length);

			} else if (keyMode == 1) {
				byte[] decKey = dc.tri_dec(key);
				ByteBufferUtil.DebugHex("key", decKey);
				System.arraycopy(decKey, 0, workKeys, index * 16, decKey.length);

			}
		} else {
			System.arraycopy(key, 0, workKeys, index * 16, key.length);
		}
		return 0;
	}
	
	/**
	 * Uses the key already in work slot index as the decrypting key, then overwrites that same
	 * slot with the result, so the slot has to hold the key-encrypting key before this call.
	 */
	public static int decryptWorkKey(int index, byte[] key) {		
		ByteBufferUtil.DebugHex("encKey", key);
		
		if (keyMode == 0 && key.length != 8)
			return -1;
		if (keyMode == 1 && key.length != 16)
			return -1;
		if (keyMode == 0 && key.length != 8)
			return -1;
		if (keyMode == 1 && key.length != 16)
			return -1;
		byte[] mastkey = null;
		
		if (keyMode == 0) {
			mastkey = new byte[8];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 8);
		} else if (keyMode == 1) {
			mastkey = new byte[16];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 16);
		} else {
			return -2;
		}
		DesCipher dc = new DesCipher();
		dc.setMasterKey(mastkey);
		dc.reSetWorkKey();

		if (keyMode == 0) {
			byte[] decKey = dc.single_dec(key);			
			System.arraycopy(decKey, 0, workKeys, index * 16, decKey.length);

		} else if (keyMode == 1) {
			byte[] decKey = dc.tri_dec(key);			
			System.arraycopy(decKey, 0, workKeys, index * 16, decKey.length);
		}
		return 0;
	}

	/**
	 * Unwraps a PIN key and a MAC key with work key slot index and checks each one: the decrypted
	 * key encrypts 8 zero bytes, and the first 4 bytes must equal the supplied check value.
	 * Returns -1 for bad lengths, -2 for an unknown keyMode, -3 on a check mismatch and 0 on
	 * success. pinMacKeys is written only after both checks pass.
	 */
	public static int deriveMacAndPinKeys(byte[] Hmackey, byte[] Hmacsum,
			byte[] Hpinkey, byte[] Hpinsum, int index) {
		ByteBufferUtil.DebugHex("encmac", Hmackey);
		ByteBufferUtil.DebugHex("macval", Hmacsum);
		ByteBufferUtil.DebugHex("encpin", Hpinkey);
		ByteBufferUtil.DebugHex("pinval", Hpinsum);
		if (Hmackey.length != 8 && Hpinkey.length != 16)
			return -1;
		if (Hmacsum.length != 4)
			return -1;
		if (Hpinkey.length != 8 && Hpinkey.length != 16)
			return -1;
		if (Hpinsum.length != 4)
			return -1;

		byte[] mastkey = null;
		byte[] Lpinkey = null;
		byte[] Lmackey = null;


		if (keyMode == 0) {
			mastkey = new byte[8];
			Lpinkey = new byte[8];
			Lmackey = new byte[8];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 8);
			System.arraycopy(Hmackey, 0, Lmackey, 0, Lmackey.length);
			System.arraycopy(Hpinkey, 0, Lpinkey, 0, Lpinkey.length);

		} else if (keyMode == 1) {
			mastkey = new byte[16];
			Lpinkey = new byte[16];
			// In 16-byte mode only the first 8 bytes of the MAC key are taken and decrypted, while
			// the PIN key keeps all 16.
			Lmackey = new byte[8];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 16);
			System.arraycopy(Hmackey, 0, Lmackey, 0, Lmackey.length);
			System.arraycopy(Hpinkey, 0, Lpinkey, 0, Lpinkey.length);
		} else {
			return -2;
		}
		ByteBufferUtil.DebugHex("lmastkey", workKeys);
		ByteBufferUtil.DebugHex("keys", mastkey);

		DesCipher dc = new DesCipher();
		dc.setMasterKey(mastkey);
		dc.reSetWorkKey();

		if (keyMode == 0) {
			byte[] decMacKey = dc.single_dec(Lmackey);
			byte[] decPinKey = dc.single_dec(Lpinkey);
			ByteBufferUtil.DebugHex("dmackey", decMacKey);
			ByteBufferUtil.DebugHex("dpinkey", decPinKey);

			byte[] enctext = new byte[8];
			dc.setMasterKey(decMacKey);
			dc.reSetWorkKey();
			enctext = dc.single_enc(enctext);
			ByteBufferUtil.DebugHex("macval2", enctext);

			byte[] pinenctext = new byte[8];
			dc.setMasterKey(decPinKey);
			dc.reSetWorkKey();
			pinenctext = dc.single_enc(pinenctext);
			ByteBufferUtil.DebugHex("pinval2", pinenctext);

			if (!checkValueMatches(Hmacsum, enctext)
					|| !checkValueMatches(Hpinsum, pinenctext))
				return -3;

			System.arraycopy(decPinKey, 0, pinMacKeys, 0, decPinKey.length);
			System.arraycopy(decMacKey, 0, pinMacKeys, 16, decMacKey.length);
		} else {
			
			byte[] decMacKey = dc.tri_dec(Lmackey);
			byte[] decPinKey = dc.tri_dec(Lpinkey);
			ByteBufferUtil.DebugHex("dmackey", decMacKey);
			ByteBufferUtil.DebugHex("dpinkey", decPinKey);

			byte[] enctext = new byte[8];
			dc.setMasterKey(decMacKey);
			dc.reSetWorkKey();
			// The MAC check value uses single_enc and the PIN check value uses tri_enc, matching
			// the 8-byte MAC key and the 16-byte PIN key in this mode.
			enctext = dc.single_enc(enctext);
			ByteBufferUtil.DebugHex("macval2", enctext);

			byte[] pinenctext = new byte[8];
			dc.setMasterKey(decPinKey);
			dc.reSetWorkKey();
			pinenctext = dc.tri_enc(pinenctext);
			ByteBufferUtil.DebugHex("pinval2", pinenctext);

			if (!checkValueMatches(Hmacsum, enctext)
					|| !checkValueMatches(Hpinsum, pinenctext))
				return -3;

			System.arraycopy(decPinKey, 0, pinMacKeys, 0, decPinKey.length);
			System.arraycopy(decMacKey, 0, pinMacKeys, 16, decMacKey.length);
			
		}

		return 0;
	}

	/**
	 * Does the same as deriveMacAndPinKeys but also takes a track key, which is decrypted, checked
	 * and stored at offset 32 only in 16-byte mode; in 8-byte mode the track arguments are only
	 * logged. This method does no length checks, so short inputs fail inside arraycopy.
	 */
	public static int deriveMacPinTrackKeys(byte[] Hmackey, byte[] Hmacsum,
			byte[] Hpinkey, byte[] Hpinsum, byte[] Htrkkey, byte[] Htrksum,
			int index) {
		ByteBufferUtil.DebugHex("encmac", Hmackey);
		ByteBufferUtil.DebugHex("macval", Hmacsum);
		ByteBufferUtil.DebugHex("encpin", Hpinkey);
		ByteBufferUtil.DebugHex("pinval", Hpinsum);
		ByteBufferUtil.DebugHex("enctrk", Htrkkey);
		ByteBufferUtil.DebugHex("trkval", Htrksum);

		System.out.println("keyMode:" + keyMode);

		byte[] mastkey = null;
		byte[] Lpinkey = null;
		byte[] Lmackey = null;
		byte[] Ltrkkey = null;

		if (keyMode == 0) {
			mastkey = new byte[8];
			Lpinkey = new byte[8];
			Lmackey = new byte[8];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 8);
			System.arraycopy(Hmackey, 0, Lmackey, 0, Lmackey.length);
			System.arraycopy(Hpinkey, 0, Lpinkey, 0, Lpinkey.length);

		} else if (keyMode == 1) {
			mastkey = new byte[16];
			Lpinkey = new byte[16];
			Lmackey = new byte[16];
			Ltrkkey = new byte[16];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 16);
			System.arraycopy(Hmackey, 0, Lmackey, 0, Lmackey.length);
			System.arraycopy(Hpinkey, 0, Lpinkey, 0, Lpinkey.length);
			System.arraycopy(Htrkkey, 0, Ltrkkey, 0, Ltrkkey.length);

		} else {
			return -2;
		}
		ByteBufferUtil.DebugHex("lmastkey", workKeys);
		ByteBufferUtil.DebugHex("keys", mastkey);

		DesCipher dc = new DesCipher();
		dc.setMasterKey(mastkey);

		if (keyMode == 0) {
			byte[] decMacKey = dc.single_dec(Lmackey);
			byte[] decPinKey = dc.single_dec(Lpinkey);
			ByteBufferUtil.DebugHex("dmackey", decMacKey);
			ByteBufferUtil.DebugHex("dpinkey", decPinKey);

			byte[] enctext = new byte[8];
			dc.setMasterKey(decMacKey);
			dc.reSetWorkKey();
			enctext = dc.single_enc(enctext);
			ByteBufferUtil.DebugHex("macval2", enctext);

			byte[] pinenctext = new byte[8];
			dc.setMasterKey(decPinKey);
			dc.reSetWorkKey();
			pinenctext = dc.single_enc(pinenctext);
			ByteBufferUtil.DebugHex("pinval2", pinenctext);

			if (!checkValueMatches(Hmacsum, enctext)
					|| !checkValueMatches(Hpinsum, pinenctext))
				return -3;

			System.arraycopy(decPinKey, 0, pinMacKeys, 0, decPinKey.length);
			System.arraycopy(decMacKey, 0, pinMacKeys, 16, decMacKey.length);

		} else {
			byte[] decMacKey = dc.tri_dec(Lmackey);
			byte[] decPinKey = dc.tri_dec(Lpinkey);
			byte[] decTrkKey = dc.tri_dec(Ltrkkey);
			ByteBufferUtil.DebugHex("dmackey", decMacKey);
			ByteBufferUtil.DebugHex("dpinkey", decPinKey);
			ByteBufferUtil.DebugHex("dtrkkey", decTrkKey);

			byte[] enctext = new byte[8];
			dc.setMasterKey(decMacKey);
			dc.reSetWorkKey();
			enctext = dc.single_enc(enctext);
			ByteBufferUtil.DebugHex("macval2", enctext);

			byte[] pinenctext = new byte[8];
			dc.setMasterKey(decPinKey);
			dc.reSetWorkKey();
			pinenctext = dc.single_enc(pinenctext);
			ByteBufferUtil.DebugHex("pinval2", pinenctext);

			byte[] trkenctext = new byte[8];
			dc.setMasterKey(decTrkKey);
			dc.reSetWorkKey();
			trkenctext = dc.single_enc(trkenctext);
			ByteBufferUtil.DebugHex("trkval2", trkenctext);

			// All three check values must match before anything is stored, so a single mismatch
			// leaves pinMacKeys exactly as it was.
			if (!checkValueMatches(Hmacsum, enctext)
					|| !checkValueMatches(Hpinsum, pinenctext)
					|| !checkValueMatches(Htrksum, trkenctext))
				return -3;

			System.arraycopy(decPinKey, 0, pinMacKeys, 0, decPinKey.length);
			System.arraycopy(decMacKey, 0, pinMacKeys, 16, decMacKey.length);
			System.arraycopy(decTrkKey, 0, pinMacKeys, 16+16, decTrkKey.length);

		}

		return 0;
	}

	/**
	 * Compares only the first expected.length bytes of computed, so 4-byte check values can be
	 * matched against 8-byte ciphertexts. Byte differences are ORed together over the whole length
	 * rather than returning at the first mismatch. For example, expected {0x12, 0x34} and computed
	 * {0x12, 0x35, ...} give diff 0x01, which returns false.
	 */
	private static boolean checkValueMatches(byte[] expected, byte[] computed) {
		if (expected == null || computed == null || computed.length < expected.length)
			return false;
		int diff = 0;
		for (int i = 0; i < expected.length; i++)
			diff |= expected[i] ^ computed[i];
		return diff == 0;
	}

	/**
	 * Returns the full 8-byte encryption of zero bytes under work slot index, single or triple by
	 * keyMode, or null for an unknown keyMode; callers comparing check values take the prefix they
	 * need.
	 */
	public static byte[] getKeyCheckValue(int index) {

		byte[] enctext = null;
		byte[] mastkey = null;

		if (keyMode == 0) {
			mastkey = new byte[8];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 8);
		} else if (keyMode == 1) {
			mastkey = new byte[16];
			System.arraycopy(workKeys, index * 16, mastkey, 0, 16);
		} else {
			return null;
		}

		DesCipher dc = new DesCipher();
		dc.setMasterKey(mastkey);
		dc.reSetWorkKey();

		enctext = new byte[8];

		if (keyMode == 0) {
			enctext = dc.single_enc(enctext);

		} else if (keyMode == 1) {
			enctext = dc.tri_enc(enctext);
		}

		return enctext;
	}

	/**
	 * Always uses an 8-byte MAC key, whatever keyMode is. All zero-filled 8-byte blocks are XORed
	 * together, and the 8-byte result is expanded to 16 hex characters. The first 8 characters are
	 * encrypted, XORed with the last 8, encrypted again and expanded, and the first 8 hex
	 * characters are returned. For example, 10 data bytes become two blocks XORed into one before
	 * any encryption.
	 */
	public static byte[] calcMacEcb(byte[] mbuf) {
		int i;
		byte[] block=new byte[8];

		DesCipher dc = new DesCipher();

		byte[] mackey = new byte[8];
		System.arraycopy(pinMacKeys, 16, mackey, 0, mackey.length);
		ByteBufferUtil.DebugHex("MacKey", mackey);

		dc.setMasterKey(mackey);
		dc.reSetWorkKey();		

		byte[] initstr = new byte[8];
		DesCipher.zero(initstr,(byte)0);
		byte[] ecbStr =DesCipher.fillbase(mbuf, (byte)0, 8, false);
		ByteBufferUtil.DebugHex("初始值", initstr);
		ByteBufferUtil.DebugHex("getDataECBMac fillbase", ecbStr);
	
		// The loop copies 8 bytes per step, so it relies on fillbase returning a length that is a
		// multiple of 8.
		for(i=0; i<ecbStr.length;i+=8)
		{
			System.arraycopy(ecbStr, i, block, 0, 8);
			System.arraycopy(DesCipher.xor(initstr, block, 8),0,initstr,0,8);
		}
	
		ByteBufferUtil.DebugHex("Xor结果", initstr);

		byte[] bxorHex =new byte[16];//转hex的Xor值
		ByteBufferUtil.BcdToAscii(bxorHex, 0, initstr, 0, initstr.length*2, 0);
		ByteBufferUtil.DebugHex("Xor结果Hex", bxorHex);
		
		System.arraycopy(bxorHex, 0, block, 0, 8);

		dc.des_block(block, initstr, mackey, true);
		ByteBufferUtil.DebugHex("加密结果", initstr);

		System.arraycopy(bxorHex, 8, block, 0, 8);
		
		byte[] enctext1 =DesCipher.xor(initstr, block, 8);
		ByteBufferUtil.DebugHex("加密后Xor结果", enctext1);

		dc.des_block(enctext1, initstr, mackey, true);
		ByteBufferUtil.BcdToAscii(bxorHex, 0, initstr, 0, initstr.length*2, 0);
		ByteBufferUtil.DebugHex("加密后Xor结果Hex", bxorHex);
		
		System.arraycopy(bxorHex, 0, enctext1, 0, 8);
		ByteBufferUtil.DebugHex("MAC结果", enctext1);
		
		return enctext1;
		}

	/**
	 * Follows the same steps as calcMacEcb, but both encryptions use tri_enc with the 16-byte key
	 * at offsets 16 to 31 of pinMacKeys.
	 */
	public static byte[] calcMacTripleDes(byte[] mbuf) {
		int i;
		byte[] block = new byte[8];

		DesCipher dc = new DesCipher();

		byte[] mackey = new byte[16];
		System.arraycopy(pinMacKeys, 16, mackey, 0, mackey.length);
		ByteBufferUtil.DebugHex("MacKey", mackey);

		dc.setMasterKey(mackey);
		dc.reSetWorkKey();

		byte[] initstr = new byte[8];
		DesCipher.zero(initstr, (byte) 0);
		byte[] ecbStr = DesCipher.fillbase(mbuf, (byte) 0, 8, false);
		ByteBufferUtil.DebugHex("初始值", initstr);
		ByteBufferUtil.DebugHex("getDataECBMac fillbase", ecbStr);

		for (i = 0; i < ecbStr.length; i += 8) {
			System.arraycopy(ecbStr, i, block, 0, 8);
			System.arraycopy(DesCipher.xor(initstr, block, 8), 0, initstr, 0, 8);
		}

		ByteBufferUtil.DebugHex("Xor结果", initstr);

		byte[] bxorHex = new byte[16];// 转hex的Xor值
		ByteBufferUtil.BcdToAscii(bxorHex, 0, initstr, 0, initstr.length * 2, 0);
		ByteBufferUtil.DebugHex("Xor结果Hex", bxorHex);

		System.arraycopy(bxorHex, 0, block, 0, 8);
		byte[] enctext = null;

		enctext = dc.tri_enc(block);
		ByteBufferUtil.DebugHex("加密结果", enctext);

		System.arraycopy(bxorHex, 8, block, 0, 8);

		byte[] enctext1 = DesCipher.xor(enctext, block, 8);
		ByteBufferUtil.DebugHex("加密后Xor结果", enctext1);

		enctext = dc.tri_enc(enctext1);
		ByteBufferUtil.BcdToAscii(bxorHex, 0, enctext, 0, enctext.length * 2, 0);
		ByteBufferUtil.DebugHex("加密后Xor结果Hex", bxorHex);

		// Only the first 8 of the 16 hex characters become the returned MAC.
		System.arraycopy(bxorHex, 0, enctext1, 0, 8);
		ByteBufferUtil.DebugHex("MAC结果", enctext1);

		return enctext1;
	}

	/**
	 * X9.9 MAC计算
	 */
	public static byte[] calcMacX99(byte[] mbuf) {
		int i;
		byte[] block = new byte[8];//数据块

		DesCipher dc = new DesCipher();

		byte[] mackey = new byte[8];
		System.arraycopy(pinMacKeys, 16, mackey, 0, mackey.length);
		if (debugEnabled) ByteBufferUtil.DebugHex("Mac计算密钥1", mackey);

		dc.setMasterKey(mackey);
		dc.reSetWorkKey();
		byte[] initstr = new byte[8];
		byte[] enctext = new byte[8];

		// Chaining starts from an all-zero block; each padded block is XORed with the previous
		// ciphertext and encrypted with the 8-byte MAC key, and the last ciphertext is the 8-byte
		// result.
		DesCipher.zero(initstr, (byte) 0);
		byte[] ecbStr = DesCipher.fillbase(mbuf, (byte) 0, 8, false);//补齐数据
		if (debugEnabled) ByteBufferUtil.DebugHex("初始值", initstr);
		if (debugEnabled) ByteBufferUtil.DebugHex("getDataECBMac fillbase", ecbStr);
		for (i = 0; i < ecbStr.length; i += 8) {
			System.arraycopy(ecbStr, i, block, 0, 8);
			byte[] xored = DesCipher.xor(initstr, block, 8);//异或
			byte[] encBlock = new byte[8];
			dc.des_block(xored, encBlock, mackey, true);
			System.arraycopy(encBlock, 0, initstr, 0, 8);//以加密后的数据更新初始xor值
		}
		if (debugEnabled) ByteBufferUtil.DebugHex("x9.9结果1", initstr);
		System.arraycopy(initstr, 0, enctext, 0, 8);
		return enctext;
	}

	/**
	 * Uses the PIN key at offset 0, 8 or 16 bytes by keyMode, and passes true to getPinEncode in
	 * 8-byte mode and false in 16-byte mode. Returns null for an unknown keyMode.
	 */
	public static byte[] encryptPinBlock(String pinstr, String pan) throws UnsupportedEncodingException {
		DesCipher dc = new DesCipher();
		byte[] pinkey = null;
		byte[] enctext = null;

		if (keyMode == 0) {
			pinkey = new byte[8];
			System.arraycopy(pinMacKeys, 0, pinkey, 0, 8);
		} else if (keyMode == 1) {
			pinkey = new byte[16];
			System.arraycopy(pinMacKeys, 0, pinkey, 0, 16);
		} else {
			return null;
		}
		ByteBufferUtil.DebugHex("pinkey=", pinkey);
		dc.setMasterKey(pinkey);
		dc.reSetWorkKey();
		if (keyMode == 0) {
			enctext = dc.getPinEncode(pinstr, pan, true);
		} else if (keyMode == 1) {
			enctext = dc.getPinEncode(pinstr, pan, false);
		}
		ByteBufferUtil.DebugHex("pinenc", enctext);
		return enctext;
	}

	/**
	 * Pads the track string with 'F' to a multiple of 16 characters (37 characters become 48),
	 * converts it with toBcdBytes, encrypts it with tri_enc under the key at offset 32, and
	 * returns the ciphertext as a string from toAscStr. tri_enc is used even in 8-byte mode.
	 */
	public static String encryptTrackData(String trk) {
		String trkTemp = trk;

		while (trkTemp.length() % 16 != 0) {
			trkTemp += "F";
		}

		DesCipher dc = new DesCipher();
		byte[] trckey = null;
		byte[] enctext = null;

		if (keyMode == 0) {
			trckey = new byte[8];
			System.arraycopy(pinMacKeys, 16 + 16, trckey, 0, 8);
		} else if (keyMode == 1) {
			trckey = new byte[16];
			System.arraycopy(pinMacKeys, 16 + 16, trckey, 0, 16);
		} else {
			return null;
		}
		ByteBufferUtil.DebugHex("trkkey=", trckey);
		dc.setMasterKey(trckey);
		dc.reSetWorkKey();
		try {
			enctext = DesCipher.toBcdBytes(trkTemp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		enctext = dc.tri_enc(enctext);
		String hexTrk = DesCipher.toAscStr(enctext);
		Log.v("KeyManage",hexTrk);
		return hexTrk;
	}
	
	/**
	 * Splits a downloaded key block by layout and hands it to the derive methods, always with work
	 * slot 0. Layout 0 is PIN(8), check(4), MAC(8), check(4), which needs 24 bytes. Layout 1 uses
	 * 16-byte keys, which needs 40 bytes. Layout 4 adds a track key and check, which needs 60
	 * bytes. tpkindex must match the current keyMode for the lengths to fit.
	 */
	public static boolean checkKeyBlock(byte[] buffer, int tmkindex , int tpkindex)
	{		
		int iret = 0;
		byte[] Hmackey = null;
		byte[] Hpinkey = null;
		byte[] Htrkkey = null;
		byte[] Hmacsum = null;
		byte[] Hpinsum = null;
		byte[] Htrksum = null;
		
		switch (tpkindex)
		{			
		case 0:
			Hpinkey = new byte[8];
			Hmackey = new byte[8];
			Hpinsum = new byte[4];
			Hmacsum = new byte[4];
			System.arraycopy(buffer,  0, Hpinkey, 0,Hpinkey.length);
			System.arraycopy(buffer,  8, Hpinsum, 0,Hpinsum.length);
			System.arraycopy(buffer, 12, Hmackey, 0,Hmackey.length);
			System.arraycopy(buffer, 20, Hmacsum, 0,Hmacsum.length);			
			iret =KeyManager.deriveMacAndPinKeys( Hmackey, Hmacsum, Hpinkey,Hpinsum, 0);
			break;
		case 1:
			Hpinkey = new byte[16];
			Hmackey = new byte[16];
			Hpinsum = new byte[4];
			Hmacsum = new byte[4];
			System.arraycopy(buffer,  0, Hpinkey, 0,Hpinkey.length);
			System.arraycopy(buffer, 16, Hpinsum, 0,Hpinsum.length);
			System.arraycopy(buffer, 20, Hmackey, 0,Hmackey.length);
			System.arraycopy(buffer, 36, Hmacsum, 0,Hmacsum.length);				
			iret =KeyManager.deriveMacAndPinKeys( Hmackey, Hmacsum, Hpinkey,Hpinsum, 0);
			break;
		case 4:
			Hpinkey = new byte[16];
			Hmackey = new byte[16];
			Htrkkey = new byte[16];
			Hpinsum = new byte[4];
			Hmacsum = new byte[4];
			Htrksum = new byte[4];
			System.arraycopy(buffer,  0, Hpinkey, 0,Hpinkey.length);
			System.arraycopy(buffer, 16, Hpinsum, 0,Hpinsum.length);
			System.arraycopy(buffer, 20, Hmackey, 0,Hmackey.length);
			System.arraycopy(buffer, 36, Hmacsum, 0,Hmacsum.length);
			System.arraycopy(buffer, 40, Htrkkey, 0,Htrkkey.length);
			System.arraycopy(buffer, 56, Htrksum, 0,Htrksum.length);				
			iret =KeyManager.deriveMacPinTrackKeys( Hmackey, Hmacsum, Hpinkey,Hpinsum,Htrkkey,Htrksum, 0);
			break;
		}
		
		// Any tpkindex other than 0, 1 or 4 skips every case, leaving iret at 0, so the method
		// returns true without deriving anything.
		return iret == 0 ? true : false;
	}
}
