/*
 * Maps a grape-to-wine-style row holding only its id, as a greenDAO entity with a transient
 * session and DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table GRAPE_TO_WINE_STYLE. */
public class GrapeToWineStyle implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient GrapeToWineStyleDao myDao;

    public GrapeToWineStyle() {
    }

    /**
     * Caches the session's GrapeToWineStyleDao; passing null detaches the entity.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGrapeToWineStyleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
