/*
 * Serializable PRICE_AVAILABILITY record holding a currency string and two Long foreign keys, each
 * backing a lazily resolved to-one relation: market_price_id to a MarketPrice and median_id to a
 * Median. Each getter reloads through the session's DAO only when its key differs from the one
 * last resolved. Each setter stores the object and its id in one step, so key and cached object
 * stay in agreement.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table PRICE_AVAILABILITY. */
public class PriceAvailability implements java.io.Serializable {

    public Long id;
    public String currency;
    public Long market_price_id;
    public Long median_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient PriceAvailabilityDao myDao;

    public MarketPrice marketPrice;
    /**
     * Key that the cached marketPrice was loaded or set for; it is transient, so it is null after
     * deserialization.
     */
    public transient Long marketPrice__resolvedKey;

    public Median median;
    public transient Long median__resolvedKey;

    public PriceAvailability() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPriceAvailabilityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Long getMarket_price_id() {
        return market_price_id;
    }

    public void setMarket_price_id(Long market_price_id) {
        this.market_price_id = market_price_id;
    }

    public Long getMedian_id() {
        return median_id;
    }

    public void setMedian_id(Long median_id) {
        this.median_id = median_id;
    }

    /** To-one relationship, resolved on first access. */
    public MarketPrice getMarketPrice() {
        Long __key = this.market_price_id;
        // Long.equals compares values, so a different boxed Long with the same value keeps the
        // cache. If market_price_id was changed from 7 to 9, the keys differ and the MarketPrice
        // with id 9 is loaded.
        if (marketPrice__resolvedKey == null || !marketPrice__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only storing the result together with its key is
            // synchronized.
            MarketPrice marketPriceNew = daoSession.getMarketPriceDao().load(__key);
            synchronized (this) {
                marketPrice = marketPriceNew;
                marketPrice__resolvedKey = __key;
            }
        }
        return marketPrice;
    }

    public void setMarketPrice(MarketPrice marketPrice) {
        synchronized (this) {
            this.marketPrice = marketPrice;
            // Passing null, or a MarketPrice whose id is still null, leaves both keys null, so the
            // next getMarketPrice goes back to the DAO.
            market_price_id = marketPrice == null ? null : marketPrice.getId();
            marketPrice__resolvedKey = market_price_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Median getMedian() {
        Long __key = this.median_id;
        if (median__resolvedKey == null || !median__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Median medianNew = daoSession.getMedianDao().load(__key);
            synchronized (this) {
                median = medianNew;
                median__resolvedKey = __key;
            }
        }
        return median;
    }

    public void setMedian(Median median) {
        synchronized (this) {
            this.median = median;
            // As in setMarketPrice, the Median's id becomes both median_id and the resolved key,
            // so the next getMedian skips the load.
            median_id = median == null ? null : median.getId();
            median__resolvedKey = median_id;
        }
    }

}
