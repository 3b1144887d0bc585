/*
 * Maps a USERS_FB_FRIENDS row holding only an id, plus the session and DAO that __setDaoSession
 * attaches; passing null there clears both.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table USERS_FB_FRIENDS. */
public class UsersFbFriends implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UsersFbFriendsDao myDao;

    public UsersFbFriends() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUsersFbFriendsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
