/*
 * greenDAO mapping between ContactInfo objects and the CONTACT_INFO table, which has a Long key
 * column _id and sixteen nullable TEXT columns. Properties gives each field its ordinal and column
 * name, createTable and dropTable manage the table, the two bindValues overloads write an entity
 * into a prepared statement, and readKey and readEntity read it back from a cursor. All of them
 * share one column order: ordinal n is bind index n+1 and cursor column offset+n. Adding or moving
 * a field therefore means changing every one of them together.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.ContactInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT_INFO".
*/
public class ContactInfoDao extends AbstractDao<ContactInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "CONTACT_INFO";

    /**
     * Properties of entity ContactInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true, mapped to the column _id rather than ID; the
         * sixteen other properties are Strings whose column names are their names upper-cased.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Company = new Property(4, String.class, "company", false, "COMPANY");
        public final static Property Position = new Property(5, String.class, "position", false, "POSITION");
        public final static Property Department = new Property(6, String.class, "department", false, "DEPARTMENT");
        public final static Property Sex = new Property(7, String.class, "sex", false, "SEX");
        public final static Property Cellphone = new Property(8, String.class, "cellphone", false, "CELLPHONE");
        public final static Property From_city = new Property(9, String.class, "from_city", false, "FROM_CITY");
        public final static Property Busi_type = new Property(10, String.class, "busi_type", false, "BUSI_TYPE");
        public final static Property Auth_flag = new Property(11, String.class, "auth_flag", false, "AUTH_FLAG");
        public final static Property Relation = new Property(12, String.class, "relation", false, "RELATION");
        public final static Property Pinyin = new Property(13, String.class, "pinyin", false, "PINYIN");
        /**
         * The leading underscore is kept in the column name: _telphone maps to _TELPHONE.
         */
        public final static Property _telphone = new Property(14, String.class, "_telphone", false, "_TELPHONE");
        public final static Property _group = new Property(15, String.class, "_group", false, "_GROUP");
        /**
         * Ordinal 16 is the last column: readEntity reads it at offset + 16 and bindValues binds
         * it at index 17.
         */
        public final static Property Time = new Property(16, String.class, "time", false, "TIME");
    }


    /**
     * Builds a DAO with no session; DaoSession uses the overload below, which also takes the
     * session.
     */
    public ContactInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session passed here is the DaoSession that creates and registers this DAO.
     */
    public ContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table is already there; without it,
        // CREATE fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite pick the key when none is bound, and
        // updateKeyAfterInsert then copies that key back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT ," + // 1: uid
                "\"USER_ID\" TEXT ," + // 2: user_id
                "\"NAME\" TEXT ," + // 3: name
                "\"COMPANY\" TEXT ," + // 4: company
                "\"POSITION\" TEXT ," + // 5: position
                "\"DEPARTMENT\" TEXT ," + // 6: department
                "\"SEX\" TEXT ," + // 7: sex
                "\"CELLPHONE\" TEXT ," + // 8: cellphone
                "\"FROM_CITY\" TEXT ," + // 9: from_city
                "\"BUSI_TYPE\" TEXT ," + // 10: busi_type
                "\"AUTH_FLAG\" TEXT ," + // 11: auth_flag
                "\"RELATION\" TEXT ," + // 12: relation
                "\"PINYIN\" TEXT ," + // 13: pinyin
                "\"_TELPHONE\" TEXT ," + // 14: _telphone
                "\"_GROUP\" TEXT ," + // 15: _group
                "\"TIME\" TEXT);"); // 16: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a missing table succeeds; without it, the statement fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Binding for greenDAO's Database wrapper; the SQLiteStatement overload below repeats it for
     * the platform statement, and the two must stay in step.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactInfo entity) {
        // Clearing first matters because null fields are skipped, not bound: a reused statement
        // would otherwise keep the previous entity's value in that slot, while after clearing a
        // skipped slot is NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Id binds at index 1 because SQLite parameters start at 1; a null id leaves it NULL,
            // so the AUTOINCREMENT key is assigned on insert.
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            // Each property binds at its ordinal plus one: uid (ordinal 1) at index 2, name
            // (ordinal 3) at index 4.
            stmt.bindString(2, uid);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(5, company);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(6, position);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(7, department);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(8, sex);
        }

        String cellphone = entity.getCellphone();
        if (cellphone != null) {
            stmt.bindString(9, cellphone);
        }

        String from_city = entity.getFrom_city();
        if (from_city != null) {
            stmt.bindString(10, from_city);
        }

        String busi_type = entity.getBusi_type();
        if (busi_type != null) {
            stmt.bindString(11, busi_type);
        }

        String auth_flag = entity.getAuth_flag();
        if (auth_flag != null) {
            stmt.bindString(12, auth_flag);
        }

        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(13, relation);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(14, pinyin);
        }

        String _telphone = entity.get_telphone();
        if (_telphone != null) {
            // _telphone has ordinal 14, so it goes to index 15.
            stmt.bindString(15, _telphone);
        }

        String _group = entity.get_group();
        if (_group != null) {
            stmt.bindString(16, _group);
        }

        String time = entity.getTime();
        if (time != null) {
            // time, ordinal 16, closes the list at index 17, matching the seventeen columns of
            // createTable.
            stmt.bindString(17, time);
        }
    }

    /**
     * Same binding as the overload above, for android.database.sqlite.SQLiteStatement; both clear
     * first and skip nulls in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactInfo entity) {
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

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(5, company);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(6, position);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(7, department);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(8, sex);
        }

        String cellphone = entity.getCellphone();
        if (cellphone != null) {
            stmt.bindString(9, cellphone);
        }

        String from_city = entity.getFrom_city();
        if (from_city != null) {
            stmt.bindString(10, from_city);
        }

        String busi_type = entity.getBusi_type();
        if (busi_type != null) {
            stmt.bindString(11, busi_type);
        }

        String auth_flag = entity.getAuth_flag();
        if (auth_flag != null) {
            stmt.bindString(12, auth_flag);
        }

        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(13, relation);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(14, pinyin);
        }

        String _telphone = entity.get_telphone();
        if (_telphone != null) {
            stmt.bindString(15, _telphone);
        }

        String _group = entity.get_group();
        if (_group != null) {
            stmt.bindString(16, _group);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(17, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's part of the row; offset lets that part start
        // later in a wider row, for example after other selected columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull, so SQL NULL becomes Java null instead of 0 or an
        // empty value; for the Long id this keeps a missing key null.
        ContactInfo entity = new ContactInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // company
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // department
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sex
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cellphone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // from_city
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // busi_type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // auth_flag
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // relation
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pinyin
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // _telphone
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // _group
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // time
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, so a refreshed object ends with
     * exactly the stored values, nulls included.
     */
    @Override
    public void readEntity(Cursor cursor, ContactInfo entity, int offset) {
        // The same offsets as the constructor call above: column offset+n goes to the field with
        // ordinal n.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompany(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDepartment(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCellphone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFrom_city(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBusi_type(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAuth_flag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRelation(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPinyin(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.set_telphone(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.set_group(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // time at offset + 16 is the last column, as in the constructor call above.
        entity.setTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    /**
     * After an insert, SQLite's row id is the _id value, since an INTEGER PRIMARY KEY column is
     * the row id.
     */
    @Override
    protected final Long updateKeyAfterInsert(ContactInfo entity, long rowId) {
        // Writes the key into the entity, so later updates and deletes of that same object find
        // its row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has not been inserted yet.
     */
    @Override
    public Long getKey(ContactInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactInfo entity) {
        // A null id means the entity has no row yet.
        return entity.getId() != null;
    }

    /**
     * Marks ContactInfo as updateable, so greenDAO allows update and refresh calls on this DAO.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
