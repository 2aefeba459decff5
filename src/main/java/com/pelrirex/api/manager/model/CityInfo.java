/*
 * Holds a city entry and orders entries by the first character of EN.
 */
package com.pelrirex.api.manager.model;

import android.text.TextUtils;

import com.pelrirex.api.BaseInfo;

public class CityInfo extends BaseInfo implements Comparable<CityInfo> {

    public int id;
    public String name;
    public String code;
    public int ord;
    public int rank;
    public String en;
    public String ename;

    public String CN;
    public String EN;
    public int parent;
    public int zone_id;

    public int type;//App 端自用的字段类似hot表明是热门城市

    @Override
    public int compareTo(CityInfo another) {
        // If either EN is empty, the pair compares as equal (0).
        if (!TextUtils.isEmpty(EN)
                && !TextUtils.isEmpty(another.EN)) {
            // Returns the char-code difference: "Beijing" against "Shanghai" gives 66 - 83 = -17,
            // so Beijing sorts first, and two cities with the same initial compare as equal.
            return EN.charAt(0) - another.EN.charAt(0);
        } else {
            return 0;
        }
    }

    public static final int NORMAL_CITY = 0;
    public static final int HOT_CITY = 1;
    public static final int NORMAL_CITY_TITLE = 2;
    public static final int HOT_CITY_TITLE = 3;
}
