/*
 * Groups one day's line entries under a day number, name, note and settlement value. It can clone
 * itself so that the copy's list can be edited without touching the original.
 */
package com.pelrirex.xunjia.supplier.mine.entities;

import java.io.Serializable;
import java.util.ArrayList;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class SupLineInfo extends BaseModel implements Serializable, Cloneable {
	private static final long serialVersionUID = 5147342666875200084L;
	private int day;
	private String name;
	private String day_note;
	private int p_settlement;
	private ArrayList<LineInfo> list;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getP_settlement() {
		return p_settlement;
	}

	public void setP_settlement(int p_settlement) {
		this.p_settlement = p_settlement;
	}

	public String getDay_note() {
		return day_note;
	}

	public void setDay_note(String day_note) {
		this.day_note = day_note;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<LineInfo> getmList() {
		return list;
	}

	public void setmList(ArrayList<LineInfo> list) {
		this.list = list;
	}

	@Override
	public SupLineInfo clone() throws CloneNotSupportedException {
		// A field-by-field clone leaves list pointing at the same ArrayList as this object, and
		// the block below replaces it.
		SupLineInfo supLineInfo = (SupLineInfo) super.clone();
		// A null list stays null in the copy, and a null element would make l.clone() throw a
		// NullPointerException.
		if (this.list != null) {
			// deep copy of the line entries
			ArrayList<LineInfo> lis = new ArrayList<LineInfo>(this.list.size());
			for (LineInfo l : this.list) {
				LineInfo clone = l.clone();
				lis.add(clone);
			}
			supLineInfo.setmList(lis);
		}
		return supLineInfo;
	}
}
