/*
 * Maps an expert reviewer row, an id and initials, as the target that ExpertReview loads through
 * its to-one link.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table EXPERT_REVIEWER. */
public class ExpertReviewer implements java.io.Serializable {

    public Long id;
    public String initials;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ExpertReviewerDao myDao;

    public ExpertReviewer() {
    }

    /**
     * Caches the session's ExpertReviewerDao; passing null clears both.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getExpertReviewerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

}
