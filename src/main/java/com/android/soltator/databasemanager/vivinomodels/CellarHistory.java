/*
 * Maps a cellar-history row holding only its id, as a greenDAO entity with a transient session and
 * DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table CELLAR_HISTORY. */
public class CellarHistory implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient CellarHistoryDao myDao;

    public CellarHistory() {
    }

    /**
     * Caches the session's CellarHistoryDao; passing null detaches the entity.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCellarHistoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
