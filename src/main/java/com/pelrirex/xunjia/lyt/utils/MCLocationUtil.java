/*
 * Returns a best-effort last known device location without waiting for a new fix. getLocation
 * prefers the GPS provider's cached location and falls back to getLocationWithNetWork when that
 * cache is empty. When GPS is off, it requests a single network update and reads the network
 * provider's cached location straight away. The single-update listeners do nothing, so a fresh fix
 * can only show up through a later getLastKnownLocation read. Callers must hold location
 * permission, and null is returned when no provider has a cached fix.
 */
package com.pelrirex.xunjia.lyt.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;

public class MCLocationUtil {

    public static Location getLocation(Context context) {
        LocationManager locationManager = null;
        Location location = null;

        //获取locationManager引用
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //首先判断GPS是否开启
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //通过GPS获取位置
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // An empty GPS cache leads to the network fallback instead of returning null at once.
            if (location == null) {
                //通过Network获取位置
                location = getLocationWithNetWork(context);
            } else {
                NetWorkLog.d("gpsLocation======", location.getLatitude() + " , " + location.getLongitude());
            }
        } else {
            //请求一次位置更新
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);
            //通过Network获取位置
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null) {
                NetWorkLog.d("netLocation======", location.getLatitude() + " , " + location.getLongitude());
            }
        }
        return location;
    }

    /**
     * Requests a network update only when AppContext reports connectivity; otherwise it shows a
     * no-network toast. In both cases it still returns the network provider's cached location,
     * which may be null.
     */
    private static Location getLocationWithNetWork(Context context) {
        LocationManager locationManager = null;
        Location location = null;

        //获取locationManager引用
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //首先判断network是否开启
        if (AppContext.isNetworkAvailable()) {
            //请求一次位置更新
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);


        } else {
            ToastUtil.showToast("当前无网络连接");
        }

        //通过Network获取位置
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (location != null) {
            NetWorkLog.d("netLocation======", location.getLatitude() + " , " + location.getLongitude());
        }

        return location;
    }
}
