/*
 * Serializable NOTIFICATION_STATUS record with just a nullable Long id. __setDaoSession attaches
 * it by storing the session and its NotificationStatusDao, both transient.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table NOTIFICATION_STATUS. */
public class NotificationStatus implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient NotificationStatusDao myDao;

    public NotificationStatus() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao along with it.
        myDao = daoSession != null ? daoSession.getNotificationStatusDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
