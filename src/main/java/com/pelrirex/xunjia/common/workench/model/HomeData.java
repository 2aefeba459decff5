/*
 * Holds a status string and a MenuData payload made of page address strings, the index_nav menu
 * items, the three int counters in ValueData and the tab title and url in TabNav. The nested
 * classes are inner, not static, so each instance is tied to an enclosing HomeData.
 */
package com.pelrirex.xunjia.common.workench.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeData extends BaseModel implements Serializable {

	public String status;

	public MenuData data;

	public class MenuData extends BaseModel implements Serializable {
		public String homePage;
		public String bindGuest;
		public String marketYourself;
		public ArrayList<MenuItem> index_nav;
		public ValueData total;
		public TabNav tab_nav;
	}

	/**
	 * Title and web address of the purchase tab.
	 */
	public class TabNav extends BaseModel implements Serializable {
		public String title;
		public String url;
	}

	public class ValueData extends BaseModel implements Serializable {
		public int today_visited;
		public int new_customers;
		public int month_order_detail;
	}

	public class ShareData extends BaseModel implements Serializable {
		public String title;
		public String content;
		public String weblink;
		public String imgurl;
	}
}
