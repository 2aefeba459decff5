/*
 * Same status-plus-MenuData shape as HomeData, but MenuData holds team, day and appointment
 * strings in place of bindGuest, the counters and the tab.
 */
package com.pelrirex.xunjia.common.workench.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeDataGuide extends BaseModel implements Serializable {

	public String status;

	public MenuData data;

	public class MenuData extends BaseModel implements Serializable {
		public String homePage;
		public String marketYourself;
		public String team;
		public String day;
		public String appointment;
		public ArrayList<MenuItem> index_nav;
	}
}
