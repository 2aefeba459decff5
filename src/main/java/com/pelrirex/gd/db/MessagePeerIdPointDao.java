/*
 * Maps MessagePeerIdPoint rows to and from the MESSAGE_PEER_ID_POINT table through the hooks that
 * greenDAO's AbstractDao calls. bindValues fills insert and update statements. readKey and
 * readEntity turn cursor rows back into entities. updateKeyAfterInsert copies the new row id onto
 * the entity. Every hook relies on one column order: _id, UID, MSG_ID at positions 0 to 2. So bind
 * indexes 1 to 3, cursor offsets offset to offset + 2, the Properties ordinals and the CREATE
 * TABLE text must always change together.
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
 * DAO for table "MESSAGE_PEER_ID_POINT" (greenDAO 3 style).
 */
public class MessagePeerIdPointDao extends AbstractDao<MessagePeerIdPoint, Long> {

    public static final String TABLENAME = "MESSAGE_PEER_ID_POINT";

    public static class Properties {
        /**
         * Ordinal 0 and the true flag make id the primary key, stored in column _id; each ordinal
         * is the position the cursor reads and the bind index minus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Msg_id = new Property(2, String.class, "msg_id", false, "MSG_ID");
    }

    public MessagePeerIdPointDao(DaoConfig config) {
        super(config);
    }

    public MessagePeerIdPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A null _id on insert lets SQLite's AUTOINCREMENT assign the next row id, which
        // updateKeyAfterInsert then writes back to the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_PEER_ID_POINT\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT,\"MSG_ID\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_PEER_ID_POINT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessagePeerIdPoint entity) {
        // The statement is reused across entities, so clearing first makes a null field go in as
        // SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.uid != null) {
            stmt.bindString(2, entity.uid);
        }
        if (entity.msg_id != null) {
            stmt.bindString(3, entity.msg_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessagePeerIdPoint entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.uid != null) {
            stmt.bindString(2, entity.uid);
        }
        if (entity.msg_id != null) {
            stmt.bindString(3, entity.msg_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MessagePeerIdPoint readEntity(Cursor cursor, int offset) {
        MessagePeerIdPoint entity = new MessagePeerIdPoint();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessagePeerIdPoint entity, int offset) {
        // offset is where this entity's columns start in the cursor row, so with offset 3 the id
        // comes from column 3 and msg_id from column 5.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.uid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.msg_id = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(MessagePeerIdPoint entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(MessagePeerIdPoint entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(MessagePeerIdPoint entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
