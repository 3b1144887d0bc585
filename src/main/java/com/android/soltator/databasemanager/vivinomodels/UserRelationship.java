/*
 * Holds one USER_RELATIONSHIP row: an id and three nullable Boolean flags for follow state. User
 * resolves this row lazily by the user's own id, so a relationship row shares its id with the user
 * it describes. User.setUserRelationship copies this id into the user.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table USER_RELATIONSHIP. */
public class UserRelationship implements java.io.Serializable {

    public Long id;
    /**
     * The flags are Boolean objects, so null is distinct from false; callers that unbox them need
     * a null check.
     */
    public Boolean is_followed_by_me;
    public Boolean is_following_me;
    public Boolean follow_requested;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UserRelationshipDao myDao;

    public UserRelationship() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserRelationshipDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIs_followed_by_me() {
        return is_followed_by_me;
    }

    public void setIs_followed_by_me(Boolean is_followed_by_me) {
        this.is_followed_by_me = is_followed_by_me;
    }

    public Boolean getIs_following_me() {
        return is_following_me;
    }

    public void setIs_following_me(Boolean is_following_me) {
        this.is_following_me = is_following_me;
    }

    public Boolean getFollow_requested() {
        return follow_requested;
    }

    public void setFollow_requested(Boolean follow_requested) {
        this.follow_requested = follow_requested;
    }

}
