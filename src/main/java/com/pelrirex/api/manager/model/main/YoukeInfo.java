/*
 * Wraps one Shop with name, icon and qrcode strings.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

public class YoukeInfo extends BaseInfo {
	public Shop shop;

	public static class Shop extends BaseInfo {
		public String icon;
		public String name;
		public String icon_link;
		public String qrcode;
	}
}
