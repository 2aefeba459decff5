/*
 * Maps ContactGroup rows to and from table CONTACT_GROUP: an auto-increment _id key plus UID,
 * GROUP_ID and GROUP_NAME text columns. The greenDAO base class builds its SQL from Properties,
 * calls bindValues on insert or update and calls readEntity on query. The column order in
 * createTable, the Property ordinals, the bind indexes and the cursor offsets must all agree.
 */
package com.pelrirex.gd.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * DAO for table "CONTACT_GROUP" (greenDAO 3 style).
 */
public class ContactGroupDao extends AbstractDao<ContactGroup, Long> {

    public static final String TABLENAME = "CONTACT_GROUP";

    /**
     * Each Property's ordinal is the column's position, so its bind index is ordinal + 1 and its
     * cursor offset is offset + ordinal; Id is flagged as the primary key and maps to "_id".
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Group_id = new Property(2, String.class, "group_id", false, "GROUP_ID");
        public final static Property Group_name = new Property(3, String.class, "group_name", false, "GROUP_NAME");
    }

    public ContactGroupDao(DaoConfig config) {
        super(config);
    }

    public ContactGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_GROUP\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT,\"GROUP_ID\" TEXT,\"GROUP_NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_GROUP\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactGroup entity) {
        // The statement is reused across rows, so old bindings are cleared; a null field is then
        // left unbound and stored as SQL NULL.
        stmt.clearBindings();
        if (entity.id != null) {
            // A null id leaves the key unbound, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, entity.id);
        }
        if (entity.uid != null) {
            stmt.bindString(2, entity.uid);
        }
        if (entity.group_id != null) {
            stmt.bindString(3, entity.group_id);
        }
        if (entity.group_name != null) {
            stmt.bindString(4, entity.group_name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactGroup entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.uid != null) {
            stmt.bindString(2, entity.uid);
        }
        if (entity.group_id != null) {
            stmt.bindString(3, entity.group_id);
        }
        if (entity.group_name != null) {
            stmt.bindString(4, entity.group_name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block; a NULL _id gives a null
        // key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ContactGroup readEntity(Cursor cursor, int offset) {
        ContactGroup entity = new ContactGroup();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactGroup entity, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain query of this
        // table; e.g. GROUP_NAME is read at offset + 3.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.uid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.group_id = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.group_name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(ContactGroup entity, long rowId) {
        // Copies the new SQLite row id into the entity so a later update or delete of the same
        // object finds its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ContactGroup entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ContactGroup entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
