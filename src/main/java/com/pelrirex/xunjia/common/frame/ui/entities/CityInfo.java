/*
 * Serializable entry of a region list that may be a province, a city, a hot city or a section
 * title, told apart by rank, with active and check status kept alongside.
 */
package com.pelrirex.xunjia.common.frame.ui.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * 省份，城市，热门城市信息
 *
 * 
 */
public class CityInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = -6860179035720205586L;
	/**
	 * Holds one of the RANK_ constants, 0 to 4; the default 0 equals RANK_PROVINCE.
	 */
	public int rank;
	public int zone_id;
	public int parent; // 父id 即省份城市已对应
    public String CN; // 汉字

	public static int RANK_PROVINCE = 0;
	public static int RANK_CITY = 1;
	public static int RANK_HOT_CITY = 2;
	public static int RANK_TITLE = 3;
	public static int RANK_HOT_TITLE = 4;

	public static String ACTIVE_STATUS_ACTIVE = "1";
	public String active_status = "0";
	
	public static int CHECK_STATE_UNCHECK = 0;
	public static int CHECK_STATE_CHECK = 1;
	public static int CHECK_STATE_CHECK_ALL= 2;
	public int check_state = 0;
	
}
