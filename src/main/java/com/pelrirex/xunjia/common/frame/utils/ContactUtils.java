package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.pelrirex.xunjia.common.peer.entities.PhoneContact;

import java.util.LinkedHashSet;
import java.util.Set;

/** Reads the phone's address book. */
public class ContactUtils {

	/** Every (name, number) of the address book, numbers without spaces or dashes; empty when it can't be read. */
	public static Set<PhoneContact> getPhoneContacts(Context context) {
		Set<PhoneContact> contacts = new LinkedHashSet<PhoneContact>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) continue;
				contacts.add(new PhoneContact(cursor.getString(0), number.replaceAll("[\\s-]", "")));
			}
		} catch (SecurityException e) {
			AppLog.logError("ContactUtils", "no permission to read contacts");
		} finally {
			if (cursor != null) cursor.close();
		}
		return contacts;
	}
}
