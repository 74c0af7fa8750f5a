/*
 * Sets up the greenDAO database for the single drawing table. The master registers DrawTableDao at
 * schema version 2 and hands out DrawDaoSession objects built from its DAO configuration. The open
 * helpers pass the same version to the SQLite layer. That layer calls onCreate for a new database
 * and onUpgrade when the stored version is older, and the development helper answers an upgrade by
 * dropping and recreating the table.
 */
package com.oblarel.sketch_book.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DrawDaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database by the helpers; raising it sends an existing database through
     * onUpgrade when it is next opened.
     */
    public static final int SCHEMA_VERSION = 2;

    public DrawDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DrawDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, from which each session built below takes the table's
        // configuration.
        registerDaoClass(DrawTableDao.class);
    }

    @Override
    public DrawDaoSession newSession() {
        // The default session keeps a session-wide identity scope, so loading the same row twice
        // returns the same object.
        return new DrawDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DrawDaoSession newSession(IdentityScopeType type) {
        return new DrawDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DrawTableDao.createTable(db, ifNotExists);
    }

    /**
     * 可用于删除所有数据表
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DrawTableDao.dropTable(db, ifExists);
    }

    /**
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DrawDaoSession newDevSession(Context context, String name) {
        // Each call opens a writable database and builds a new master, so repeated calls create
        // separate sessions.
        final Database db = new DevOpenHelper(context, name).getWritableDb();
        final DrawDaoMaster daoMaster = new DrawDaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Drops and recreates all tables on a schema upgrade.
     */
    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // The table is dropped before recreating because onCreate(db) creates without IF NOT EXISTS
            // and would fail on an existing table. All stored rows are lost.
            String msg = "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {

        public BaseOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Creates without IF NOT EXISTS; the SQLite layer calls onCreate only for a database
            // that has no stored version yet.
            createAllTables(db, false);
        }
    }

}
