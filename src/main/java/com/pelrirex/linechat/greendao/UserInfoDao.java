/*
 * Maps UserInfo objects to rows of table "users" for greenDAO. The static methods create and drop
 * the table, bindValues writes an entity's fields into an insert or update statement, readEntity
 * fills an entity from a cursor row, and the key methods tie the entity's dbId to SQLite's row id.
 * Four places share one column order: Properties, the CREATE statement, the 1-based bind indexes
 * and the 0-based cursor offsets. A column added or moved must change all four together.
 */
package com.pelrirex.linechat.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pelrirex.linechat.greendao.db.UserInfo;

/**
 * The LineChat library's greenDAO classes for its database "line_chat_db" (missing from the tree); written from GreenDaoManager's use.
 * DAO for table "users" (greenDAO 3 style).
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "users";

    /**
     * The ordinal n of each Property is the column's position, so its bind index is n+1 and its
     * cursor index is offset+n; for example, Name has ordinal 4 and is bound at 5 and read at
     * offset+4.
     */
    public static class Properties {
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property Token = new Property(2, String.class, "token", false, "token");
        public final static Property Type = new Property(3, String.class, "type", false, "type");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "avatar");
    }

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it is SQLite's rowid. An insert with a null
        // dbId gets a fresh id that is never one of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"users\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"uid\" TEXT,\"token\" TEXT,\"type\" TEXT,\"name\" TEXT,\"avatar\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"users\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Statements are reused, so clearing first makes any null field go in as NULL rather than
        // keep a value from the previous entity.
        stmt.clearBindings();
        // A null dbId is left unbound, and therefore NULL, which lets SQLite assign the key on
        // insert.
        if (entity.getDbId() != null) {
            stmt.bindLong(1, entity.getDbId());
        }
        if (entity.getUid() != null) {
            stmt.bindString(2, entity.getUid());
        }
        if (entity.getToken() != null) {
            stmt.bindString(3, entity.getToken());
        }
        if (entity.getType() != null) {
            stmt.bindString(4, entity.getType());
        }
        if (entity.getName() != null) {
            stmt.bindString(5, entity.getName());
        }
        if (entity.getAvatar() != null) {
            stmt.bindString(6, entity.getAvatar());
        }
    }

    /**
     * Same binding as above, for the plain Android statement type; the two methods must stay in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        if (entity.getDbId() != null) {
            stmt.bindLong(1, entity.getDbId());
        }
        if (entity.getUid() != null) {
            stmt.bindString(2, entity.getUid());
        }
        if (entity.getToken() != null) {
            stmt.bindString(3, entity.getToken());
        }
        if (entity.getType() != null) {
            stmt.bindString(4, entity.getType());
        }
        if (entity.getName() != null) {
            stmt.bindString(5, entity.getName());
        }
        if (entity.getAvatar() != null) {
            stmt.bindString(6, entity.getAvatar());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at offset, or null when _id is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setDbId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Called with the new row id after an insert, so the caller's object carries its key for a
        // later update or delete.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        return entity != null ? entity.getDbId() : null;
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // Unlike getKey, this method does not accept a null entity.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() rewrite rows by their key.
        return true;
    }
}
