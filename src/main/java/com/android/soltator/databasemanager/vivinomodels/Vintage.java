/*
 * Maps one VINTAGE row for greenDAO and resolves six to-one relations lazily through the attached
 * DaoSession. Three relations follow Long foreign-key columns, and the image follows the String
 * image_id matched against a WineImage location. The statistics and price-availability relations
 * reuse this vintage's own id as their key. Each getter reloads only when its cached key no longer
 * matches the current column, and each setter writes object, column and cached key together.
 * __setDaoSession must run before any load or update(), otherwise DaoException is thrown.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table VINTAGE. */
public class Vintage implements java.io.Serializable {

    /**
     * Primary key, and also the lookup key for getLocal_statistics and getPriceAvailability, so
     * changing it makes both reload on their next call.
     */
    public Long id;
    public String name;
    public String year;
    public Long wine_id;
    public String image_id;
    public Long drinking_window_id;
    public Long verified_price_id;
    /**
     * Held as one String column; this class never parses it.
     */
    public String ratings_distribution;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient VintageDao myDao;

    /**
     * Cached Wine for wine_id; the cache remembers the wine_id it was loaded for, so reassigning
     * wine_id directly forces a reload on the next getLocal_wine call.
     */
    public Wine local_wine;
    public transient Long local_wine__resolvedKey;

    public WineImage wineImage;
    /**
     * Keyed by String, unlike the other caches, because image_id is a String; equals() therefore
     * compares text, and a null image_id never counts as resolved.
     */
    public transient String wineImage__resolvedKey;

    public DrinkingWindow drinkingWindow;
    public transient Long drinkingWindow__resolvedKey;

    public VintageStatistics local_statistics;
    /**
     * local_statistics and priceAvailability both resolve from id, so the two caches go stale
     * together whenever id changes.
     */
    public transient Long local_statistics__resolvedKey;

    public PriceAvailability priceAvailability;
    public transient Long priceAvailability__resolvedKey;

    public Price local_verified_price;
    public transient Long local_verified_price__resolvedKey;

    public Vintage() {
    }

    /**
     * Passing null detaches the entity: update() and loads of stale relations then throw
     * DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVintageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Long getWine_id() {
        return wine_id;
    }

    public void setWine_id(Long wine_id) {
        this.wine_id = wine_id;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public Long getDrinking_window_id() {
        return drinking_window_id;
    }

    public void setDrinking_window_id(Long drinking_window_id) {
        this.drinking_window_id = drinking_window_id;
    }

    public Long getVerified_price_id() {
        return verified_price_id;
    }

    public void setVerified_price_id(Long verified_price_id) {
        this.verified_price_id = verified_price_id;
    }

    public String getRatings_distribution() {
        return ratings_distribution;
    }

    public void setRatings_distribution(String ratings_distribution) {
        this.ratings_distribution = ratings_distribution;
    }

    /** To-one relationship, resolved on first access. */
    public Wine getLocal_wine() {
        Long __key = this.wine_id;
        // A null wine_id leaves the cached key null, so each call repeats the load and needs a
        // session.
        if (local_wine__resolvedKey == null || !local_wine__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The DAO load runs outside the lock; only the object and its key are assigned as a
            // pair under it.
            Wine local_wineNew = daoSession.getWineDao().load(__key);
            synchronized (this) {
                local_wine = local_wineNew;
                local_wine__resolvedKey = __key;
            }
        }
        return local_wine;
    }

    public void setLocal_wine(Wine local_wine) {
        synchronized (this) {
            this.local_wine = local_wine;
            wine_id = local_wine == null ? null : local_wine.getId();
            local_wine__resolvedKey = wine_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WineImage getWineImage() {
        String __key = this.image_id;
        if (wineImage__resolvedKey == null || !wineImage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WineImage wineImageNew = daoSession.getWineImageDao().load(__key);
            synchronized (this) {
                wineImage = wineImageNew;
                wineImage__resolvedKey = __key;
            }
        }
        return wineImage;
    }

    public void setWineImage(WineImage wineImage) {
        synchronized (this) {
            this.wineImage = wineImage;
            // The key comes from the image's location, not an id: setting an image stores its
            // location string both in image_id and as the cached key.
            image_id = wineImage == null ? null : wineImage.getLocation();
            wineImage__resolvedKey = image_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public DrinkingWindow getDrinkingWindow() {
        Long __key = this.drinking_window_id;
        if (drinkingWindow__resolvedKey == null || !drinkingWindow__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DrinkingWindow drinkingWindowNew = daoSession.getDrinkingWindowDao().load(__key);
            synchronized (this) {
                drinkingWindow = drinkingWindowNew;
                drinkingWindow__resolvedKey = __key;
            }
        }
        return drinkingWindow;
    }

    public void setDrinkingWindow(DrinkingWindow drinkingWindow) {
        synchronized (this) {
            this.drinkingWindow = drinkingWindow;
            drinking_window_id = drinkingWindow == null ? null : drinkingWindow.getId();
            drinkingWindow__resolvedKey = drinking_window_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public VintageStatistics getLocal_statistics() {
        // Looks up VintageStatistics by this vintage's own id, so the two rows share one key
        // value.
        Long __key = this.id;
        if (local_statistics__resolvedKey == null || !local_statistics__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VintageStatistics local_statisticsNew = daoSession.getVintageStatisticsDao().load(__key);
            synchronized (this) {
                local_statistics = local_statisticsNew;
                local_statistics__resolvedKey = __key;
            }
        }
        return local_statistics;
    }

    public void setLocal_statistics(VintageStatistics local_statistics) {
        synchronized (this) {
            this.local_statistics = local_statistics;
            // This setter rewrites the vintage's own id: passing statistics with id 42 sets id to
            // 42, and passing null sets it to null, which also changes the key
            // getPriceAvailability uses.
            id = local_statistics == null ? null : local_statistics.getId();
            local_statistics__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PriceAvailability getPriceAvailability() {
        Long __key = this.id;
        if (priceAvailability__resolvedKey == null || !priceAvailability__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PriceAvailability priceAvailabilityNew = daoSession.getPriceAvailabilityDao().load(__key);
            synchronized (this) {
                priceAvailability = priceAvailabilityNew;
                priceAvailability__resolvedKey = __key;
            }
        }
        return priceAvailability;
    }

    public void setPriceAvailability(PriceAvailability priceAvailability) {
        synchronized (this) {
            this.priceAvailability = priceAvailability;
            // Like setLocal_statistics, this overwrites id, so the local_statistics cache no
            // longer matches and reloads on its next call.
            id = priceAvailability == null ? null : priceAvailability.getId();
            priceAvailability__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Price getLocal_verified_price() {
        Long __key = this.verified_price_id;
        if (local_verified_price__resolvedKey == null || !local_verified_price__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Price local_verified_priceNew = daoSession.getPriceDao().load(__key);
            synchronized (this) {
                local_verified_price = local_verified_priceNew;
                local_verified_price__resolvedKey = __key;
            }
        }
        return local_verified_price;
    }

    public void setLocal_verified_price(Price local_verified_price) {
        synchronized (this) {
            this.local_verified_price = local_verified_price;
            // Example: a price with id 3 sets verified_price_id and the cached key to 3, so the
            // next getter returns that price with no DAO call.
            verified_price_id = local_verified_price == null ? null : local_verified_price.getId();
            local_verified_price__resolvedKey = verified_price_id;
        }
    }

    /** Convenient call for the DAO's update. Entity must be attached to an entity context. */
    public void update() {
        // myDao is only set by __setDaoSession, so update() fails on a vintage that was never
        // attached or was detached with null.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
