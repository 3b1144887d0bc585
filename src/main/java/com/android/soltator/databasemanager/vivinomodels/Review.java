/*
 * Serializable REVIEW record carrying a rating, a note, a creation date and several ids. Two of
 * those ids back lazily loaded relations: userId to a User and activity_id to an Activity. Each
 * getter returns its cached object while the stored key still matches the field, and otherwise
 * loads through the session's DAO. Each setter writes object, field and key together. delete,
 * update and refresh forward to ReviewDao and throw DaoException when __setDaoSession has bound no
 * DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table REVIEW. */
public class Review implements java.io.Serializable {

    public Long local_id;
    public Long id;
    /**
     * Foreign key for review_user. Changing it directly through setUserId is allowed, because
     * getReview_user notices the mismatch and reloads.
     */
    public Long userId;
    public Long user_vintage_id;
    public Long vintageId;
    public Float rating;
    public String note;
    public Long activity_id;
    public java.util.Date created_at;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ReviewDao myDao;

    public User review_user;
    /**
     * Key the cached review_user belongs to; it is transient, so it is null after deserialization
     * and the next access reloads.
     */
    public transient Long review_user__resolvedKey;

    public Activity review_activity;
    public transient Long review_activity__resolvedKey;

    public Review() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getReviewDao() : null;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUser_vintage_id() {
        return user_vintage_id;
    }

    public void setUser_vintage_id(Long user_vintage_id) {
        this.user_vintage_id = user_vintage_id;
    }

    public Long getVintageId() {
        return vintageId;
    }

    public void setVintageId(Long vintageId) {
        this.vintageId = vintageId;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(Long activity_id) {
        this.activity_id = activity_id;
    }

    public java.util.Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(java.util.Date created_at) {
        this.created_at = created_at;
    }

    /** To-one relationship, resolved on first access. */
    public User getReview_user() {
        Long __key = this.userId;
        // For example, after a load with userId 4, setUserId(8) makes 4 differ from 8 and the User
        // with id 8 is loaded. With userId null, the resolved key is also null, so every call
        // reloads.
        if (review_user__resolvedKey == null || !review_user__resolvedKey.equals(__key)) {
            // Checked only when a reload is due, so a cached user survives loss of the session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            User review_userNew = daoSession.getUserDao().load(__key);
            // Storing the user and its key under one lock keeps another thread from seeing a
            // mismatched pair.
            synchronized (this) {
                review_user = review_userNew;
                review_user__resolvedKey = __key;
            }
        }
        return review_user;
    }

    public void setReview_user(User review_user) {
        synchronized (this) {
            this.review_user = review_user;
            // A null User, or one with no id yet, clears userId and the key, so the next getter
            // goes back to the DAO.
            userId = review_user == null ? null : review_user.getId();
            review_user__resolvedKey = userId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Activity getReview_activity() {
        Long __key = this.activity_id;
        // Same cache test as for review_user, applied to activity_id and the cached Activity.
        if (review_activity__resolvedKey == null || !review_activity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Activity review_activityNew = daoSession.getActivityDao().load(__key);
            synchronized (this) {
                review_activity = review_activityNew;
                review_activity__resolvedKey = __key;
            }
        }
        return review_activity;
    }

    public void setReview_activity(Activity review_activity) {
        synchronized (this) {
            this.review_activity = review_activity;
            // The Activity's getId becomes activity_id, so a following getReview_activity returns
            // it without a load.
            activity_id = review_activity == null ? null : review_activity.getId();
            review_activity__resolvedKey = activity_id;
        }
    }

    /** Convenient call for the DAO's delete. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session, so a freshly constructed
        // Review has none and throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for the DAO's update. Entity must be attached to an entity context. */
    public void update() {
        // Same attached-entity precondition as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for the DAO's refresh. Entity must be attached to an entity context. */
    public void refresh() {
        // Same check again: refresh cannot run on a detached Review.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
