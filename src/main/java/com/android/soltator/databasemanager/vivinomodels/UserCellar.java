/*
 * Holds one USER_CELLAR entry: its own id, a local_cellar_id reference kept as a plain Long, a
 * type string, a creation Date and a bottle count. Unlike the entities with relations, it has no
 * lazy getters. The DAO session is stored through __setDaoSession, but nothing else in this class
 * uses it.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table USER_CELLAR. */
public class UserCellar implements java.io.Serializable {

    public Long id;
    /**
     * Stored as a raw id. No getter here resolves it into an object, so loading the referenced row
     * is left to the caller.
     */
    public Long local_cellar_id;
    public String type;
    public java.util.Date created_at;
    /** Bottles the entry added or consumed. */
    public Integer count;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UserCellarDao myDao;

    public UserCellar() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserCellarDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocal_cellar_id() {
        return local_cellar_id;
    }

    public void setLocal_cellar_id(Long local_cellar_id) {
        this.local_cellar_id = local_cellar_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public java.util.Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(java.util.Date created_at) {
        this.created_at = created_at;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
