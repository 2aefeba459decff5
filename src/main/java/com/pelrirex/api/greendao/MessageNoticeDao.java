/*
 * Maps MessageNotice objects to the MESSAGE_NOTICE table for greenDAO's AbstractDao, which calls
 * these overrides to bind an entity into SQL statements and to build or refresh entities from
 * cursor rows. Thirteen columns are described four times: as Properties ordinals, in CREATE TABLE
 * order, as 1-based bind slots and as offset-relative cursor reads. All four must agree, so
 * ordinal n is bind slot n+1 and cursor column offset+n. The key is the entity's own id and is
 * written back after an insert.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.MessageNotice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_NOTICE".
*/
public class MessageNoticeDao extends AbstractDao<MessageNotice, Long> {

    /**
     * Must equal the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE_NOTICE";

    /**
     * Properties of entity MessageNotice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are the ordinal, Java type, property name, primary-key flag and column
         * name. Only Id is a key, stored in "_id". The ordinal order must match the CREATE TABLE
         * column order, because readEntity uses the same positions.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, long.class, "msg_id", false, "MSG_ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Pid = new Property(3, String.class, "pid", false, "PID");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property Fuid = new Property(5, String.class, "fuid", false, "FUID");
        public final static Property T = new Property(6, String.class, "t", false, "T");
        public final static Property T1 = new Property(7, String.class, "t1", false, "T1");
        public final static Property T2 = new Property(8, String.class, "t2", false, "T2");
        public final static Property Ct = new Property(9, String.class, "ct", false, "CT");
        /**
         * St is the only int property; like id and msg_id, its column is NOT NULL, so it is bound
         * unconditionally and read without an isNull check.
         */
        public final static Property St = new Property(10, int.class, "st", false, "ST");
        public final static Property Time = new Property(11, String.class, "time", false, "TIME");
        public final static Property ExtraJson = new Property(12, String.class, "extraJson", false, "EXTRA_JSON");
    }


    /**
     * This form gives AbstractDao no DaoSession; the next constructor passes one through.
     */
    public MessageNoticeDao(DaoConfig config) {
        super(config);
    }

    public MessageNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing; with false
        // the CREATE fails when MESSAGE_NOTICE already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order gives the cursor positions, with _id at 0, ST at 10 and EXTRA_JSON last
        // at 12. _id, MSG_ID and ST are NOT NULL, and the TEXT columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_NOTICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"MSG_ID\" INTEGER NOT NULL ," + // 1: msg_id
                "\"USER_ID\" TEXT ," + // 2: user_id
                "\"PID\" TEXT ," + // 3: pid
                "\"UID\" TEXT ," + // 4: uid
                "\"FUID\" TEXT ," + // 5: fuid
                "\"T\" TEXT ," + // 6: t
                "\"T1\" TEXT ," + // 7: t1
                "\"T2\" TEXT ," + // 8: t2
                "\"CT\" TEXT ," + // 9: ct
                "\"ST\" INTEGER NOT NULL ," + // 10: st
                "\"TIME\" TEXT ," + // 11: time
                "\"EXTRA_JSON\" TEXT);"); // 12: extraJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_NOTICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageNotice entity) {
        // Clearing first means every unbound slot is NULL, so a null field below writes NULL
        // instead of keeping a value from an earlier bind.
        stmt.clearBindings();
        // id and msg_id are primitives with NOT NULL columns, so they are bound without a null
        // check. The stored _id is the entity's id as given.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMsg_id());

        // Each string is bound at its ordinal plus one and skipped when null; user_id has ordinal
        // 2 and uses slot 3.
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(4, pid);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }

        String fuid = entity.getFuid();
        if (fuid != null) {
            stmt.bindString(6, fuid);
        }

        String t = entity.getT();
        if (t != null) {
            stmt.bindString(7, t);
        }

        String t1 = entity.getT1();
        if (t1 != null) {
            stmt.bindString(8, t1);
        }

        String t2 = entity.getT2();
        if (t2 != null) {
            stmt.bindString(9, t2);
        }

        String ct = entity.getCt();
        if (ct != null) {
            stmt.bindString(10, ct);
        }
        // st has ordinal 10 and is bound at slot 11 on every call.
        stmt.bindLong(11, entity.getSt());

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(12, time);
        }

        // extraJson has the last ordinal, 12, and uses slot 13.
        String extraJson = entity.getExtraJson();
        if (extraJson != null) {
            stmt.bindString(13, extraJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageNotice entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement. Both overloads
        // must bind the same fields to the same slots.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMsg_id());

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(4, pid);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }

        String fuid = entity.getFuid();
        if (fuid != null) {
            stmt.bindString(6, fuid);
        }

        String t = entity.getT();
        if (t != null) {
            stmt.bindString(7, t);
        }

        String t1 = entity.getT1();
        if (t1 != null) {
            stmt.bindString(8, t1);
        }

        String t2 = entity.getT2();
        if (t2 != null) {
            stmt.bindString(9, t2);
        }

        String ct = entity.getCt();
        if (ct != null) {
            stmt.bindString(10, ct);
        }
        stmt.bindLong(11, entity.getSt());

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(12, time);
        }

        String extraJson = entity.getExtraJson();
        if (extraJson != null) {
            stmt.bindString(13, extraJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, counted from offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MessageNotice readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, which marks where this entity's columns start in
        // the row. With offset 5, st comes from column 15 and extraJson from column 17. Only the
        // nullable TEXT columns go through isNull, which turns a stored NULL into a null field.
        MessageNotice entity = new MessageNotice( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // msg_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // t
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // t1
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // t2
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ct
            cursor.getInt(offset + 10), // st
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // time
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // extraJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageNotice entity, int offset) {
        // Refreshes an existing instance field by field, using the same positions as the
        // constructor call above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMsg_id(cursor.getLong(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFuid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setT(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setT1(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setT2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSt(cursor.getInt(offset + 10));
        entity.setTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setExtraJson(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    @Override
    protected final Long updateKeyAfterInsert(MessageNotice entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the SQLite row id equals the _id value, so this sets
        // the entity's id to the key the row was stored under.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageNotice entity) {
        // Returns null for a null entity rather than failing on getId.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageNotice entity) {
        // Reports a key for every entity regardless of its id value, so AbstractDao never treats a
        // MessageNotice as keyless.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows AbstractDao to change entity objects in place, which the insert key write-back
        // and the three-argument readEntity require.
        return true;
    }

}
