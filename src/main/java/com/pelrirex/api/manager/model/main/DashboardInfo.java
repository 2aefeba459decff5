/*
 * Holds a merge mode and an ordered list of dashboard entries.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

import java.util.List;

public class DashboardInfo extends BaseInfo {

	/**
	 * Static nested, so it can be created alone. The index field is an int that defaults to 0.
	 */
	public static class Dashboard extends BaseInfo {
		public String id;
		public String name;
		public int index;
		public String value;
		public String link;
	}

	public int merge_mode;
	public List<Dashboard> list;

}
