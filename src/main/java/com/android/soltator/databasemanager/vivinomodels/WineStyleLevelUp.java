/*
 * An id-only entity for a style level-up. __setDaoSession takes the session's level-up DAO, or
 * null when given null, and both fields are transient.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_STYLE_LEVEL_UP. */
public class WineStyleLevelUp implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineStyleLevelUpDao myDao;

    public WineStyleLevelUp() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineStyleLevelUpDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
