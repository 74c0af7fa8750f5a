package com.oblarel.sketch_book.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * Only the upgrade path is customised here; the migration block below runs only when the new
 * version is higher than the old one.
 */
public class DbOpenHelper extends DrawDaoMaster.BaseOpenHelper {
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 升级数据库表
        if (newVersion > oldVersion) {
            // Callback a forwards to createAllTables and b to dropAllTables, each passing ifExists
            // through; DrawTableDao is the only DAO class listed.
            h.c.a.a.a.b.a(db, new h.c.a.a.a.b.a() {
                @Override
                public void a(Database db, boolean ifExists) {
                    DrawDaoMaster.createAllTables(db, ifExists);
                }

                @Override
                public void b(Database db, boolean ifExists) {
                    DrawDaoMaster.dropAllTables(db, ifExists);
                }
            }, DrawTableDao.class);
        }
    }
}
