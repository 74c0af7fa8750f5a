/*
 * A session that owns one DrawTableDao on a private copy of its configuration and registers it for
 * SketchInfo. Generic session calls such as insertOrReplace, delete and queryBuilder on SketchInfo
 * objects therefore reach this table.
 */
package com.oblarel.sketch_book.dao;

import java.util.Map;

import com.oblarel.sketch_book.bean.SketchInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 是DaoSession 的具体实现类
 */
public class DrawDaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;
    private final DrawTableDao drawTableDao;

    public DrawDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is its own and not shared with
        // other sessions.
        daoConfig = daoConfigMap.get(DrawTableDao.class).clone();
        daoConfig.initIdentityScope(type);

        drawTableDao = new DrawTableDao(daoConfig, this);

        registerDao(SketchInfo.class, drawTableDao);
    }

    public void clearIdentityScope() {
        daoConfig.clearIdentityScope();
    }

    public DrawTableDao getDrawTableDao() {
        return drawTableDao;
    }

}
