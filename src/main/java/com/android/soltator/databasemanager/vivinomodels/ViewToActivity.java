package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table VIEW_TO_ACTIVITY. */
public class ViewToActivity implements java.io.Serializable {

    public Long id;
    public Long activityId;
    public Integer view;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ViewToActivityDao myDao;

    public ViewToActivity() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getViewToActivityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public Integer getView() {
        return view;
    }

    public void setView(Integer view) {
        this.view = view;
    }

    /** The list an activity is shown in; stored in the view column as its number. */
    public enum ViewType {
        FEED(1);

        public final int number;

        ViewType(int number) {
            this.number = number;
        }

        public int number() {
            return number;
        }
    }
}
