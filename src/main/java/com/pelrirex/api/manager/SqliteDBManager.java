/*
 * Reads city rows from the local elong_city table of CitiesDB into CityInfo objects. It returns
 * either the whole table sorted by its en column or one match per requested Chinese name. Each
 * query opens a cursor, copies the same six columns by name, and closes the cursor before
 * returning. The database comes from the CitiesDB instance for the application context.
 */
package com.pelrirex.api.manager;

import android.database.Cursor;

import com.pelrirex.api.db.CitiesDB;
import com.pelrirex.api.manager.model.CityInfo;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;

import java.util.ArrayList;
import java.util.List;

public class SqliteDBManager {

    private static final String TAG = "SqliteDBManager";
    private static volatile SqliteDBManager instance;


    public static SqliteDBManager getIntance() {
        if (instance == null) {
            synchronized (SqliteDBManager.class) {
                if (instance == null) {
                    instance = new SqliteDBManager();
                }
            }
        }
        return instance;
    }

    public List<CityInfo> getCityList() {
        List<CityInfo> list = new ArrayList<>();
        CitiesDB citiesDB = CitiesDB.getInstance(AppContext.getContext());
        // No selection means every row; ordering by en, the pinyin column, returns the list
        // alphabetical by pinyin.
        Cursor cursor = citiesDB.getWritableDatabase().query("elong_city", null, null, null, null, null, "en");
        // moveToFirst returns false on an empty table, leaving the list empty.
        if (cursor.moveToFirst()) {
            do {
                CityInfo cityInfo = new CityInfo();
                cityInfo.en = cursor.getString(cursor.getColumnIndex("en")); // 拼音
                cityInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
                cityInfo.name = cursor.getString(cursor.getColumnIndex("city_name")); // 中文
                cityInfo.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
                cityInfo.parent = cursor.getInt(cursor.getColumnIndex("parent"));
                cityInfo.rank = cursor.getInt(cursor.getColumnIndex("rank"));
                list.add(cityInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        NetWorkLog.d(TAG, "length is " + list.size());
        return list;
    }

    public List<CityInfo> getCityListByNames(String[] names) {
        List<CityInfo> list = new ArrayList<>();
        // Runs one query per name, in the order given. A name with no row is skipped, so the
        // result can be shorter than names, and a name matching several rows contributes only its
        // first.
        for (String name : names) {
            CitiesDB citiesDB = CitiesDB.getInstance(AppContext.getContext());
            Cursor cursor = citiesDB.getWritableDatabase().query("elong_city", null, "city_name=?", new String[]{name}, null, null, null);
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                CityInfo cityInfo = new CityInfo();
                cityInfo.en = cursor.getString(cursor.getColumnIndex("en")); // 拼音
                cityInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
                cityInfo.name = cursor.getString(cursor.getColumnIndex("city_name")); // 中文
                cityInfo.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
                cityInfo.parent = cursor.getInt(cursor.getColumnIndex("parent"));
                cityInfo.rank = cursor.getInt(cursor.getColumnIndex("rank"));
                // Marks entries found by name with type 1; getCityList never sets type.
                cityInfo.type = 1;
                list.add(cityInfo);
            }
            cursor.close();
        }
        return list;
    }


}
