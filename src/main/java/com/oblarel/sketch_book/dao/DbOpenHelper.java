/*
 * Opens the app's greenDAO database under a given name. When the schema version rises, it hands
 * the upgrade to MigrationHelper, which rebuilds the tables listed for DrawTableDao through the
 * two listener callbacks that delegate to DrawDaoMaster.
 */
package com.oblarel.sketch_book.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DrawDaoMaster.BaseOpenHelper {
    /**
     * Passes the name and cursor factory straight to the greenDAO base helper; a null factory
     * means SQLite uses its default cursors.
     */
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Runs when the stored version differs from the schema version; the check below limits
     * migration to a rise, so equal or lower versions change nothing here.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 升级数据库表
        if (newVersion > oldVersion) {
            // onCreateAllTables forwards to createAllTables and onDropAllTables to dropAllTables,
            // each passing its flag through; DrawTableDao is the only DAO class listed.
            MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    DrawDaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    DrawDaoMaster.dropAllTables(db, ifExists);
                }
            }, DrawTableDao.class);
        }
    }
}
