/*
 * Persists PeerNewInfo objects in the PEER_NEW_INFO SQLite table via greenDAO's AbstractDao, keyed
 * by a Long "_id" and spread over 22 columns. Besides the nullable id, eighteen fields are
 * nullable strings, and three, st, msg_id and unread, are primitives stored as INTEGER NOT NULL.
 * One column order links the Properties ordinals 0 to 21, the CREATE TABLE list, the bind
 * parameters 1 to 22 in both bindValues overloads and the cursor offsets in both readEntity forms,
 * so a field that is added or moved must be changed in every one of them. Inserts pass through
 * bindValues and then updateKeyAfterInsert, and queries rebuild entities through readKey and
 * readEntity.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.PeerNewInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PEER_NEW_INFO".
*/
public class PeerNewInfoDao extends AbstractDao<PeerNewInfo, Long> {

    /**
     * The table name quoted in createTable and dropTable has to match this constant.
     */
    public static final String TABLENAME = "PEER_NEW_INFO";

    /**
     * Properties of entity PeerNewInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which equals the zero-based cursor offset and
         * is one less than the bind parameter; only Id is flagged as primary key, and it maps to
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Pid = new Property(3, String.class, "pid", false, "PID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Company = new Property(5, String.class, "company", false, "COMPANY");
        public final static Property Position = new Property(6, String.class, "position", false, "POSITION");
        /**
         * Relation is a String here, bound with bindString and read with getString, so it may be
         * null.
         */
        public final static Property Relation = new Property(7, String.class, "relation", false, "RELATION");
        public final static Property RequestDesc = new Property(8, String.class, "requestDesc", false, "REQUEST_DESC");
        public final static Property Auth_flag = new Property(9, String.class, "auth_flag", false, "AUTH_FLAG");
        public final static Property Time = new Property(10, String.class, "time", false, "TIME");
        /**
         * St, Msg_id and Unread are the only primitive properties, which is why their columns are
         * NOT NULL.
         */
        public final static Property St = new Property(11, int.class, "st", false, "ST");
        /**
         * Msg_id is typed long.class, the only 64-bit primitive here, and it still maps to an
         * INTEGER column.
         */
        public final static Property Msg_id = new Property(12, long.class, "msg_id", false, "MSG_ID");
        public final static Property Unread = new Property(13, int.class, "unread", false, "UNREAD");
        /**
         * The property names keep their leading underscore, and the column names follow it as
         * _TELPHONE and _GROUP.
         */
        public final static Property _telphone = new Property(14, String.class, "_telphone", false, "_TELPHONE");
        public final static Property _group = new Property(15, String.class, "_group", false, "_GROUP");
        public final static Property Sex = new Property(16, String.class, "sex", false, "SEX");
        public final static Property Cellphone = new Property(17, String.class, "cellphone", false, "CELLPHONE");
        public final static Property Department = new Property(18, String.class, "department", false, "DEPARTMENT");
        public final static Property From_city = new Property(19, String.class, "from_city", false, "FROM_CITY");
        public final static Property Busi_type = new Property(20, String.class, "busi_type", false, "BUSI_TYPE");
        /**
         * Pinyin has the last ordinal, 21, so the table has 22 columns counting _id.
         */
        public final static Property Pinyin = new Property(21, String.class, "pinyin", false, "PINYIN");
    }


    /**
     * Builds the DAO from the config alone, without a session.
     */
    public PeerNewInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Hands the session to the base class along with the config.
     */
    public PeerNewInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so a second
        // call on an existing table leaves the table and its rows as they are.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ST, MSG_ID and UNREAD are NOT NULL; an insert that left them unbound would be
        // rejected, but bindValues always binds them.
        db.execSQL("CREATE TABLE " + constraint + "\"PEER_NEW_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT ," + // 1: uid
                "\"USER_ID\" TEXT ," + // 2: user_id
                "\"PID\" TEXT ," + // 3: pid
                "\"NAME\" TEXT ," + // 4: name
                "\"COMPANY\" TEXT ," + // 5: company
                "\"POSITION\" TEXT ," + // 6: position
                "\"RELATION\" TEXT ," + // 7: relation
                "\"REQUEST_DESC\" TEXT ," + // 8: requestDesc
                "\"AUTH_FLAG\" TEXT ," + // 9: auth_flag
                "\"TIME\" TEXT ," + // 10: time
                "\"ST\" INTEGER NOT NULL ," + // 11: st
                "\"MSG_ID\" INTEGER NOT NULL ," + // 12: msg_id
                "\"UNREAD\" INTEGER NOT NULL ," + // 13: unread
                "\"_TELPHONE\" TEXT ," + // 14: _telphone
                "\"_GROUP\" TEXT ," + // 15: _group
                "\"SEX\" TEXT ," + // 16: sex
                "\"CELLPHONE\" TEXT ," + // 17: cellphone
                "\"DEPARTMENT\" TEXT ," + // 18: department
                "\"FROM_CITY\" TEXT ," + // 19: from_city
                "\"BUSI_TYPE\" TEXT ," + // 20: busi_type
                "\"PINYIN\" TEXT);"); // 21: pinyin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is missing; with true, that
        // case is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEER_NEW_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Binds fields to one-based parameters in ordinal order; for example pinyin, ordinal 21, goes
     * to parameter 22.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PeerNewInfo entity) {
        // Null strings are skipped rather than bound, so clearing the reused statement first is
        // what makes each of them NULL instead of a value left from the previous entity.
        stmt.clearBindings();

        // With id null the parameter stays NULL, and SQLite's AUTOINCREMENT key gives the row a
        // fresh id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(4, pid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(6, company);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(7, position);
        }

        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(8, relation);
        }

        String requestDesc = entity.getRequestDesc();
        if (requestDesc != null) {
            stmt.bindString(9, requestDesc);
        }

        String auth_flag = entity.getAuth_flag();
        if (auth_flag != null) {
            stmt.bindString(10, auth_flag);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(11, time);
        }
        // The three primitives are bound unconditionally, so a zero is stored as 0, not as NULL.
        stmt.bindLong(12, entity.getSt());
        // msg_id is a long and is passed to bindLong as it is, while st and unread come from ints.
        stmt.bindLong(13, entity.getMsg_id());
        stmt.bindLong(14, entity.getUnread());

        // _telphone and _group are read through get_telphone and get_group, accessor names that
        // follow the field names as written.
        String _telphone = entity.get_telphone();
        if (_telphone != null) {
            stmt.bindString(15, _telphone);
        }

        String _group = entity.get_group();
        if (_group != null) {
            stmt.bindString(16, _group);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(17, sex);
        }

        String cellphone = entity.getCellphone();
        if (cellphone != null) {
            stmt.bindString(18, cellphone);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(19, department);
        }

        String from_city = entity.getFrom_city();
        if (from_city != null) {
            stmt.bindString(20, from_city);
        }

        String busi_type = entity.getBusi_type();
        if (busi_type != null) {
            stmt.bindString(21, busi_type);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(22, pinyin);
        }
    }

    /**
     * Same 22 bindings for the platform SQLiteStatement; keep both overloads in step with each
     * other and with Properties.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PeerNewInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(4, pid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(6, company);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(7, position);
        }

        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(8, relation);
        }

        String requestDesc = entity.getRequestDesc();
        if (requestDesc != null) {
            stmt.bindString(9, requestDesc);
        }

        String auth_flag = entity.getAuth_flag();
        if (auth_flag != null) {
            stmt.bindString(10, auth_flag);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(11, time);
        }
        stmt.bindLong(12, entity.getSt());
        stmt.bindLong(13, entity.getMsg_id());
        stmt.bindLong(14, entity.getUnread());

        String _telphone = entity.get_telphone();
        if (_telphone != null) {
            stmt.bindString(15, _telphone);
        }

        String _group = entity.get_group();
        if (_group != null) {
            stmt.bindString(16, _group);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(17, sex);
        }

        String cellphone = entity.getCellphone();
        if (cellphone != null) {
            stmt.bindString(18, cellphone);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(19, department);
        }

        String from_city = entity.getFrom_city();
        if (from_city != null) {
            stmt.bindString(20, from_city);
        }

        String busi_type = entity.getBusi_type();
        if (busi_type != null) {
            stmt.bindString(21, busi_type);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(22, pinyin);
        }
    }

    /**
     * The key is the first column at offset; it checks isNull because getLong returns a primitive
     * and cannot report NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PeerNewInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which lets a joined query place
        // them after another table's columns; with offset 4, for example, pinyin is read from
        // cursor column 25.
        PeerNewInfo entity = new PeerNewInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // company
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // position
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // relation
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // requestDesc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // auth_flag
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // time
            cursor.getInt(offset + 11), // st
            cursor.getLong(offset + 12), // msg_id
            cursor.getInt(offset + 13), // unread
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // _telphone
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // _group
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // sex
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // cellphone
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // department
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // from_city
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // busi_type
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // pinyin
        );
        return entity;
    }

    /**
     * Overwrites all 22 fields of an existing instance using the same offsets as the constructor
     * form, so that object can be reloaded in place.
     */
    @Override
    public void readEntity(Cursor cursor, PeerNewInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompany(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPosition(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRelation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRequestDesc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuth_flag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // st, msg_id and unread are read without isNull checks, matching their NOT NULL columns.
        entity.setSt(cursor.getInt(offset + 11));
        // msg_id is read with getLong to match its long field.
        entity.setMsg_id(cursor.getLong(offset + 12));
        entity.setUnread(cursor.getInt(offset + 13));
        entity.set_telphone(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.set_group(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSex(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCellphone(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDepartment(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFrom_city(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBusi_type(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPinyin(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }

    /**
     * Writes the row id SQLite assigned back into the entity and returns it as the key; for
     * example rowId 40 makes getId() return 40.
     */
    @Override
    protected final Long updateKeyAfterInsert(PeerNewInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key instead of an exception.
     */
    @Override
    public Long getKey(PeerNewInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity directly, so unlike getKey it must not receive null; false means the
     * entity has no id yet.
     */
    @Override
    public boolean hasKey(PeerNewInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that entities of this type may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
