/*
 * Links one wine style to another as an entity: a row id, the style's key and the related key,
 * each nullable, plus a transient session and DAO set by __setDaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_STYLE_RELATED. */
public class WineStyleRelated implements java.io.Serializable {

    public Long id;
    /**
     * Both keys are plain values with no to-one accessors, so loading either style is left to the
     * caller, through the session's DAOs.
     */
    public Long style_id;
    public Long related_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineStyleRelatedDao myDao;

    public WineStyleRelated() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineStyleRelatedDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStyle_id() {
        return style_id;
    }

    public void setStyle_id(Long style_id) {
        this.style_id = style_id;
    }

    public Long getRelated_id() {
        return related_id;
    }

    public void setRelated_id(Long related_id) {
        this.related_id = related_id;
    }

}
