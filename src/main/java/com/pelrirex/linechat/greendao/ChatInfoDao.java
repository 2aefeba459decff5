/*
 * Maps ChatInfo rows to and from the chat table for greenDAO's AbstractDao. bindValues fills
 * insert and update statements from the entity's getters. readKey and readEntity rebuild entities
 * from cursor rows through its setters. updateKeyAfterInsert stores the new row id in number.
 * Fifteen columns keep one order everywhere, number first and media last, so a column that is
 * added or moved must change the Properties ordinal, the CREATE TABLE text, both bindValues
 * methods and readEntity together. Every column except number and is_outgoing is TEXT, so ids and
 * dates come back as the strings that were stored.
 */
package com.pelrirex.linechat.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pelrirex.linechat.greendao.db.ChatInfo;

/**
 * The LineChat library's greenDAO classes for its database "line_chat_db" (missing from the tree); written from GreenDaoManager's use.
 * DAO for table "chat" (greenDAO 3 style).
 */
public class ChatInfoDao extends AbstractDao<ChatInfo, Long> {

    public static final String TABLENAME = "chat";

    public static class Properties {
        /**
         * number, not id, is the primary key: the schema gives id no key or uniqueness constraint,
         * so it is an ordinary TEXT column.
         */
        public final static Property Number = new Property(0, Long.class, "number", true, "number");
        public final static Property Id = new Property(1, String.class, "id", false, "id");
        public final static Property Cid = new Property(2, String.class, "cid", false, "cid");
        public final static Property Fid = new Property(3, String.class, "fid", false, "fid");
        public final static Property Ft = new Property(4, String.class, "ft", false, "ft");
        public final static Property Tid = new Property(5, String.class, "tid", false, "tid");
        public final static Property Tt = new Property(6, String.class, "tt", false, "tt");
        public final static Property Uid = new Property(7, String.class, "uid", false, "uid");
        public final static Property Text = new Property(8, String.class, "text", false, "text");
        public final static Property Date = new Property(9, String.class, "date", false, "date");
        /**
         * is_outgoing is the only INTEGER column besides the key; it is bound as a long and read
         * with getInt.
         */
        public final static Property Is_outgoing = new Property(10, Integer.class, "is_outgoing", false, "is_outgoing");
        public final static Property Id_local = new Property(11, String.class, "id_local", false, "id_local");
        public final static Property Is_read = new Property(12, String.class, "is_read", false, "is_read");
        public final static Property St_local = new Property(13, String.class, "st_local", false, "st_local");
        /**
         * The Java property is chatMedia but the column is media; queries built from this Property
         * use the column name.
         */
        public final static Property ChatMedia = new Property(14, String.class, "chatMedia", false, "media");
    }

    public ChatInfoDao(DaoConfig config) {
        super(config);
    }

