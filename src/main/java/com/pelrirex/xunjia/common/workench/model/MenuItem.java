package com.pelrirex.xunjia.common.workench.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItem extends BaseModel implements Serializable {

	public int type_id;
	public String name;
	public String url;
	public String icon_url;
	/**
	 * resId is a plain int, so it reads 0 until assigned.
	 */
	public int resId;
	/**
	 * Red-dot markers from the server; only the first is read. isClicked and isVisible are kept
	 * on the device between loads.
	 */
	public ArrayList<Badge> badge;

	public static class Badge implements Serializable {
		public int type;
		public long timestamp;
		public int isClicked;
		public int isVisible;
	}

}
