/*
 * Maps Collection entities to rows of the COLLECTION table for the greenDAO framework. Property
 * ordinals, CREATE TABLE column order, statement bind indices and cursor offsets all follow the
 * same order, so a column change must be made in every one of them. The framework calls bindValues
 * for inserts and updates, the readEntity forms for queries, and updateKeyAfterInsert to copy the
 * new row id back.
 */
package com.mobile.mes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table COLLECTION (the favourites of each account). FunctionIcon is not stored.
 */
public class CollectionDao extends AbstractDao<Collection, Long> {

    public static final String TABLENAME = "COLLECTION";

    /**
     * Properties of entity Collection, for the QueryBuilder and the column names.
     */
    public static class Properties {
        /**
         * The UID column is the primary key. Ordinal 0 is cursor offset 0 and bind index 1, and
         * the other properties follow the same plus-one rule.
         */
        public final static Property UID = new Property(0, Long.class, "UID", true, "UID");
        public final static Property URL = new Property(1, String.class, "URL", false, "URL");
        public final static Property CollectionName = new Property(2, String.class, "CollectionName", false, "COLLECTION_NAME");
        /**
         * Stored as an INTEGER of epoch milliseconds and converted to and from Date in bindValues
         * and readEntity.
         */
        public final static Property CreatePDateTime = new Property(3, Date.class, "CreatePDateTime", false, "CREATE_PDATE_TIME");
        public final static Property Account = new Property(4, String.class, "Account", false, "ACCOUNT");
        public final static Property CollectionIcon = new Property(5, String.class, "CollectionIcon", false, "COLLECTION_ICON");
    }

    public CollectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The ifNotExists flag lets a repeated call leave an existing table and its data
        // unchanged.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'COLLECTION' (" + //
                "'UID' INTEGER PRIMARY KEY ," + // 0: UID
                "'URL' TEXT," + // 1: URL
                "'COLLECTION_NAME' TEXT," + // 2: CollectionName
                "'CREATE_PDATE_TIME' INTEGER," + // 3: CreatePDateTime
                "'ACCOUNT' TEXT," + // 4: Account
                "'COLLECTION_ICON' TEXT);"); // 5: CollectionIcon
    }

    /** Drops the table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COLLECTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Collection entity) {
        // The statement is reused between entities, and null fields are skipped rather than bound.
        // Clearing makes those columns NULL instead of keeping the previous entity's values.
        stmt.clearBindings();

        Long UID = entity.getUID();
        if (UID != null) {
            stmt.bindLong(1, UID);
        }
        String URL = entity.getURL();
        if (URL != null) {
            stmt.bindString(2, URL);
        }
        String CollectionName = entity.getCollectionName();
        if (CollectionName != null) {
            stmt.bindString(3, CollectionName);
        }
        Date CreatePDateTime = entity.getCreatePDateTime();
        if (CreatePDateTime != null) {
            // Example: a Date of epoch plus one second is stored as 1000.
            stmt.bindLong(4, CreatePDateTime.getTime());
        }
        String Account = entity.getAccount();
        if (Account != null) {
            stmt.bindString(5, Account);
        }
        String CollectionIcon = entity.getCollectionIcon();
        if (CollectionIcon != null) {
            stmt.bindString(6, CollectionIcon);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first column of this entity's block, which starts at offset in
        // joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Collection readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row; every column may be NULL and maps to a null field.
        Collection entity = new Collection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // UID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // URL
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CollectionName
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // CreatePDateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Account
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // CollectionIcon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Collection entity, int offset) {
        entity.setUID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setURL(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCollectionName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatePDateTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCollectionIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Collection entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and deletes can find it by
        // UID.
        entity.setUID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Collection entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getUID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells the framework that rows can be updated in place by key.
        return true;
    }

}
