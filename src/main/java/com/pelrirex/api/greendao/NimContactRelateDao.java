/*
 * Stores NimContactRelate objects in the NIM_CONTACT_RELATE table through greenDAO's AbstractDao,
 * with the Long "_id" as key. Each row holds uid, fuid, an int relation and a time string. The
 * same column order drives the Properties ordinals, the CREATE TABLE list, the bind indices and
 * the cursor offsets. Inserts flow through bindValues and then updateKeyAfterInsert, while queries
 * rebuild objects with readEntity.
 */
package com.pelrirex.api.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelrirex.api.manager.model.db.NimContactRelate;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NIM_CONTACT_RELATE".
*/
public class NimContactRelateDao extends AbstractDao<NimContactRelate, Long> {

    public static final String TABLENAME = "NIM_CONTACT_RELATE";

    /**
     * Properties of entity NimContactRelate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Fuid = new Property(2, String.class, "fuid", false, "FUID");
        /**
         * Relation is a primitive int, hence RELATION INTEGER NOT NULL in createTable and no
         * isNull check when it is read.
         */
        public final static Property Relation = new Property(3, int.class, "relation", false, "RELATION");
        public final static Property Time = new Property(4, String.class, "time", false, "TIME");
    }


    public NimContactRelateDao(DaoConfig config) {
        super(config);
    }

    public NimContactRelateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating
        // the call against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NIM_CONTACT_RELATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT ," + // 1: uid
                "\"FUID\" TEXT ," + // 2: fuid
                "\"RELATION\" INTEGER NOT NULL ," + // 3: relation
                "\"TIME\" TEXT);"); // 4: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NIM_CONTACT_RELATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NimContactRelate entity) {
        // Null strings are skipped, not bound, so this clear is what leaves them NULL on a reused
        // statement.
        stmt.clearBindings();

        // A null id stays NULL, letting SQLite choose the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String fuid = entity.getFuid();
        if (fuid != null) {
            stmt.bindString(3, fuid);
        }
        // Always bound: relation cannot be null, and its column rejects NULL.
        stmt.bindLong(4, entity.getRelation());

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the platform statement type; the indices must
     * stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NimContactRelate entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String fuid = entity.getFuid();
        if (fuid != null) {
            stmt.bindString(3, fuid);
        }
        stmt.bindLong(4, entity.getRelation());

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(5, time);
        }
    }

    /**
     * Checks isNull first because getLong yields a primitive and cannot signal NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NimContactRelate readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 3 the relation value comes from
        // cursor column 6.
        NimContactRelate entity = new NimContactRelate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fuid
            cursor.getInt(offset + 3), // relation
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // time
        );
        return entity;
    }

    /**
     * Refills an existing instance from the row, using the same offsets as the constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, NimContactRelate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRelation(cursor.getInt(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    /**
     * Copies the row id SQLite assigned into the entity, so the entity now carries its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(NimContactRelate entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NimContactRelate entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity; false means no row id has been set yet.
     */
    @Override
    public boolean hasKey(NimContactRelate entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
