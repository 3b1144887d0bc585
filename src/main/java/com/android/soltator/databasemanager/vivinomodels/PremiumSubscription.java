/*
 * Serializable PREMIUM_SUBSCRIPTION record pairing a SubscriptionName with trial settings,
 * can_trial and trial_period. __setDaoSession binds the session and its DAO, and no relations are
 * resolved.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import org.greenrobot.greendao.DaoException;

/** Entity of table PREMIUM_SUBSCRIPTION. */
public class PremiumSubscription implements java.io.Serializable {

    public Long id;
    public SubscriptionName name;
    /**
     * Boxed Boolean with three states: true, false, or null when unset. Unboxing the null throws.
     */
    public Boolean can_trial;
    /**
     * Boxed Integer that can be null independently of can_trial; nothing here checks it against
     * that flag.
     */
    public Integer trial_period;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient PremiumSubscriptionDao myDao;

    public PremiumSubscription() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao.
        myDao = daoSession != null ? daoSession.getPremiumSubscriptionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SubscriptionName getName() {
        return name;
    }

    public void setName(SubscriptionName name) {
        this.name = name;
    }

    public Boolean getCan_trial() {
        return can_trial;
    }

    public void setCan_trial(Boolean can_trial) {
        this.can_trial = can_trial;
    }

    public Integer getTrial_period() {
        return trial_period;
    }

    public void setTrial_period(Integer trial_period) {
        this.trial_period = trial_period;
    }

}
