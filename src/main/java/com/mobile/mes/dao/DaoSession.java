/*
 * Builds one session with a DAO for each of the two entity types over a single SQLite database.
 * Each DAO's config is cloned from the shared map, given an identity scope of the requested type,
 * and registered under its entity class. clear() empties both identity scopes, and the getters
 * return the same DAO instances for the life of the session.
 */
package com.mobile.mes.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectionDaoConfig;
    private final DaoConfig genstureDaoConfig;

    private final CollectionDao collectionDao;
    private final GenstureDao genstureDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning makes initIdentityScope act on this session's copy rather than the shared map
        // entry; a map with no entry for the DAO class makes get return null and the clone throw.
        collectionDaoConfig = daoConfigMap.get(CollectionDao.class).clone();
        collectionDaoConfig.initIdentityScope(type);

        genstureDaoConfig = daoConfigMap.get(GenstureDao.class).clone();
        genstureDaoConfig.initIdentityScope(type);

        collectionDao = new CollectionDao(collectionDaoConfig, this);
        genstureDao = new GenstureDao(genstureDaoConfig, this);

        registerDao(Collection.class, collectionDao);
        registerDao(Gensture.class, genstureDao);
    }
    
    public void clear() {
        collectionDaoConfig.getIdentityScope().clear();
        genstureDaoConfig.getIdentityScope().clear();
    }

    public CollectionDao getCollectionDao() {
        return collectionDao;
    }

    public GenstureDao getGenstureDao() {
        return genstureDao;
    }

}
