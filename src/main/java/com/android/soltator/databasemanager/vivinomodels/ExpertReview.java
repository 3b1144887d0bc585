/*
 * Holds one expert's points for a vintage and links it lazily to its ExpertReviewer through
 * expertId, caching the loaded reviewer together with the key it was loaded for.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table EXPERT_REVIEW. */
public class ExpertReview implements java.io.Serializable {

    public Long id;
    public Long vintageId;
    public Integer points;
    public Long expertId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ExpertReviewDao myDao;

    public ExpertReviewer expertReviewer;
    public transient Long expertReviewer__resolvedKey;

    public ExpertReview() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getExpertReviewDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVintageId() {
        return vintageId;
    }

    public void setVintageId(Long vintageId) {
        this.vintageId = vintageId;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Long getExpertId() {
        return expertId;
    }

    public void setExpertId(Long expertId) {
        this.expertId = expertId;
    }

    /** To-one relationship, resolved on first access. */
    public ExpertReviewer getExpertReviewer() {
        Long __key = this.expertId;
        // A reload happens when no key has been resolved yet or when expertId has changed through
        // setExpertId. With a null expertId, the resolved key stays null, so every call goes back
        // to the session.
        if (expertReviewer__resolvedKey == null || !expertReviewer__resolvedKey.equals(__key)) {
            // Only a reload needs the session; a cached reviewer is returned even when the entity
            // is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ExpertReviewer expertReviewerNew = daoSession.getExpertReviewerDao().load(__key);
            // The load runs without the lock; the object and key are then written together, so no
            // thread sees one without the other.
            synchronized (this) {
                expertReviewer = expertReviewerNew;
                expertReviewer__resolvedKey = __key;
            }
        }
        return expertReviewer;
    }

    public void setExpertReviewer(ExpertReviewer expertReviewer) {
        synchronized (this) {
            this.expertReviewer = expertReviewer;
            // Takes expertId from the reviewer and marks it resolved, so the next get returns it
            // with no query; null clears expertId.
            expertId = expertReviewer == null ? null : expertReviewer.getId();
            expertReviewer__resolvedKey = expertId;
        }
    }

}
