/*
 * Maps MessageSms objects to the eighteen-column MESSAGE_SMS table through greenDAO's AbstractDao,
 * which calls these overrides for inserts, updates, loads and refreshes. Every field except id and
 * sending is a nullable String, and sending is a boolean stored as an integer. The Properties
 * ordinals, the CREATE TABLE column order, the bind slots (ordinal plus one) and the cursor reads
 * (offset plus ordinal) must stay aligned. The entity's own id is the row key and is written back
 * after an insert.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.MessageSms;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_SMS".
*/
public class MessageSmsDao extends AbstractDao<MessageSms, Long> {

    /**
     * Has to match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE_SMS";

    /**
     * Properties of entity MessageSms.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are the ordinal, Java type, property name, primary-key flag and column
         * name. Id is the only key and lives in "_id". The ordinals double as cursor positions in
         * readEntity, so they follow the CREATE TABLE order exactly.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Fr = new Property(1, String.class, "fr", false, "FR");
        public final static Property To = new Property(2, String.class, "to", false, "TO");
        public final static Property Ct = new Property(3, String.class, "ct", false, "CT");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Isr = new Property(5, String.class, "isr", false, "ISR");
        public final static Property Isresponse = new Property(6, String.class, "isresponse", false, "ISRESPONSE");
        public final static Property Img = new Property(7, String.class, "img", false, "IMG");
        public final static Property Mty = new Property(8, String.class, "mty", false, "MTY");
        public final static Property IdLocal = new Property(9, String.class, "idLocal", false, "ID_LOCAL");
        public final static Property Isg = new Property(10, String.class, "isg", false, "ISG");
        public final static Property Tip = new Property(11, String.class, "tip", false, "TIP");
        public final static Property Credit = new Property(12, String.class, "credit", false, "CREDIT");
        public final static Property Isread_local = new Property(13, String.class, "isread_local", false, "ISREAD_LOCAL");
        public final static Property User_id = new Property(14, String.class, "user_id", false, "USER_ID");
        /**
         * Sending is the only boolean property. It is kept in an INTEGER NOT NULL column as 1 or
         * 0, because SQLite has no separate boolean column type.
         */
        public final static Property Sending = new Property(15, boolean.class, "sending", false, "SENDING");
        public final static Property State = new Property(16, String.class, "state", false, "STATE");
        public final static Property ExtraJson = new Property(17, String.class, "extraJson", false, "EXTRA_JSON");
    }


    /**
     * This form leaves AbstractDao without a DaoSession; the two-argument form supplies one.
     */
    public MessageSmsDao(DaoConfig config) {
        super(config);
    }

    public MessageSmsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing; with false the
        // CREATE fails if MESSAGE_SMS exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted, which lets "TO", an SQL keyword, be used as a plain
        // column name. The order fixes the cursor positions, from _id at 0 through SENDING at 15
        // to EXTRA_JSON at 17. Only _id and SENDING are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_SMS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"FR\" TEXT ," + // 1: fr
                "\"TO\" TEXT ," + // 2: to
                "\"CT\" TEXT ," + // 3: ct
                "\"TIME\" TEXT ," + // 4: time
                "\"ISR\" TEXT ," + // 5: isr
                "\"ISRESPONSE\" TEXT ," + // 6: isresponse
                "\"IMG\" TEXT ," + // 7: img
                "\"MTY\" TEXT ," + // 8: mty
                "\"ID_LOCAL\" TEXT ," + // 9: idLocal
                "\"ISG\" TEXT ," + // 10: isg
                "\"TIP\" TEXT ," + // 11: tip
                "\"CREDIT\" TEXT ," + // 12: credit
                "\"ISREAD_LOCAL\" TEXT ," + // 13: isread_local
                "\"USER_ID\" TEXT ," + // 14: user_id
                "\"SENDING\" INTEGER NOT NULL ," + // 15: sending
                "\"STATE\" TEXT ," + // 16: state
                "\"EXTRA_JSON\" TEXT);"); // 17: extraJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws an SQL error; with true it is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_SMS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageSms entity) {
        // Slots keep their values until cleared, so clearing first makes every string skipped
        // below go in as NULL instead of an earlier bind's value.
        stmt.clearBindings();
        // The id is bound unconditionally, so the stored _id is whatever the entity holds; an
        // entity with id 7 becomes row 7.
        stmt.bindLong(1, entity.getId());

        // Each String is bound at its ordinal plus one only when non-null; fr has ordinal 1 and
        // goes to slot 2.
        String fr = entity.getFr();
        if (fr != null) {
            stmt.bindString(2, fr);
        }

        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(3, to);
        }

        String ct = entity.getCt();
        if (ct != null) {
            stmt.bindString(4, ct);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        String isr = entity.getIsr();
        if (isr != null) {
            stmt.bindString(6, isr);
        }

        String isresponse = entity.getIsresponse();
        if (isresponse != null) {
            stmt.bindString(7, isresponse);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(8, img);
        }

        String mty = entity.getMty();
        if (mty != null) {
            stmt.bindString(9, mty);
        }

        String idLocal = entity.getIdLocal();
        if (idLocal != null) {
            stmt.bindString(10, idLocal);
        }

        String isg = entity.getIsg();
        if (isg != null) {
            stmt.bindString(11, isg);
        }

        String tip = entity.getTip();
        if (tip != null) {
            stmt.bindString(12, tip);
        }

        String credit = entity.getCredit();
        if (credit != null) {
            stmt.bindString(13, credit);
        }

        String isread_local = entity.getIsread_local();
        if (isread_local != null) {
            stmt.bindString(14, isread_local);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(15, user_id);
        }
        // sending has ordinal 15 and goes to slot 16 as 1 for true and 0 for false, which fits the
        // INTEGER NOT NULL column.
        stmt.bindLong(16, entity.getSending() ? 1L: 0L);

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(17, state);
        }

        // extraJson has the last ordinal, 17, and so uses the last slot, 18.
        String extraJson = entity.getExtraJson();
        if (extraJson != null) {
            stmt.bindString(18, extraJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageSms entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement. The
        // slot numbers in the two overloads must stay in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String fr = entity.getFr();
        if (fr != null) {
            stmt.bindString(2, fr);
        }

        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(3, to);
        }

        String ct = entity.getCt();
        if (ct != null) {
            stmt.bindString(4, ct);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }

        String isr = entity.getIsr();
        if (isr != null) {
            stmt.bindString(6, isr);
        }

        String isresponse = entity.getIsresponse();
        if (isresponse != null) {
            stmt.bindString(7, isresponse);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(8, img);
        }

        String mty = entity.getMty();
        if (mty != null) {
            stmt.bindString(9, mty);
        }

        String idLocal = entity.getIdLocal();
        if (idLocal != null) {
            stmt.bindString(10, idLocal);
        }

        String isg = entity.getIsg();
        if (isg != null) {
            stmt.bindString(11, isg);
        }

        String tip = entity.getTip();
        if (tip != null) {
            stmt.bindString(12, tip);
        }

        String credit = entity.getCredit();
        if (credit != null) {
            stmt.bindString(13, credit);
        }

        String isread_local = entity.getIsread_local();
        if (isread_local != null) {
            stmt.bindString(14, isread_local);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(15, user_id);
        }
        stmt.bindLong(16, entity.getSending() ? 1L: 0L);

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(17, state);
        }

        String extraJson = entity.getExtraJson();
        if (extraJson != null) {
            stmt.bindString(18, extraJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block, which starts at offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MessageSms readEntity(Cursor cursor, int offset) {
        // Every read is offset-relative, so the entity can start partway along a row. With offset
        // 2, id is at column 2, sending at 17 and extraJson at 19. sending is read as getShort !=
        // 0, so a stored 0 gives false and any other value, such as 1 or 2, gives true.
        MessageSms entity = new MessageSms( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fr
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // to
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ct
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isr
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // isresponse
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // img
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mty
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // idLocal
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // isg
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tip
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // credit
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // isread_local
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // user_id
            cursor.getShort(offset + 15) != 0, // sending
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // state
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // extraJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageSms entity, int offset) {
        // Refreshes an existing instance from the row, using the same positions and null handling
        // as the constructor call above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setFr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsresponse(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImg(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMty(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIdLocal(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsg(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTip(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCredit(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsread_local(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUser_id(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Uses the same nonzero test as the constructor path, so both readEntity forms decode
        // sending identically.
        entity.setSending(cursor.getShort(offset + 15) != 0);
        entity.setState(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExtraJson(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }

    @Override
    protected final Long updateKeyAfterInsert(MessageSms entity, long rowId) {
        // The SQLite row id of an INTEGER PRIMARY KEY table is the _id value, so this stores the
        // key the row was actually written under.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageSms entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageSms entity) {
        // Returns true for every entity whatever its id, so library code that checks hasKey always
        // finds a key.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows AbstractDao to modify entity objects in place, which updateKeyAfterInsert and the
        // three-argument readEntity rely on.
        return true;
    }

}
