/*
 * Maps a correction-comment row holding only its id, as a greenDAO entity with a transient session
 * and DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table CORRECTION_COMMENT. */
public class CorrectionComment implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient CorrectionCommentDao myDao;

    public CorrectionComment() {
    }

    /**
     * Caches the session's CorrectionCommentDao; passing null detaches the entity again.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCorrectionCommentDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
