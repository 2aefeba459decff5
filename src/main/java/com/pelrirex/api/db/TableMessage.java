/*
 * Table and column names for the bundled database opened by CitiesDB; these table names are the
 * same ones CitiesDB drops on upgrade. The province, city, overseas-zone and TABLE_ELONG_CITY
 * tables all share id, zone_id, parent and rank columns, while the two airline tables use
 * code-based columns instead.
 */
package com.pelrirex.api.db;

public interface TableMessage {

    //省份表和它与国外合并的表
    String TABLE_PROCINCE = "province_table";
    String COLUMN_PROVINCE_ID = "id";
    String COLUMN_PROVINCE_ZONE_ID = "zone_id";
    String COLUMN_PROVINCE_CN = "CN";
    String COLUMN_PROVINCE_PARENT = "parent";
    String COLUMN_PROVINCE_RANK = "rank";

    //城市和城市与机场合并的表
    String TABLE_CITY = "city_table";
    /**
     * The city table reuses the exact column strings of the province table, so either set of
     * constants can build queries on both.
     */
    String COLUMN_CITY_ID = "id";
    String COLUMN_CITY_ZONE_ID = "zone_id";
    String COLUMN_CITY_CN = "CN";
    String COLUMN_CITY_PARENT = "parent";
    String COLUMN_CITY_RANK = "rank";

    //把国外整理成表结构
    String TABLE_ZONE_ABROAD = "zone_abroad";
    String COLUMN_ZONE_ABROAD_ID = "id";
    String COLUMN_ZONE_ABROAD_ZONE_ID = "zone_id";
    String COLUMN_ZONE_ABROAD_CN = "CN";
    String COLUMN_ZONE_ABROAD_PARENT = "parent";
    String COLUMN_ZONE_ABROAD_RANK = "rank";

    //艺龙城市表
    String TABLE_ELONG_CITY = "elong_city";
    String COLUMN_ELONG_CITY_ID = "id";
    String COLUMN_ELONG_CITY_ZONE_ID = "zone_id";
    String COLUMN_ELONG_CITY_NAME = "city_name";
    String COLUMN_ELONG_CITY_EN = "en";
    String COLUMN_ELONG_CITY_PARENT = "parent";
    String COLUMN_ELONG_CITY_RANK = "rank";

    //航空公司表
    String TABLE_AIRLINES = "airlines";
    String COLUMN_AIRLINES_CODE = "code";
    String COLUMN_AIRLINES_AIRNAME = "airname";

    //城市和航空公司合并的表
    String TABLE_CITY_AIRLINES = "city_airlines";
    String COLUMN_CITY_AIRLINES_NAME = "name";
    String COLUMN_CITY_AIRLINES_ENAME = "ename";
    String COLUMN_CITY_AIRLINES_CODE = "code";
    String COLUMN_CITY_AIRLINES_ZSM = "zsm";

}
