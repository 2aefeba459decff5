/*
 * Maps ConversationListInfo rows to and from the conversations table for greenDAO's AbstractDao,
 * through the same hooks as the other DAOs. bindValues handles insert and update statements,
 * readKey and readEntity handle cursor rows, and updateKeyAfterInsert handles the new row id.
 * Twelve columns share one order, _id first and latest last, across the Properties ordinals, the
 * CREATE TABLE text, both bindValues methods and readEntity, so they must change together. Every
 * column except _id is TEXT, counts included, so total and unread counts come back as the strings
 * that were stored.
 */
package com.pelrirex.linechat.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pelrirex.linechat.greendao.db.ConversationListInfo;

/**
 * The LineChat library's greenDAO classes for its database "line_chat_db" (missing from the tree); written from GreenDaoManager's use.
 * DAO for table "conversations" (greenDAO 3 style).
 */
public class ConversationListInfoDao extends AbstractDao<ConversationListInfo, Long> {

    public static final String TABLENAME = "conversations";

    public static class Properties {
        /**
         * The key property is dbId in Java but _id in the table. The schema gives cid no
         * uniqueness constraint, so several rows may share it.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "cid");
        public final static Property Uid = new Property(2, String.class, "uid", false, "uid");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Img = new Property(4, String.class, "img", false, "img");
        public final static Property Ctype = new Property(5, String.class, "ctype", false, "ctype");
        public final static Property Date = new Property(6, String.class, "date", false, "date");
        public final static Property From_type = new Property(7, String.class, "from_type", false, "from_type");
        public final static Property To_type = new Property(8, String.class, "to_type", false, "to_type");
        /**
         * Counts are stored as TEXT: a stored 3 comes back as the string 3. Ordering on these
         * columns compares text, so 10 sorts before 9.
         */
        public final static Property Total_count = new Property(9, String.class, "total_count", false, "total_count");
        public final static Property Unread_count = new Property(10, String.class, "unread_count", false, "unread_count");
        /**
         * Property chatInfo is stored in column latest as one TEXT value; queries built from this
         * Property use the name latest.
         */
        public final static Property ChatInfo = new Property(11, String.class, "chatInfo", false, "latest");
    }

    public ConversationListInfoDao(DaoConfig config) {
        super(config);
    }

    public ConversationListInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A NULL _id on insert lets AUTOINCREMENT assign the next row id, and AUTOINCREMENT never
        // reuses ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"conversations\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"cid\" TEXT,\"uid\" TEXT,\"name\" TEXT,\"img\" TEXT,\"ctype\" TEXT,\"date\" TEXT,\"from_type\" TEXT,\"to_type\" TEXT,\"total_count\" TEXT,\"unread_count\" TEXT,\"latest\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"conversations\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationListInfo entity) {
        // Clearing first matters because the statement is reused: a null getter then leaves its
        // slot as SQL NULL, not the previous entity's value.
        stmt.clearBindings();
        if (entity.getDbId() != null) {
            // Each bind index is the ordinal plus one, so _id is 1 and latest is 12.
            stmt.bindLong(1, entity.getDbId());
        }
        if (entity.getCid() != null) {
            stmt.bindString(2, entity.getCid());
        }
        if (entity.getUid() != null) {
            stmt.bindString(3, entity.getUid());
        }
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
        if (entity.getImg() != null) {
            stmt.bindString(5, entity.getImg());
        }
        if (entity.getCtype() != null) {
            stmt.bindString(6, entity.getCtype());
        }
        if (entity.getDate() != null) {
            stmt.bindString(7, entity.getDate());
        }
        if (entity.getFrom_type() != null) {
            stmt.bindString(8, entity.getFrom_type());
        }
        if (entity.getTo_type() != null) {
            stmt.bindString(9, entity.getTo_type());
        }
        if (entity.getTotal_count() != null) {
            stmt.bindString(10, entity.getTotal_count());
        }
        if (entity.getUnread_count() != null) {
            stmt.bindString(11, entity.getUnread_count());
        }
        if (entity.getChatInfo() != null) {
            stmt.bindString(12, entity.getChatInfo());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConversationListInfo entity) {
        // Mirrors the DatabaseStatement version above for the platform SQLiteStatement; the
        // indexes must match it.
        stmt.clearBindings();
        if (entity.getDbId() != null) {
            stmt.bindLong(1, entity.getDbId());
        }
        if (entity.getCid() != null) {
            stmt.bindString(2, entity.getCid());
        }
        if (entity.getUid() != null) {
            stmt.bindString(3, entity.getUid());
        }
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
        if (entity.getImg() != null) {
            stmt.bindString(5, entity.getImg());
        }
        if (entity.getCtype() != null) {
            stmt.bindString(6, entity.getCtype());
        }
        if (entity.getDate() != null) {
            stmt.bindString(7, entity.getDate());
        }
        if (entity.getFrom_type() != null) {
            stmt.bindString(8, entity.getFrom_type());
        }
        if (entity.getTo_type() != null) {
            stmt.bindString(9, entity.getTo_type());
        }
        if (entity.getTotal_count() != null) {
            stmt.bindString(10, entity.getTotal_count());
        }
        if (entity.getUnread_count() != null) {
            stmt.bindString(11, entity.getUnread_count());
        }
        if (entity.getChatInfo() != null) {
            stmt.bindString(12, entity.getChatInfo());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the entity's first column, so it is read at offset; a NULL key reads as null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ConversationListInfo readEntity(Cursor cursor, int offset) {
        ConversationListInfo entity = new ConversationListInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConversationListInfo entity, int offset) {
        // Columns are read at offset plus their ordinal: with offset 0 latest is column 11, and
        // with offset 12 it is column 23.
        entity.setDbId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCtype(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFrom_type(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTo_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTotal_count(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnread_count(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setChatInfo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(ConversationListInfo entity, long rowId) {
        // rowId is the new row's _id because _id is the INTEGER PRIMARY KEY; storing it gives the
        // entity its key for later update or delete calls.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConversationListInfo entity) {
        // Returns null for a null entity or for one not yet inserted; hasKey, in contrast, needs a
        // non-null entity.
        return entity != null ? entity.getDbId() : null;
    }

    @Override
    public boolean hasKey(ConversationListInfo entity) {
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
