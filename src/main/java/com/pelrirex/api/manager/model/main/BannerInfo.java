/*
 * Holds two banner sections, images and text, sharing the Notices type. Each section is a merge
 * mode plus a list of Notice entries.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

import java.util.List;

public class BannerInfo extends BaseInfo {
	public Notices images;
	public Notices text;

	/**
	 * Static nested, so Notices and Notice can be created without a BannerInfo instance.
	 */
	public static class Notices extends BaseInfo {
		public int merge_mode;
		public List<Notice> list;
	}

	public static class Notice extends BaseInfo {
		public String id;
		public String icon;
		public String link;
		public String img_url;
		public String text;
		public String msgid;
		public String create_at;
	}

}
