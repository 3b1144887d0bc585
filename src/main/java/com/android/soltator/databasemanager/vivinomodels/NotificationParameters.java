/*
 * Serializable NOTIFICATION_PARAMETERS record holding only a nullable Long id. __setDaoSession
 * stores the session and pulls its NotificationParametersDao from it, and neither field is
 * serialized.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table NOTIFICATION_PARAMETERS. */
public class NotificationParameters implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient NotificationParametersDao myDao;

    public NotificationParameters() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Given null, both fields end up null and the entity is detached.
        myDao = daoSession != null ? daoSession.getNotificationParametersDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