    public ChatInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Without IF NOT EXISTS, the statement fails when chat already exists. A null number on
        // insert lets AUTOINCREMENT pick the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"chat\" (" + "\"number\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"id\" TEXT,\"cid\" TEXT,\"fid\" TEXT,\"ft\" TEXT,\"tid\" TEXT,\"tt\" TEXT,\"uid\" TEXT,\"text\" TEXT,\"date\" TEXT,\"is_outgoing\" INTEGER,\"id_local\" TEXT,\"is_read\" TEXT,\"st_local\" TEXT,\"media\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chat\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatInfo entity) {
        // Bind slots stay set between uses of a shared statement. Clearing them first is what
        // turns each null getter below into SQL NULL rather than a value left from the last
        // entity.
        stmt.clearBindings();
        if (entity.getNumber() != null) {
            // Bind indexes start at 1, so each one is the Property ordinal plus one: number is 1
            // and media is 15.
            stmt.bindLong(1, entity.getNumber());
        }
        if (entity.getId() != null) {
            stmt.bindString(2, entity.getId());
        }
        if (entity.getCid() != null) {
            stmt.bindString(3, entity.getCid());
        }
        if (entity.getFid() != null) {
            stmt.bindString(4, entity.getFid());
        }
        if (entity.getFt() != null) {
            stmt.bindString(5, entity.getFt());
        }
        if (entity.getTid() != null) {
            stmt.bindString(6, entity.getTid());
        }
        if (entity.getTt() != null) {
            stmt.bindString(7, entity.getTt());
        }
        if (entity.getUid() != null) {
            stmt.bindString(8, entity.getUid());
        }
        if (entity.getText() != null) {
            stmt.bindString(9, entity.getText());
        }
        if (entity.getDate() != null) {
            stmt.bindString(10, entity.getDate());
        }
        // The Integer unboxes to long here; the null check above keeps a missing flag from
        // throwing on unboxing.
        if (entity.getIs_outgoing() != null) {
            stmt.bindLong(11, entity.getIs_outgoing());
        }
        if (entity.getId_local() != null) {
            stmt.bindString(12, entity.getId_local());
        }
        if (entity.getIs_read() != null) {
            stmt.bindString(13, entity.getIs_read());
        }
        if (entity.getSt_local() != null) {
            stmt.bindString(14, entity.getSt_local());
        }
        if (entity.getChatMedia() != null) {
            stmt.bindString(15, entity.getChatMedia());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatInfo entity) {
        // Same binding as the DatabaseStatement version above, for the platform SQLiteStatement;
        // the two must keep the same indexes.
        stmt.clearBindings();
        if (entity.getNumber() != null) {
            stmt.bindLong(1, entity.getNumber());
        }
        if (entity.getId() != null) {
            stmt.bindString(2, entity.getId());
        }
        if (entity.getCid() != null) {
            stmt.bindString(3, entity.getCid());
        }
        if (entity.getFid() != null) {
            stmt.bindString(4, entity.getFid());
        }
        if (entity.getFt() != null) {
            stmt.bindString(5, entity.getFt());
        }
        if (entity.getTid() != null) {
            stmt.bindString(6, entity.getTid());
        }
        if (entity.getTt() != null) {
            stmt.bindString(7, entity.getTt());
        }
        if (entity.getUid() != null) {
            stmt.bindString(8, entity.getUid());
        }
        if (entity.getText() != null) {
            stmt.bindString(9, entity.getText());
        }
        if (entity.getDate() != null) {
            stmt.bindString(10, entity.getDate());
        }
        if (entity.getIs_outgoing() != null) {
            stmt.bindLong(11, entity.getIs_outgoing());
        }
        if (entity.getId_local() != null) {
            stmt.bindString(12, entity.getId_local());
        }
        if (entity.getIs_read() != null) {
            stmt.bindString(13, entity.getIs_read());
        }
        if (entity.getSt_local() != null) {
            stmt.bindString(14, entity.getSt_local());
        }
        if (entity.getChatMedia() != null) {
            stmt.bindString(15, entity.getChatMedia());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it is read at offset itself; a NULL
        // key gives null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ChatInfo readEntity(Cursor cursor, int offset) {
        ChatInfo entity = new ChatInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatInfo entity, int offset) {
        // Each column is read at offset plus its ordinal: with offset 0 the media column is cursor
        // column 14, and with offset 5 it is column 19.
        entity.setNumber(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFt(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // The isNull check keeps a NULL is_outgoing as null rather than a number.
        entity.setIs_outgoing(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setId_local(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIs_read(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSt_local(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setChatMedia(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatInfo entity, long rowId) {
        // Called after an insert with SQLite's row id. Because number is the INTEGER PRIMARY KEY,
        // the row id is its value, and storing it lets the entity later be updated or deleted by
        // key.
        entity.setNumber(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatInfo entity) {
        // A null entity yields a null key rather than an exception; hasKey below dereferences its
        // entity directly.
        return entity != null ? entity.getNumber() : null;
    }

    @Override
    public boolean hasKey(ChatInfo entity) {
        return entity.getNumber() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
