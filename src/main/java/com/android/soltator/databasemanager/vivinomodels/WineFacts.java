/*
 * Holds facts tied to a vintage as an entity, with a nullable id and vintage key; the transient
 * session and DAO are set by __setDaoSession and are not serialized.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_FACTS. */
public class WineFacts implements java.io.Serializable {

    public Long id;
    /**
     * Boxed, unlike the primitive vintage_id of WineCriticReview, so a row here can have no
     * vintage and reads null rather than 0.
     */
    public Long vintage_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineFactsDao myDao;

    public WineFacts() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineFactsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVintage_id() {
        return vintage_id;
    }

    public void setVintage_id(Long vintage_id) {
        this.vintage_id = vintage_id;
    }

}
