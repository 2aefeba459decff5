/*
 * Maps MessagePeer objects to rows of a seventeen-column table and back for greenDAO's
 * AbstractDao. createTable and dropTable run the DDL. bindValues writes an entity's fields into a
 * compiled insert or update statement, readEntity fills an entity from a cursor row, and
 * updateKeyAfterInsert puts the new row id into the entity. Each column keeps one position across
 * the Properties ordinals, the bind indexes (ordinal plus one), the cursor reads (offset plus
 * ordinal) and the CREATE TABLE column list. Adding or moving a column means changing all four
 * together.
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
 * DAO for table "MESSAGE_PEER" (greenDAO 3 style).
 */
public class MessagePeerDao extends AbstractDao<MessagePeer, Long> {

    public static final String TABLENAME = "MESSAGE_PEER";

    /**
     * Query conditions are built from these, for example Properties.Uid_from_to.eq(value). The
     * first argument is the ordinal, the fourth marks _id as the only primary key, and the last is
     * the column name used in SQL.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, String.class, "msg_id", false, "MSG_ID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Uid_from = new Property(3, String.class, "uid_from", false, "UID_FROM");
        public final static Property Uid_to = new Property(4, String.class, "uid_to", false, "UID_TO");
        public final static Property Uid_from_to = new Property(5, String.class, "uid_from_to", false, "UID_FROM_TO");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property Image_url = new Property(9, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Unread = new Property(10, String.class, "unread", false, "UNREAD");
        public final static Property Isresponse = new Property(11, String.class, "isresponse", false, "ISRESPONSE");
        public final static Property Is_group = new Property(12, String.class, "is_group", false, "IS_GROUP");
        public final static Property Jifen = new Property(13, String.class, "jifen", false, "JIFEN");
        public final static Property State = new Property(14, String.class, "state", false, "STATE");
        public final static Property Id_local = new Property(15, String.class, "id_local", false, "ID_LOCAL");
        public final static Property Extra_json = new Property(16, String.class, "extra_json", false, "EXTRA_JSON");
    }

    public MessagePeerDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession, which passes the cloned config carrying this DAO's identity scope.
     */
    public MessagePeerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Every column but _id is TEXT with no NOT NULL or UNIQUE clause, so the same MSG_ID can be
     * stored in several rows and any field may be null. With ifNotExists false, calling this on an
     * existing table throws; AUTOINCREMENT stops SQLite from reusing the _id of a deleted row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_PEER\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"MSG_ID\" TEXT,\"UID\" TEXT,\"UID_FROM\" TEXT,\"UID_TO\" TEXT,\"UID_FROM_TO\" TEXT,\"TIME\" TEXT,\"TYPE\" TEXT,\"CONTENT\" TEXT,\"IMAGE_URL\" TEXT,\"UNREAD\" TEXT,\"ISRESPONSE\" TEXT,\"IS_GROUP\" TEXT,\"JIFEN\" TEXT,\"STATE\" TEXT,\"ID_LOCAL\" TEXT,\"EXTRA_JSON\" TEXT);");
    }

    /**
     * Removes the table and all its rows; with ifExists false, a missing table makes this throw.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_PEER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessagePeer entity) {
        // Bindings are cleared first because greenDAO reuses compiled statements. A null field is
        // skipped below, and without the clear it would inherit the previous entity's value
        // instead of NULL. Example: extra_json, ordinal 16, binds to index 17.
        stmt.clearBindings();
        // An unset id leaves _id as NULL, so SQLite assigns the next row id on insert.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.msg_id != null) {
            stmt.bindString(2, entity.msg_id);
        }
        if (entity.uid != null) {
            stmt.bindString(3, entity.uid);
        }
        if (entity.uid_from != null) {
            stmt.bindString(4, entity.uid_from);
        }
        if (entity.uid_to != null) {
            stmt.bindString(5, entity.uid_to);
        }
        if (entity.uid_from_to != null) {
            stmt.bindString(6, entity.uid_from_to);
        }
        if (entity.time != null) {
            stmt.bindString(7, entity.time);
        }
        if (entity.type != null) {
            stmt.bindString(8, entity.type);
        }
        if (entity.content != null) {
            stmt.bindString(9, entity.content);
        }
        if (entity.image_url != null) {
            stmt.bindString(10, entity.image_url);
        }
        if (entity.unread != null) {
            stmt.bindString(11, entity.unread);
        }
        if (entity.isresponse != null) {
            stmt.bindString(12, entity.isresponse);
        }
        if (entity.is_group != null) {
            stmt.bindString(13, entity.is_group);
        }
        if (entity.jifen != null) {
            stmt.bindString(14, entity.jifen);
        }
        if (entity.state != null) {
            stmt.bindString(15, entity.state);
        }
        if (entity.id_local != null) {
            stmt.bindString(16, entity.id_local);
        }
        if (entity.extra_json != null) {
            stmt.bindString(17, entity.extra_json);
        }
    }

    /**
     * Same binding over Android's SQLiteStatement; greenDAO picks the overload by statement type,
     * so the two bodies must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessagePeer entity) {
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
        if (entity.uid_from != null) {
            stmt.bindString(4, entity.uid_from);
        }
        if (entity.uid_to != null) {
            stmt.bindString(5, entity.uid_to);
        }
        if (entity.uid_from_to != null) {
            stmt.bindString(6, entity.uid_from_to);
        }
        if (entity.time != null) {
            stmt.bindString(7, entity.time);
        }
        if (entity.type != null) {
            stmt.bindString(8, entity.type);
        }
        if (entity.content != null) {
            stmt.bindString(9, entity.content);
        }
        if (entity.image_url != null) {
            stmt.bindString(10, entity.image_url);
        }
        if (entity.unread != null) {
            stmt.bindString(11, entity.unread);
        }
        if (entity.isresponse != null) {
            stmt.bindString(12, entity.isresponse);
        }
        if (entity.is_group != null) {
            stmt.bindString(13, entity.is_group);
        }
        if (entity.jifen != null) {
            stmt.bindString(14, entity.jifen);
        }
        if (entity.state != null) {
            stmt.bindString(15, entity.state);
        }
        if (entity.id_local != null) {
            stmt.bindString(16, entity.id_local);
        }
        if (entity.extra_json != null) {
            stmt.bindString(17, entity.extra_json);
        }
    }

    /**
     * Reads _id from the cursor column at offset, the first of this entity's columns; a NULL there
     * yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MessagePeer readEntity(Cursor cursor, int offset) {
        MessagePeer entity = new MessagePeer();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Overwrites every field, setting null for NULL columns, so refreshing an existing instance
     * leaves nothing from its old state. Example: with offset 0, uid_from_to comes from column 5,
     * state from column 14 and extra_json from column 16.
     */
    @Override
    public void readEntity(Cursor cursor, MessagePeer entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.msg_id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.uid_from = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.uid_to = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.uid_from_to = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.time = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.type = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.content = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.image_url = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.unread = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.isresponse = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.is_group = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.jifen = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.state = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.id_local = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.extra_json = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
    }

    /**
     * Storing rowId lets later update and delete calls locate this row; greenDAO also uses the
     * returned key for the identity scope.
     */
    @Override
    protected final Long updateKeyAfterInsert(MessagePeer entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    /**
     * Null-safe: a null entity yields a null key.
     */
    @Override
    public Long getKey(MessagePeer entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * Dereferences the entity, so it must be non-null; this returns true once an id has come from
     * insert, a cursor read or setId.
     */
    @Override
    public boolean hasKey(MessagePeer entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
