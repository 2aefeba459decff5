package com.pelrirex.xunjia.common.peer.entities;

import java.io.Serializable;

/**
 * One entry of the phone's address book: a name and one of its numbers. Two entries with the same
 * name and number are the same entry, so a set holds each once (the JS bridge sends them as JSON).
 */
public class PhoneContact implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String phone;

	public PhoneContact(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhoneContact)) return false;
		PhoneContact other = (PhoneContact) o;
		return String.valueOf(name).equals(String.valueOf(other.name)) && String.valueOf(phone).equals(String.valueOf(other.phone));
	}

	@Override
	public int hashCode() {
		return (String.valueOf(name) + "\n" + String.valueOf(phone)).hashCode();
	}
}
