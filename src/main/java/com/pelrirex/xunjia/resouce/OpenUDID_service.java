/*
 * A bound service that answers every binder transaction, whatever its code, in the same way. It
 * reads an int from the request, echoes it back, and then writes the stored "openudid" preference,
 * or null if none is stored.
 */
package com.pelrirex.xunjia.resouce;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service
{
    @Override public IBinder onBind(Intent intent)
    {
        return new Binder()
        {
            @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            {
                final SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                final String udId = preferences.getString("openudid", null);
                // Callers must write this int first; the reply holds the int followed by the
                // string.
                final int callingUid = data.readInt();
        
                reply.writeInt(callingUid);
                reply.writeString(udId);
        
                return true;  
            };
        };
    }
}
