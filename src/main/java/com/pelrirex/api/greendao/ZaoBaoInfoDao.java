/*
 * Persists ZaoBaoInfo objects in the ZAO_BAO_INFO table through greenDAO's AbstractDao, keyed by a
 * Long "_id". Besides the key, msg_id, type and unread are primitives kept in NOT NULL columns,
 * and user_id, title, content, img, link and time are nullable strings. The Properties ordinals,
 * the CREATE TABLE list, the bind parameters and the cursor offsets share one column order, so
 * edits must be applied to all of them at once. Inserts go through bindValues and
 * updateKeyAfterInsert, and query results are turned back into objects by readKey and readEntity.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.ZaoBaoInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ZAO_BAO_INFO".
*/
public class ZaoBaoInfoDao extends AbstractDao<ZaoBaoInfo, Long> {

    /**
     * Quoted verbatim in createTable and dropTable; the three must agree.
     */
    public static final String TABLENAME = "ZAO_BAO_INFO";

    /**
     * Properties of entity ZaoBaoInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 9, each equal to a cursor offset and one below its bind
         * parameter.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Msg_id sits directly after the key and is a primitive long, so unlike the string columns
         * it can never be stored as NULL.
         */
        public final static Property Msg_id = new Property(1, long.class, "msg_id", false, "MSG_ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Img = new Property(6, String.class, "img", false, "IMG");
        public final static Property Link = new Property(7, String.class, "link", false, "LINK");
        public final static Property Time = new Property(8, String.class, "time", false, "TIME");
        public final static Property Unread = new Property(9, int.class, "unread", false, "UNREAD");
    }


    public ZaoBaoInfoDao(DaoConfig config) {
        super(config);
    }

    public ZaoBaoInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call repeat without failing once the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only MSG_ID, TYPE and UNREAD, the primitive-backed columns, carry NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ZAO_BAO_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_ID\" INTEGER NOT NULL ," + // 1: msg_id
                "\"USER_ID\" TEXT ," + // 2: user_id
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"TITLE\" TEXT ," + // 4: title
                "\"CONTENT\" TEXT ," + // 5: content
                "\"IMG\" TEXT ," + // 6: img
                "\"LINK\" TEXT ," + // 7: link
                "\"TIME\" TEXT ," + // 8: time
                "\"UNREAD\" INTEGER NOT NULL);"); // 9: unread
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ZAO_BAO_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Binds fields to parameters 1 to 10 in ordinal order; for instance img, ordinal 6, goes to
     * parameter 7.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ZaoBaoInfo entity) {
        // Nullable strings are skipped rather than bound, so the clear on this reused statement is
        // what stores them as NULL instead of leftovers from the previous entity.
        stmt.clearBindings();

        // A null id is left NULL so that SQLite's AUTOINCREMENT key picks the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a check, so a zero msg_id is stored as 0.
        stmt.bindLong(2, entity.getMsg_id());

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
        stmt.bindLong(4, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(7, img);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(8, link);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(9, time);
        }
        // Unread is bound last, at parameter 10, matching the final column.
        stmt.bindLong(10, entity.getUnread());
    }

    /**
     * Platform SQLiteStatement twin of the overload above; the indices must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ZaoBaoInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsg_id());

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
        stmt.bindLong(4, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(7, img);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(8, link);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(9, time);
        }
        stmt.bindLong(10, entity.getUnread());
    }

    /**
     * isNull is checked first since getLong returns a primitive and cannot report NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ZaoBaoInfo readEntity(Cursor cursor, int offset) {
        // Reads relative to offset so the entity can come from a joined row; with offset 2, the
        // unread value is read from cursor column 11.
        ZaoBaoInfo entity = new ZaoBaoInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // msg_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // img
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // link
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // time
            cursor.getInt(offset + 9) // unread
        );
        return entity;
    }

    /**
     * Refills every field of an existing instance from the same offsets, updating it in place.
     */
    @Override
    public void readEntity(Cursor cursor, ZaoBaoInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_id(cursor.getLong(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLink(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUnread(cursor.getInt(offset + 9));
     }

    /**
     * Puts the assigned row id into the entity and returns it as the key; for example rowId 3
     * makes getId() return 3.
     */
    @Override
    protected final Long updateKeyAfterInsert(ZaoBaoInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(ZaoBaoInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity; the result is true only once an id has been set or assigned.
     */
    @Override
    public boolean hasKey(ZaoBaoInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true reports to the base class that entities of this type are updatable.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
