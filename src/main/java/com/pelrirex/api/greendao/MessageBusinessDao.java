/*
 * Maps MessageBusiness objects to rows of the MESSAGE_BUSINESS SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, updates, loads or refreshes entities.
 * The Properties ordinals, the column order in createTable, the 1-based bind slots and the
 * offset-relative cursor reads all describe the same twelve columns. Ordinal n is therefore column
 * n, bind slot n+1 and cursor column offset+n. The row key is the entity's own id, which is copied
 * back into the entity after an insert.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.MessageBusiness;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_BUSINESS".
*/
public class MessageBusinessDao extends AbstractDao<MessageBusiness, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; changing one without the
     * others sends queries to a table that was never created.
     */
    public static final String TABLENAME = "MESSAGE_BUSINESS";

    /**
     * Properties of entity MessageBusiness.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a property name, a primary-key flag and a
         * column name. Id is the only key and maps to the "_id" column. The ordinals must follow
         * the CREATE TABLE column order, because they are also the cursor positions used by
         * readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, long.class, "msg_id", false, "MSG_ID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property User_id = new Property(3, String.class, "user_id", false, "USER_ID");
        /**
         * Type and Unread are int properties with NOT NULL columns, so they are always bound and
         * are read back with getInt without an isNull check.
         */
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Image_url = new Property(7, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Link = new Property(8, String.class, "link", false, "LINK");
        public final static Property Link_txt = new Property(9, String.class, "link_txt", false, "LINK_TXT");
        public final static Property Time = new Property(10, String.class, "time", false, "TIME");
        public final static Property Unread = new Property(11, int.class, "unread", false, "UNREAD");
    }


    /**
     * The one-argument form gives AbstractDao no DaoSession; the form below passes a session
     * through to it.
     */
    public MessageBusinessDao(DaoConfig config) {
        super(config);
    }

    public MessageBusinessDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS
        // "MESSAGE_BUSINESS", so calling it on an existing table does nothing; with false it fails
        // if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the cursor positions used below, with _id at 0, MSG_ID at 1 and
        // so on up to UNREAD at 11. The primitive fields id, msg_id, type and unread are NOT NULL,
        // and every TEXT column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BUSINESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"MSG_ID\" INTEGER NOT NULL ," + // 1: msg_id
                "\"UID\" TEXT ," + // 2: uid
                "\"USER_ID\" TEXT ," + // 3: user_id
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"TITLE\" TEXT ," + // 5: title
                "\"CONTENT\" TEXT ," + // 6: content
                "\"IMAGE_URL\" TEXT ," + // 7: image_url
                "\"LINK\" TEXT ," + // 8: link
                "\"LINK_TXT\" TEXT ," + // 9: link_txt
                "\"TIME\" TEXT ," + // 10: time
                "\"UNREAD\" INTEGER NOT NULL);"); // 11: unread
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error; with true
        // the drop is skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BUSINESS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBusiness entity) {
        // Bindings are cleared first so that a null string below, which is left unbound, is
        // written as SQL NULL instead of a value left over from an earlier bind.
        stmt.clearBindings();
        // The id is always bound, so the stored _id is the entity's own value; an entity with id
        // 42 is written as row _id 42.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMsg_id());

        // Strings are bound only when non-null, at the Property ordinal plus one; for example, uid
        // has ordinal 2 and goes to slot 3.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(4, user_id);
        }
        stmt.bindLong(5, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(8, image_url);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(9, link);
        }

        String link_txt = entity.getLink_txt();
        if (link_txt != null) {
            stmt.bindString(10, link_txt);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(11, time);
        }
        // unread has ordinal 11, so it takes the last slot, 12.
        stmt.bindLong(12, entity.getUnread());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBusiness entity) {
        // Binds the same values as the DatabaseStatement overload, but to a raw Android
        // SQLiteStatement. The slot numbers in both overloads must stay identical, or rows written
        // through one path would have their columns shifted.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMsg_id());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(4, user_id);
        }
        stmt.bindLong(5, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(8, image_url);
        }

        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(9, link);
        }

        String link_txt = entity.getLink_txt();
        if (link_txt != null) {
            stmt.bindString(10, link_txt);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(11, time);
        }
        stmt.bindLong(12, entity.getUnread());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, counted from offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MessageBusiness readEntity(Cursor cursor, int offset) {
        // offset is the position where this entity's columns begin in the cursor row. With offset
        // 3, id is read from column 3 and unread from column 14. Nullable TEXT columns are checked
        // with isNull, so a stored NULL becomes a null field.
        MessageBusiness entity = new MessageBusiness( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // msg_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_id
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // link
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // link_txt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // time
            cursor.getInt(offset + 11) // unread
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageBusiness entity, int offset) {
        // Overwrites every field of an existing instance in the same column order as the
        // constructor call above, so the object matches the row without a new instance being
        // created.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMsg_id(cursor.getLong(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLink(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLink_txt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUnread(cursor.getInt(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(MessageBusiness entity, long rowId) {
        // Copies the SQLite row id into the entity. Because _id is an INTEGER PRIMARY KEY, the row
        // id is the _id value, so an entity inserted with id 42 gets 42 back.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageBusiness entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageBusiness entity) {
        // Returns true for every entity, even one whose id was never set. Any library path that
        // branches on hasKey therefore always takes the keyed branch.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao write into entity objects in place, which updateKeyAfterInsert and the
        // three-argument readEntity depend on.
        return true;
    }

}
