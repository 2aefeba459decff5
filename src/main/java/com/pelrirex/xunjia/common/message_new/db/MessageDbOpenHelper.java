/*
 * Open helper for the message database, relying on the generated DaoMaster helper for creation and
 * upgrade.
 */
package com.pelrirex.xunjia.common.message_new.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelrirex.gd.db.DaoMaster;

public class MessageDbOpenHelper extends DaoMaster.DevOpenHelper {

    public MessageDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No extra migration runs; upgrade is left to the parent.
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
