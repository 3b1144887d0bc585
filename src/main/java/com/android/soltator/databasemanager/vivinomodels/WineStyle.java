/*
 * Holds a wine style's id and name as an entity with plain accessors; the session and DAO are
 * transient, set by __setDaoSession and cleared when it gets null.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_STYLE. */
public class WineStyle implements java.io.Serializable {

    public Long id;
    /**
     * The name is stored as given; null is allowed.
     */
    public String name;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineStyleDao myDao;

    public WineStyle() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineStyleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
