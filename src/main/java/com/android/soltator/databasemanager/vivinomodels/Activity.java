/*
 * greenDAO entity for an activity record (verb, object type, time, object and subject ids, a
 * context and raw JSON), with to-one links resolved lazily. __setDaoSession attaches an instance
 * by storing the session and this entity's DAO; the relation getters throw DaoException while
 * detached, as do delete, update and refresh. Statistics and user context are both keyed by this
 * activity's own id, while the user is keyed by subject_id. Each getter caches the loaded object
 * together with the key it was loaded for, and reloads only when that key changes.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.othermodels.ActivityVerb;

import org.greenrobot.greendao.DaoException;

public class Activity implements java.io.Serializable {

    public Long id;
    public ActivityVerb verb;
    public ActivityObjectType object_type;
    public java.util.Date created_at;
    /**
     * Primitive ids default to 0 and can never be null, unlike id.
     */
    public long object_id;
    public long subject_id;
    public com.android.soltator.databasemanager.othermodels.Context context;
    public String object_json;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ActivityDao myDao;

    public ActivityStatistics activityStatistics;
    /**
     * Records the key the cached statistics were loaded for; null means nothing loaded yet. Being
     * transient, it comes back null after deserialization, so the next getter call reloads, or
     * throws if no session is set.
     */
    public transient Long activityStatistics__resolvedKey;

    public UserContext userContext;
    public transient Long userContext__resolvedKey;

    public User user;
    public transient Long user__resolvedKey;

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after compatible class
     * changes.
     */
    public static final long serialVersionUID = 7526472295622776147L;

    public Activity() {
    }

    public Activity(Long id) {
        this.id = id;
    }

    public Activity(Long id, ActivityVerb verb, ActivityObjectType object_type, java.util.Date created_at, long object_id, long subject_id, com.android.soltator.databasemanager.othermodels.Context context, String object_json) {
        this.id = id;
        this.verb = verb;
        this.object_type = object_type;
        this.created_at = created_at;
        this.object_id = object_id;
        this.subject_id = subject_id;
        this.context = context;
        this.object_json = object_json;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity and clears myDao as well.
        myDao = daoSession != null ? daoSession.getActivityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ActivityVerb getVerb() {
        return verb;
    }

    public void setVerb(ActivityVerb verb) {
        this.verb = verb;
    }

    public ActivityObjectType getObject_type() {
        return object_type;
    }

    public void setObject_type(ActivityObjectType object_type) {
        this.object_type = object_type;
    }

    public java.util.Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(java.util.Date created_at) {
        this.created_at = created_at;
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Long getObject_id() {
        return object_id;
    }

    public void setObject_id(long object_id) {
        this.object_id = object_id;
    }

    public void setObject_id(Long object_id) {
        this.object_id = object_id;
    }

    public Long getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(long subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_id(Long subject_id) {
        this.subject_id = subject_id;
    }

    public com.android.soltator.databasemanager.othermodels.Context getContext() {
        return context;
    }

    public void setContext(com.android.soltator.databasemanager.othermodels.Context context) {
        this.context = context;
    }

    public String getObject_json() {
        return object_json;
    }

    public void setObject_json(String object_json) {
        this.object_json = object_json;
    }

    /** To-one relationship, resolved on first access. */
    public ActivityStatistics getActivityStatistics() {
        Long __key = this.id;
        // The cache is checked against the current id: loaded for id 5, then setId(6), the next
        // call reloads for 6.
        if (activityStatistics__resolvedKey == null || !activityStatistics__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActivityStatisticsDao targetDao = daoSession.getActivityStatisticsDao();
            // greenDAO's load returns null for a missing row; that null is cached with its key and
            // not queried again until the key changes.
            ActivityStatistics activityStatisticsNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired assignment of value and key is made
            // atomic.
            synchronized (this) {
                activityStatistics = activityStatisticsNew;
            	activityStatistics__resolvedKey = __key;
            }
        }
        return activityStatistics;
    }

    public void setActivityStatistics(ActivityStatistics activityStatistics) {
        synchronized (this) {
            this.activityStatistics = activityStatistics;
            // Setting statistics rewrites this activity's own id to the statistics' id, or to
            // null. Because user context shares that id, its cached key no longer matches and it
            // reloads on next access.
            id = activityStatistics == null ? null : activityStatistics.getId();
            activityStatistics__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserContext getUserContext() {
        Long __key = this.id;
        if (userContext__resolvedKey == null || !userContext__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserContextDao targetDao = daoSession.getUserContextDao();
            UserContext userContextNew = targetDao.load(__key);
            synchronized (this) {
                userContext = userContextNew;
            	userContext__resolvedKey = __key;
            }
        }
        return userContext;
    }

    public void setUserContext(UserContext userContext) {
        synchronized (this) {
            this.userContext = userContext;
            // Likewise rewrites the shared id, which invalidates the cached statistics.
            id = userContext == null ? null : userContext.getId();
            userContext__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Uses subject_id, which is 0 before any user is set, so an unset activity looks up user
        // 0.
        long __key = this.subject_id;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        if (user == null) {
            // Null is rejected because subject_id is a primitive and cannot represent a missing
            // user.
            throw new DaoException("To-one property 'subject_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            subject_id = user.getId();
            user__resolvedKey = subject_id;
        }
    }

    /** Convenient call for the DAO's delete. Entity must be attached to an entity context. */
    public void delete() {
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
