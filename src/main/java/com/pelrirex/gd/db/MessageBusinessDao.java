/*
 * Maps MessageBusiness objects to rows of a thirteen-column table and back, for greenDAO's
 * AbstractDao to drive inserts, queries, updates and deletes. The static createTable and dropTable
 * run the table's DDL. bindValues copies an entity's fields into a compiled statement, readEntity
 * copies a cursor row into an entity, and updateKeyAfterInsert writes the new row id back. These
 * methods, the Properties ordinals and the CREATE TABLE column order share one position per
 * column, so a column added or moved must change in all of them together.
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
 * DAO for table "MESSAGE_BUSINESS" (greenDAO 3 style).
 */
public class MessageBusinessDao extends AbstractDao<MessageBusiness, Long> {

    public static final String TABLENAME = "MESSAGE_BUSINESS";

    /**
     * Each Property holds the column's ordinal, Java type, field name, primary-key flag and column
     * name; queries are built from these, for example Properties.Uid.eq(uid). Ordinal n is bind
     * index n + 1 and cursor column offset + n.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, String.class, "msg_id", false, "MSG_ID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Link_txt = new Property(5, String.class, "link_txt", false, "LINK_TXT");
        public final static Property Image_url = new Property(6, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Unread = new Property(7, String.class, "unread", false, "UNREAD");
        public final static Property Time = new Property(8, String.class, "time", false, "TIME");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property Link = new Property(10, String.class, "link", false, "LINK");
        public final static Property Pinned = new Property(11, String.class, "pinned", false, "PINNED");
        public final static Property Pinned_expired_at = new Property(12, String.class, "pinned_expired_at", false, "PINNED_EXPIRED_AT");
    }

    public MessageBusinessDao(DaoConfig config) {
        super(config);
    }

    public MessageBusinessDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, running this against an existing table does nothing; with false it
     * throws. AUTOINCREMENT makes SQLite never reuse the _id of a deleted row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite treats NULLs as distinct in a UNIQUE constraint, so rows whose UID or MSG_ID is
        // null are never skipped as duplicates. ON CONFLICT IGNORE drops the new row without an
        // error. A statement that names its own conflict action, such as the INSERT OR REPLACE
        // behind greenDAO's insertOrReplace, overrides this and replaces the old row instead.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BUSINESS\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"MSG_ID\" TEXT,\"UID\" TEXT,\"TYPE\" TEXT,\"CONTENT\" TEXT,\"LINK_TXT\" TEXT,\"IMAGE_URL\" TEXT,\"UNREAD\" TEXT,\"TIME\" TEXT,\"TITLE\" TEXT,\"LINK\" TEXT,\"PINNED\" TEXT,\"PINNED_EXPIRED_AT\" TEXT," +
                // a message is stored once per user: fetches that overlap (the start's first load and a pull) bring the same rows
                "UNIQUE (\"UID\",\"MSG_ID\") ON CONFLICT IGNORE);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BUSINESS\"");
    }

    /**
     * clearBindings comes first because greenDAO reuses compiled statements across entities.
     * Without it, a field that is null here would keep the value bound for the previous entity
     * instead of going in as NULL. Example: link has ordinal 10 in Properties and binds to index
     * 11.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBusiness entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            // A null id leaves _id unbound, so on insert SQLite picks the next row id, which
            // updateKeyAfterInsert then stores in the entity.
            stmt.bindLong(1, entity.id);
        }
        if (entity.msg_id != null) {
            stmt.bindString(2, entity.msg_id);
        }
        if (entity.uid != null) {
            stmt.bindString(3, entity.uid);
        }
        if (entity.type != null) {
            stmt.bindString(4, entity.type);
        }
        if (entity.content != null) {
            stmt.bindString(5, entity.content);
        }
        if (entity.link_txt != null) {
            stmt.bindString(6, entity.link_txt);
        }
        if (entity.image_url != null) {
            stmt.bindString(7, entity.image_url);
        }
        if (entity.unread != null) {
            stmt.bindString(8, entity.unread);
        }
        if (entity.time != null) {
            stmt.bindString(9, entity.time);
        }
        if (entity.title != null) {
            stmt.bindString(10, entity.title);
        }
        if (entity.link != null) {
            stmt.bindString(11, entity.link);
        }
        if (entity.pinned != null) {
            stmt.bindString(12, entity.pinned);
        }
        if (entity.pinned_expired_at != null) {
            stmt.bindString(13, entity.pinned_expired_at);
        }
    }

    /**
     * Same binding over Android's own SQLiteStatement; greenDAO calls one overload or the other by
     * statement type, so both must bind identically.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBusiness entity) {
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
        if (entity.type != null) {
            stmt.bindString(4, entity.type);
        }
        if (entity.content != null) {
            stmt.bindString(5, entity.content);
        }
        if (entity.link_txt != null) {
            stmt.bindString(6, entity.link_txt);
        }
        if (entity.image_url != null) {
            stmt.bindString(7, entity.image_url);
        }
        if (entity.unread != null) {
            stmt.bindString(8, entity.unread);
        }
        if (entity.time != null) {
            stmt.bindString(9, entity.time);
        }
        if (entity.title != null) {
            stmt.bindString(10, entity.title);
        }
        if (entity.link != null) {
            stmt.bindString(11, entity.link);
        }
        if (entity.pinned != null) {
            stmt.bindString(12, entity.pinned);
        }
        if (entity.pinned_expired_at != null) {
            stmt.bindString(13, entity.pinned_expired_at);
        }
    }

    /**
     * offset is the cursor index of this entity's first column, so the key is read at offset
     * itself; a NULL there yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MessageBusiness readEntity(Cursor cursor, int offset) {
        MessageBusiness entity = new MessageBusiness();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Sets every field, writing null where the column is null, so a reused entity keeps nothing
     * from its earlier row. With offset 0, time comes from column 8 and pinned_expired_at from
     * column 12.
     */
    @Override
    public void readEntity(Cursor cursor, MessageBusiness entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.msg_id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.type = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.content = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.link_txt = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.image_url = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.unread = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.time = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.title = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.link = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.pinned = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.pinned_expired_at = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
    }

    /**
     * Storing rowId in the entity lets later update or delete calls find its row; the returned key
     * is what greenDAO puts in the identity scope.
     */
    @Override
    protected final Long updateKeyAfterInsert(MessageBusiness entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(MessageBusiness entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * The entity must be non-null here, unlike in getKey above; a null id means it holds no row
     * key yet.
     */
    @Override
    public boolean hasKey(MessageBusiness entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
