package com.pelrirex.xunjia.common.frame.openudid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/*
 * This service is meant to be accessed by a client through a bound connection to provide the OpenUDID stored by this application
 */
public class OpenUDID_service extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Every transaction code gets the same reply: the first int of the request is echoed back,
        // then the stored value, or null if none was ever saved.
        return new Binder() {

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                final SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                reply.writeInt(data.readInt()); // Echo the interface token
                reply.writeString(preferences.getString("openudid", null));
                return true;
            }
        };
    }

}
