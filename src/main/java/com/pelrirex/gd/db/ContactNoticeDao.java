/*
 * Maps ContactNotice rows to and from table CONTACT_NOTICE: an auto-increment _id key and ten text
 * columns, from MSG_ID to TITLE. The base class turns Properties into SQL, calls bindValues to
 * write an entity and calls readEntity to build one from a cursor row. A column's position has to
 * match in createTable, its Property ordinal, its bind index and its cursor offset, or values land
 * in the wrong fields.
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
 * DAO for table "CONTACT_NOTICE" (greenDAO 3 style).
 */
public class ContactNoticeDao extends AbstractDao<ContactNotice, Long> {

    public static final String TABLENAME = "CONTACT_NOTICE";

    /**
     * Ordinal n means bind index n + 1 and cursor offset + n; e.g. Stat_online, ordinal 9, binds
     * at 10 and reads at offset + 9.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, String.class, "msg_id", false, "MSG_ID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Pid = new Property(3, String.class, "pid", false, "PID");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
        public final static Property Class1 = new Property(5, String.class, "class1", false, "CLASS1");
        public final static Property Class2 = new Property(6, String.class, "class2", false, "CLASS2");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Stat_local = new Property(8, String.class, "stat_local", false, "STAT_LOCAL");
        public final static Property Stat_online = new Property(9, String.class, "stat_online", false, "STAT_ONLINE");
        public final static Property Title = new Property(10, String.class, "title", false, "TITLE");
    }

    public ContactNoticeDao(DaoConfig config) {
        super(config);
    }

    public ContactNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME and both status columns are TEXT like the rest, so sorting or comparing them in SQL
        // follows string order, not numeric order.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_NOTICE\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"MSG_ID\" TEXT,\"UID\" TEXT,\"PID\" TEXT,\"TIME\" TEXT,\"CLASS1\" TEXT,\"CLASS2\" TEXT,\"CONTENT\" TEXT,\"STAT_LOCAL\" TEXT,\"STAT_ONLINE\" TEXT,\"TITLE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_NOTICE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactNotice entity) {
        // Clearing removes bindings left from the previous row, so a null field stays unbound and
        // is stored as SQL NULL.
        stmt.clearBindings();
        if (entity.id != null) {
            // A set id is written as the key; a null one lets SQLite pick the next row id.
            stmt.bindLong(1, entity.id);
        }
        if (entity.msg_id != null) {
            stmt.bindString(2, entity.msg_id);
        }
        if (entity.uid != null) {
            stmt.bindString(3, entity.uid);
        }
        if (entity.pid != null) {
            stmt.bindString(4, entity.pid);
        }
        if (entity.time != null) {
            stmt.bindString(5, entity.time);
        }
        if (entity.class1 != null) {
            stmt.bindString(6, entity.class1);
        }
        if (entity.class2 != null) {
            stmt.bindString(7, entity.class2);
        }
        if (entity.content != null) {
            stmt.bindString(8, entity.content);
        }
        if (entity.stat_local != null) {
            stmt.bindString(9, entity.stat_local);
        }
        if (entity.stat_online != null) {
            stmt.bindString(10, entity.stat_online);
        }
        if (entity.title != null) {
            stmt.bindString(11, entity.title);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactNotice entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.msg_id != null) {
            stmt.bindString(2, entity.msg_id);
        }
        if (entity.uid != null) {
            stmt.bindString(3, entity.uid);
        }
        if (entity.pid != null) {
            stmt.bindString(4, entity.pid);
        }
        if (entity.time != null) {
            stmt.bindString(5, entity.time);
        }
        if (entity.class1 != null) {
            stmt.bindString(6, entity.class1);
        }
        if (entity.class2 != null) {
            stmt.bindString(7, entity.class2);
        }
        if (entity.content != null) {
            stmt.bindString(8, entity.content);
        }
        if (entity.stat_local != null) {
            stmt.bindString(9, entity.stat_local);
        }
        if (entity.stat_online != null) {
            stmt.bindString(10, entity.stat_online);
        }
        if (entity.title != null) {
            stmt.bindString(11, entity.title);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column at the start of the entity's block; NULL gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ContactNotice readEntity(Cursor cursor, int offset) {
        // A fresh entity is filled by the three-argument readEntity, which holds the only column
        // mapping for reads.
        ContactNotice entity = new ContactNotice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactNotice entity, int offset) {
        // offset is 0 for a plain query of this table and larger when the cursor holds other
        // columns first; e.g. CONTENT is read at offset + 7, and SQL NULL becomes null.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.msg_id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.pid = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.time = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.class1 = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.class2 = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.content = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.stat_local = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.stat_online = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.title = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }

    @Override
    protected final Long updateKeyAfterInsert(ContactNotice entity, long rowId) {
        // The new row id goes into the entity, so later updates or deletes of the same object hit
        // its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ContactNotice entity) {
        // A null entity gives a null key.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ContactNotice entity) {
        // A null id means no row key is known yet; the entity itself must not be null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
