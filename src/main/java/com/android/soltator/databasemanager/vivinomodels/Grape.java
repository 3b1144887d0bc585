/*
 * Maps a grape row, an id and a name, as a greenDAO entity that link rows such as GrapeToWine
 * refer to by id.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table GRAPE. */
public class Grape implements java.io.Serializable {

    public Long id;
    public String name;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient GrapeDao myDao;

    public Grape() {
    }

    /**
     * Caches the session's GrapeDao; passing null detaches the entity.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGrapeDao() : null;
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
