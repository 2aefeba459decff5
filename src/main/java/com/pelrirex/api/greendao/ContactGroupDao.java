/*
 * Maps ContactGroup entities to the CONTACT_GROUP SQLite table for greenDAO, keyed by the string
 * gid. The Properties indexes fix the column order: createTable declares columns in that order,
 * bindValues binds property i to parameter i+1, and both readEntity variants read property i from
 * cursor column offset+i. A column that is added or moved must therefore change all four places
 * together. Booleans are stored as 0 or 1 integers, strings may be NULL, and the int columns are
 * NOT NULL.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.ContactGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT_GROUP".
*/
public class ContactGroupDao extends AbstractDao<ContactGroup, String> {

    public static final String TABLENAME = "CONTACT_GROUP";

    /**
     * Properties of entity ContactGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Gname = new Property(0, String.class, "gname", false, "GNAME");
        /**
         * Only Gid is flagged as the primary key, which is why the DAO's key type is String.
         */
        public final static Property Gid = new Property(1, String.class, "gid", true, "GID");
        public final static Property IsSelected = new Property(2, boolean.class, "isSelected", false, "IS_SELECTED");
        public final static Property IsOpen = new Property(3, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property Len = new Property(4, int.class, "len", false, "LEN");
        public final static Property CheckStatus = new Property(5, int.class, "checkStatus", false, "CHECK_STATUS");
        public final static Property User_id = new Property(6, String.class, "user_id", false, "USER_ID");
    }


    public ContactGroupDao(DaoConfig config) {
        super(config);
    }
    
    public ContactGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the table and its index are each created only when absent, so the
        // call can be repeated on an existing database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_GROUP\" (" + //
                "\"GNAME\" TEXT," + // 0: gname
                "\"GID\" TEXT PRIMARY KEY NOT NULL ," + // 1: gid
                "\"IS_SELECTED\" INTEGER NOT NULL ," + // 2: isSelected
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 3: isOpen
                "\"LEN\" INTEGER NOT NULL ," + // 4: len
                "\"CHECK_STATUS\" INTEGER NOT NULL ," + // 5: checkStatus
                "\"USER_ID\" TEXT);"); // 6: user_id
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CONTACT_GROUP_GID ON \"CONTACT_GROUP\"" +
                " (\"GID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_GROUP\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactGroup entity) {
        // Clearing first matters because null strings are skipped below; without it a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        String gname = entity.getGname();
        if (gname != null) {
            stmt.bindString(1, gname);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }
        // Booleans become 1 or 0, so an isSelected of true binds 1L; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(3, entity.getIsSelected() ? 1L: 0L);
        stmt.bindLong(4, entity.getIsOpen() ? 1L: 0L);
        stmt.bindLong(5, entity.getLen());
        stmt.bindLong(6, entity.getCheckStatus());
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(7, user_id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactGroup entity) {
        // Makes the same bindings as the DatabaseStatement variant for greenDAO's raw
        // SQLiteStatement path, so the two must stay in step.
        stmt.clearBindings();
 
        String gname = entity.getGname();
        if (gname != null) {
            stmt.bindString(1, gname);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }
        stmt.bindLong(3, entity.getIsSelected() ? 1L: 0L);
        stmt.bindLong(4, entity.getIsOpen() ? 1L: 0L);
        stmt.bindLong(5, entity.getLen());
        stmt.bindLong(6, entity.getCheckStatus());
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(7, user_id);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the gid at offset+1, the same column readEntity reads; a NULL gid yields a
        // null key.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ContactGroup readEntity(Cursor cursor, int offset) {
        // Offset is the index of the entity's first column in the cursor, so a join that places
        // this entity after other columns still reads the right values.
        ContactGroup entity = new ContactGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // gname
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gid
            cursor.getShort(offset + 2) != 0, // isSelected
            cursor.getShort(offset + 3) != 0, // isOpen
            cursor.getInt(offset + 4), // len
            cursor.getInt(offset + 5), // checkStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // user_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactGroup entity, int offset) {
        // Refills an existing entity in place, field by field, with the same column mapping as the
        // constructor path above.
        entity.setGname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsSelected(cursor.getShort(offset + 2) != 0);
        entity.setIsOpen(cursor.getShort(offset + 3) != 0);
        entity.setLen(cursor.getInt(offset + 4));
        entity.setCheckStatus(cursor.getInt(offset + 5));
        entity.setUser_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ContactGroup entity, long rowId) {
        // The SQLite row id is ignored because the key is the gid the caller already set, not an
        // autoincrement id.
        return entity.getGid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ContactGroup entity) {
        if(entity != null) {
            return entity.getGid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ContactGroup entity) {
        // An entity whose gid is null counts as having no key.
        return entity.getGid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
