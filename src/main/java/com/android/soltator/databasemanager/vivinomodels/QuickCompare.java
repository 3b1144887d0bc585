/*
 * Serializable QUICK_COMPARE record linking a LabelScan through label_id and a UserVintage through
 * user_vintage_id. Each relation is resolved lazily and cached with the key it was loaded for. The
 * setters take that key from the target's getLocal_id, not getId. delete, update and refresh hand
 * the entity to its QuickCompareDao, so each one needs __setDaoSession to have been called with a
 * non-null session first.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table QUICK_COMPARE. */
public class QuickCompare implements java.io.Serializable {

    public Long id;
    public Long label_id;
    public Long user_vintage_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient QuickCompareDao myDao;

    public LabelScan labelScan;
    /**
     * Transient cache key, null after deserialization, which forces a reload on the next
     * getLabelScan.
     */
    public transient Long labelScan__resolvedKey;

    public UserVintage userVintage;
    public transient Long userVintage__resolvedKey;

    public QuickCompare() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getQuickCompareDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLabel_id() {
        return label_id;
    }

    public void setLabel_id(Long label_id) {
        this.label_id = label_id;
    }

    public Long getUser_vintage_id() {
        return user_vintage_id;
    }

    public void setUser_vintage_id(Long user_vintage_id) {
        this.user_vintage_id = user_vintage_id;
    }

    /** To-one relationship, resolved on first access. */
    public LabelScan getLabelScan() {
        Long __key = this.label_id;
        // If label_id moved from 3 to 5 since the last load, 3 no longer equals 5 and the scan is
        // reloaded. A null resolved key always reloads.
        if (labelScan__resolvedKey == null || !labelScan__resolvedKey.equals(__key)) {
            // Only a due reload needs the session, so a cached scan is returned even when the
            // entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LabelScan labelScanNew = daoSession.getLabelScanDao().load(__key);
            synchronized (this) {
                labelScan = labelScanNew;
                labelScan__resolvedKey = __key;
            }
        }
        return labelScan;
    }

    public void setLabelScan(LabelScan labelScan) {
        synchronized (this) {
            this.labelScan = labelScan;
            // The relation is keyed on getLocal_id, so a scan whose local_id is still null leaves
            // label_id null and the next getter reloads.
            label_id = labelScan == null ? null : labelScan.getLocal_id();
            labelScan__resolvedKey = label_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserVintage getUserVintage() {
        Long __key = this.user_vintage_id;
        if (userVintage__resolvedKey == null || !userVintage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserVintage userVintageNew = daoSession.getUserVintageDao().load(__key);
            // Object and key are assigned together under the lock, while the DAO load above runs
            // unlocked.
            synchronized (this) {
                userVintage = userVintageNew;
                userVintage__resolvedKey = __key;
            }
        }
        return userVintage;
    }

    public void setUserVintage(UserVintage userVintage) {
        synchronized (this) {
            this.userVintage = userVintage;
            // As with the scan, the UserVintage's local_id becomes both user_vintage_id and the
            // resolved key, so a following getUserVintage returns it without a load.
            user_vintage_id = userVintage == null ? null : userVintage.getLocal_id();
            userVintage__resolvedKey = user_vintage_id;
        }
    }

    /** Convenient call for the DAO's delete. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is null until __setDaoSession receives a non-null session, and again after it
        // receives null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for the DAO's update. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for the DAO's refresh. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
