/*
 * Maps ContactInfo rows to and from table CONTACT_INFO: an auto-increment _id key followed by
 * fourteen text columns, from UID through GROUP_IDS. The base class builds its SQL from
 * Properties, binds entity fields through bindValues when inserting or updating, and rebuilds
 * entities from cursors through readEntity. Every column must keep one position across
 * createTable, the Property ordinals, the bind indexes and the cursor offsets. Adding a field
 * means changing all four in step, and also raising the schema version, since an existing database
 * file only gets a changed table through an upgrade.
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
 * DAO for table "CONTACT_INFO" (greenDAO 3 style).
 */
public class ContactInfoDao extends AbstractDao<ContactInfo, Long> {

    public static final String TABLENAME = "CONTACT_INFO";

    /**
     * Ordinal n is column n of the table: bindValues uses index n + 1 and readEntity reads offset
     * + n; e.g. Company, ordinal 8, binds at 9 and reads at offset + 8.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Info_uid = new Property(2, String.class, "info_uid", false, "INFO_UID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Sex = new Property(4, String.class, "sex", false, "SEX");
        public final static Property Relation = new Property(5, String.class, "relation", false, "RELATION");
        public final static Property Position = new Property(6, String.class, "position", false, "POSITION");
        public final static Property Department = new Property(7, String.class, "department", false, "DEPARTMENT");
        public final static Property Company = new Property(8, String.class, "company", false, "COMPANY");
        public final static Property Busi_type = new Property(9, String.class, "busi_type", false, "BUSI_TYPE");
        public final static Property Auth_flag = new Property(10, String.class, "auth_flag", false, "AUTH_FLAG");
        public final static Property From_city = new Property(11, String.class, "from_city", false, "FROM_CITY");
        public final static Property Cellphone = new Property(12, String.class, "cellphone", false, "CELLPHONE");
        public final static Property Telphones = new Property(13, String.class, "telphones", false, "TELPHONES");
        public final static Property Group_ids = new Property(14, String.class, "group_ids", false, "GROUP_IDS");
    }

    public ContactInfoDao(DaoConfig config) {
        super(config);
    }

    public ContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists chooses between silently keeping an existing table and failing when one
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All values except _id are TEXT, including GROUP_IDS, which holds whatever single string
        // the caller set.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_INFO\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT,\"INFO_UID\" TEXT,\"NAME\" TEXT,\"SEX\" TEXT,\"RELATION\" TEXT,\"POSITION\" TEXT,\"DEPARTMENT\" TEXT,\"COMPANY\" TEXT,\"BUSI_TYPE\" TEXT,\"AUTH_FLAG\" TEXT,\"FROM_CITY\" TEXT,\"CELLPHONE\" TEXT,\"TELPHONES\" TEXT,\"GROUP_IDS\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactInfo entity) {
        // Reused statements keep earlier bindings, so they are cleared first; each null field is
        // then left unbound and saved as SQL NULL rather than as a previous row's value.
        stmt.clearBindings();
        if (entity.id != null) {
            // Binding the id only when it is set lets SQLite choose the key for a new row.
            stmt.bindLong(1, entity.id);
        }
        if (entity.uid != null) {
            stmt.bindString(2, entity.uid);
        }
        if (entity.info_uid != null) {
            stmt.bindString(3, entity.info_uid);
        }
        if (entity.name != null) {
            stmt.bindString(4, entity.name);
        }
        if (entity.sex != null) {
            stmt.bindString(5, entity.sex);
        }
        if (entity.relation != null) {
            stmt.bindString(6, entity.relation);
        }
        if (entity.position != null) {
            stmt.bindString(7, entity.position);
        }
        if (entity.department != null) {
            stmt.bindString(8, entity.department);
        }
        if (entity.company != null) {
            stmt.bindString(9, entity.company);
        }
        if (entity.busi_type != null) {
            stmt.bindString(10, entity.busi_type);
        }
        if (entity.auth_flag != null) {
            stmt.bindString(11, entity.auth_flag);
        }
        if (entity.from_city != null) {
            stmt.bindString(12, entity.from_city);
        }
        if (entity.cellphone != null) {
            stmt.bindString(13, entity.cellphone);
        }
        if (entity.telphones != null) {
            stmt.bindString(14, entity.telphones);
        }
        if (entity.group_ids != null) {
            stmt.bindString(15, entity.group_ids);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactInfo entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.uid != null) {
            stmt.bindString(2, entity.uid);
        }
        if (entity.info_uid != null) {
            stmt.bindString(3, entity.info_uid);
        }
        if (entity.name != null) {
            stmt.bindString(4, entity.name);
        }
        if (entity.sex != null) {
            stmt.bindString(5, entity.sex);
        }
        if (entity.relation != null) {
            stmt.bindString(6, entity.relation);
        }
        if (entity.position != null) {
            stmt.bindString(7, entity.position);
        }
        if (entity.department != null) {
            stmt.bindString(8, entity.department);
        }
        if (entity.company != null) {
            stmt.bindString(9, entity.company);
        }
        if (entity.busi_type != null) {
            stmt.bindString(10, entity.busi_type);
        }
        if (entity.auth_flag != null) {
            stmt.bindString(11, entity.auth_flag);
        }
        if (entity.from_city != null) {
            stmt.bindString(12, entity.from_city);
        }
        if (entity.cellphone != null) {
            stmt.bindString(13, entity.cellphone);
        }
        if (entity.telphones != null) {
            stmt.bindString(14, entity.telphones);
        }
        if (entity.group_ids != null) {
            stmt.bindString(15, entity.group_ids);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first column of the entity's block; NULL yields a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ContactInfo readEntity(Cursor cursor, int offset) {
        ContactInfo entity = new ContactInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactInfo entity, int offset) {
        // offset is the entity's first column in the cursor, 0 when only this table is queried;
        // each field then reads offset plus its ordinal and maps SQL NULL to null, e.g. CELLPHONE
        // at offset + 12.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.uid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.info_uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.sex = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.relation = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.position = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.department = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.company = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.busi_type = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.auth_flag = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.from_city = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.cellphone = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.telphones = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.group_ids = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
    }

    @Override
    protected final Long updateKeyAfterInsert(ContactInfo entity, long rowId) {
        // Stores the row id SQLite gave the new row in the entity, so later updates and deletes
        // through the same object target that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ContactInfo entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ContactInfo entity) {
        // This reads the entity's field directly, so the entity passed in must not be null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
