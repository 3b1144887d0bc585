/*
 * Holds one USER_PRICE_RANGE row: an id and two nullable Integer bounds, from_amount and
 * to_amount. UserStatistics points to this row through user_price_range_id and resolves it lazily
 * by that id.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table USER_PRICE_RANGE. */
public class UserPriceRange implements java.io.Serializable {

    public Long id;
    /**
     * Both bounds may be null. The setters store each value as given, without relating one bound
     * to the other.
     */
    public Integer from_amount;
    public Integer to_amount;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UserPriceRangeDao myDao;

    public UserPriceRange() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserPriceRangeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getFrom_amount() {
        return from_amount;
    }

    public void setFrom_amount(Integer from_amount) {
        this.from_amount = from_amount;
    }

    public Integer getTo_amount() {
        return to_amount;
    }

    public void setTo_amount(Integer to_amount) {
        this.to_amount = to_amount;
    }

}
