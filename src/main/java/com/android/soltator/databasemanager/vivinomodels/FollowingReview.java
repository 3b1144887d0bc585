/*
 * Maps a following-review row holding only its id, as a greenDAO entity with a transient session
 * and DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table FOLLOWING_REVIEW. */
public class FollowingReview implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient FollowingReviewDao myDao;

    public FollowingReview() {
    }

    /**
     * Caches the session's FollowingReviewDao; passing null detaches the entity again.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFollowingReviewDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
