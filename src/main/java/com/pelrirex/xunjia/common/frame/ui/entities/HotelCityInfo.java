/*
 * Serializable hotel city entry whose type marks it as a normal city, a hot city or one of two
 * title rows. Entries sort by the first letter of the private EN field.
 */
package com.pelrirex.xunjia.common.frame.ui.entities;

import android.text.TextUtils;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class HotelCityInfo extends BaseModel implements Serializable,
		Comparable<HotelCityInfo> {
	private static final long serialVersionUID = 948213759610259189L;

	public final static int NORMAL_CITY_TITLE = 2;

	public final static int HOT_CITY_TITLE = 3;

	public final static int HOT_CITY = 1;

	public final static int NORMAL_CITY = 0;

	public String en = "";

	private String EN = "";

	public String name;

	public String ename;

	public String code;

	private String CN = "";

	public int zone_id;

	private int rank;

	public int type = 0;

	public int parent = 0;

	private int ord;

	public String getCN() {
		return CN;
	}

	public String getEN() {
		return EN;
	}

	public int getOrd() {
		return ord;
	}

	public void setOrd(int ord) {
		this.ord = ord;
	}

	public void setEN(String en) {
		EN = en;
	}

	public void setCN(String cn) {
		CN = cn;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int r) {
		rank = r;
	}

	/**
	 * Only the first character of EN is compared, by char code, so case matters and a shared first
	 * letter gives 0. For example, "Beijing" vs "Shanghai" gives 'B' - 'S' = -17. An empty EN
	 * sorts after any non-empty one, and two empty values compare equal. The public en field plays
	 * no part.
	 */
	@Override
	public int compareTo(HotelCityInfo info) {
		boolean emptyThis = TextUtils.isEmpty(EN);
		boolean emptyOther = TextUtils.isEmpty(info.getEN());
		if (!emptyThis && !emptyOther) {
			return EN.charAt(0) - info.getEN().charAt(0);
		} else {
			return emptyThis == emptyOther ? 0 : (emptyThis ? 1 : -1);
		}
	}
}
