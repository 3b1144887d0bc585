/*
 * Holds a search-history row as an entity with just a nullable id; the transient session and the
 * DAO that __setDaoSession gets from it are cleared by a null session and are not serialized.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_SEARCH_HISTORY. */
public class WineSearchHistory implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineSearchHistoryDao myDao;

    public WineSearchHistory() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineSearchHistoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
