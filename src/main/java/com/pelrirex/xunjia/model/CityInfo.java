/*
 * Serializable city or province row for a list. rank picks the row kind from the RANK constants,
 * parent links the row to another zone_id, and check_state holds one of the CHECK_STATE values.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

/**
 * 地址信息
 */
public class CityInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -6860179035720205586L;
    public static int RANK_PROVINCE = 0;
    public static int RANK_CITY = 1;
    public static int RANK_HOT_CITY = 2;
    public static int RANK_TITLE = 3;
    public static int RANK_HOT_TITLE = 4;
    /**
     * active_status equals this value when active and defaults to "0".
     */
    public static String ACTIVE_STATUS_ACTIVE = "1";

    public static int CHECK_STATE_UNCHECK = 0;//未选中
    public static int CHECK_STATE_CHECK = 1;//选中
    public static int CHECK_STATE_CHECK_ALL = 2;//全选

    /**
     * 活动状态(1,0)
     */
    public String active_status = "0";
    /**
     * 映射:城市中文名
     */
    public String CN;

    /**
     * 城市id
     */
    public int zone_id;
    /**
     * 父类zone_id
     */
    public int parent;
    /**
     * 在listview中的排行
     */
    public int rank;

    /**
     * Starts as CHECK_STATE_UNCHECK, which is 0.
     */
    public int check_state = 0;
}
