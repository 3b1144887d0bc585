/*
 * Serializable MARKET_PRICE record with a Float amount, a PriceAvailabilityType and a Float
 * discounted_from, plus the session and DAO bound by __setDaoSession. It resolves no relations of
 * its own, but PriceAvailability loads it through the MarketPriceDao by its id.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.PriceAvailabilityType;
import org.greenrobot.greendao.DaoException;

/** Entity of table MARKET_PRICE. */
public class MarketPrice implements java.io.Serializable {

    public Long id;
    /**
     * Boxed Float, so a missing amount stays null rather than 0, and unboxing that null throws a
     * NullPointerException.
     */
    public Float amount;
    public PriceAvailabilityType type;
    public Float discounted_from;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient MarketPriceDao myDao;

    public MarketPrice() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also sets myDao to null.
        myDao = daoSession != null ? daoSession.getMarketPriceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public PriceAvailabilityType getType() {
        return type;
    }

    public void setType(PriceAvailabilityType type) {
        this.type = type;
    }

    public Float getDiscounted_from() {
        return discounted_from;
    }

    public void setDiscounted_from(Float discounted_from) {
        this.discounted_from = discounted_from;
    }

}
