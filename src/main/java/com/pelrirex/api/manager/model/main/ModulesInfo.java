/*
 * Holds a merge mode and a list of modules, each optionally carrying a Badge.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

import java.util.List;

public class ModulesInfo extends BaseInfo {

	public static class Module extends BaseInfo {
		public String id;
		public String type_id;
		public int index;
		public String link;
		public String name;
		public String icon_link;
		/**
		 * A reference that stays null unless set, so callers reading the badge must handle its
		 * absence.
		 */
		public Badge badge;
	}

	public int merge_mode;
	public List<Module> list;

	/**
	 * Static nested. isShow defaults to false and type defaults to 0.
	 */
	public static class Badge extends BaseInfo {
		public int type;
		public String timestamp;
		public boolean isShow;
	}

}
