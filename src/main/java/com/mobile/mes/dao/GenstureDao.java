/*
 * Maps Gensture entities to rows of the GENSTURE SQLite table for greenDAO. createTable and
 * dropTable manage the schema, and bindValues writes an entity's fields into a prepared insert or
 * update statement. The two readEntity methods and readKey turn cursor columns back into an entity
 * or its key. Column positions appear four times: in the Properties ordinals, in the CREATE
 * statement, as 1-based bind indexes and as 0-based cursor offsets, so all four must change
 * together. When the id is left unbound, SQLite fills the INTEGER PRIMARY KEY with the row id, and
 * updateKeyAfterInsert copies that id back into the entity.
 */
package com.mobile.mes.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GENSTURE (the gesture lock settings of each account).
 */
public class GenstureDao extends AbstractDao<Gensture, Long> {

    public static final String TABLENAME = "GENSTURE";

    /**
     * Properties of entity Gensture, for the QueryBuilder and the column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, and it is stored under the column name "_id" rather than
         * "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        /**
         * Both flags are stored as INTEGER 0 or 1 in NOT NULL columns, so every row carries a
         * value for each.
         */
        public final static Property Gestureopen = new Property(3, boolean.class, "gestureopen", false, "GESTUREOPEN");
        public final static Property Fingeropen = new Property(4, boolean.class, "fingeropen", false, "FINGEROPEN");
    }

    public GenstureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set to true, calling this on an existing table does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'GENSTURE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACCOUNT' TEXT," + // 1: account
                "'PASSWORD' TEXT," + // 2: password
                "'GESTUREOPEN' INTEGER NOT NULL ," + // 3: gestureopen
                "'FINGEROPEN' INTEGER NOT NULL );"); // 4: fingeropen
    }

    /** Drops the table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GENSTURE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Gensture entity) {
        // The statement is reused from one entity to the next. A null field skips its bind, so
        // without this clear it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the matching Property ordinal.
            stmt.bindLong(1, id);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
        // true is stored as 1 and false as 0, which matches the != 0 test used when reading.
        stmt.bindLong(4, entity.getGestureopen() ? 1L : 0L);
        stmt.bindLong(5, entity.getFingeropen() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. It is not zero when the
        // query also selects other tables' columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Gensture readEntity(Cursor cursor, int offset) {
        Gensture entity = new Gensture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.getShort(offset + 3) != 0, // gestureopen
            cursor.getShort(offset + 4) != 0 // fingeropen
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Gensture entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGestureopen(cursor.getShort(offset + 3) != 0);
        entity.setFingeropen(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Gensture entity, long rowId) {
        // rowId equals the _id value because _id is the table's INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Gensture entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
