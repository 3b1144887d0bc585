/*
 * Serializable OTHER_FOLLOWERS record that holds only a nullable Long id. __setDaoSession binds
 * the session and its OtherFollowersDao, and both are skipped by serialization.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table OTHER_FOLLOWERS. */
public class OtherFollowers implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient OtherFollowersDao myDao;

    public OtherFollowers() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches it fully.
        myDao = daoSession != null ? daoSession.getOtherFollowersDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
