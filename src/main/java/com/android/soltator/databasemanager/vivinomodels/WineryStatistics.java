/*
 * Holds winery statistics as an id-only entity; __setDaoSession attaches the session and its
 * statistics DAO, both transient and so not serialized, and a null session clears them.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINERY_STATISTICS. */
public class WineryStatistics implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineryStatisticsDao myDao;

    public WineryStatistics() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineryStatisticsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
