package com.pelrirex.xunjia.model;

import android.text.TextUtils;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

/**
 * 地址信息
 */
public class HotelCityInfo extends BaseModel implements Serializable, Comparable<HotelCityInfo> {
    /**
     * Changing this value breaks reading back previously serialized instances.
     */
    private static final long serialVersionUID = 948213759610259189L;
    /**
     * 中文名酒店名称
     */
    public String name;
    /**
     * 英文名酒店名称
     */
    public String ename;
    /**
     * 城市中文名
     */
    public String en = "";
    /**
     * 城市英文名
     */
    private String EN = "";
    /**
     * 城市代码
     */
    public String code;
    /**
     * 1热门,0普通
     */
    public static final int HOT_CITY = 1;
    public static final int NORMAL_CITY = 0;
    public static final int NORMAL_CITY_TITLE = 2;
    public static final int HOT_CITY_TITLE = 3;
    /**
     * type starts as NORMAL_CITY (0). Values 2 and 3 mark title rows.
     */
    public int type = NORMAL_CITY;

    /**
     * 父类ID
     */
    public int parent = 0;
    /**
     * 城市ID
     */
    public int zone_id;
    /**
     * 映射:城市中文名
     */
    private String CN = "";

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

    public void setEN(String EN) {
        this.EN = EN;
    }

    public void setCN(String CN) {
        this.CN = CN;
    }

    /**
     * 在listview中的排行
     */
    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Only the first character of EN is compared, in ascending order, so 'A' against 'B' is
     * negative and 'B' against 'A' positive.
     */
    @Override
    public int compareTo(HotelCityInfo another) {
        int result = 0;
        boolean emptyThis = TextUtils.isEmpty(this.EN);
        boolean emptyOther = TextUtils.isEmpty(another.getEN());

        // An empty EN sorts after every non-empty one; two empty ones compare equal.
        if (emptyThis || emptyOther) {
            result = emptyThis == emptyOther ? 0 : (emptyThis ? 1 : -1);
        } else {
            result = this.EN.charAt(0) - another.getEN().charAt(0);
        }

        return result;
    }
}
