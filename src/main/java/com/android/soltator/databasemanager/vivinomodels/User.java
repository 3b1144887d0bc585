/*
 * Holds one USER row: profile fields, two embedded values (Address and UserVisibility) and five
 * lazily resolved to-one links. Each link pairs a cached object with a transient resolved key. Its
 * getter compares the current foreign key with that key, loads through the attached DaoSession on
 * a mismatch and throws DaoException when detached. Its setter stores an object and writes the
 * object's key back into the foreign key. The two images are keyed by location strings, the
 * premium subscription by premium_subscription_id, and both the statistics and relationship links
 * by the user's own id.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.Address;
import com.android.soltator.databasemanager.othermodels.UserVisibility;
import org.greenrobot.greendao.DaoException;

/** Entity of table USER. */
public class User implements java.io.Serializable {

    public Long id;
    public String seo_name;
    public String alias;
    public Boolean is_featured;
    public String image_id;
    public String bio;
    public String website;
    public Address address;
    public Integer purchase_order_count;
    public UserVisibility visibility;
    public Integer ranking;
    public String background_image_id;
    public Long last_activity_id;
    public Long premium_subscription_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UserDao myDao;

    /**
     * Cached image for image_id; it is valid only while wineImage__resolvedKey equals image_id.
     */
    public WineImage wineImage;
    public transient String wineImage__resolvedKey;

    /**
     * Also a WineImage, but keyed by background_image_id and cached separately from the profile
     * image.
     */
    public WineImage backgroundImage;
    public transient String backgroundImage__resolvedKey;

    /**
     * Both userStatistics and userRelationship are keyed by id, so a setId call with a new value
     * invalidates both caches at once.
     */
    public UserStatistics userStatistics;
    public transient Long userStatistics__resolvedKey;

    public UserRelationship userRelationship;
    public transient Long userRelationship__resolvedKey;

    public PremiumSubscription premiumSubscription;
    public transient Long premiumSubscription__resolvedKey;

    public User() {
    }

    /**
     * Must run before any relation getter has to load. With a null session, the getters throw
     * DaoException on their next load.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSeo_name() {
        return seo_name;
    }

    public void setSeo_name(String seo_name) {
        this.seo_name = seo_name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Boolean getIs_featured() {
        return is_featured;
    }

    public void setIs_featured(Boolean is_featured) {
        this.is_featured = is_featured;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Integer getPurchase_order_count() {
        return purchase_order_count;
    }

    public void setPurchase_order_count(Integer purchase_order_count) {
        this.purchase_order_count = purchase_order_count;
    }

    public UserVisibility getVisibility() {
        return visibility;
    }

    public void setVisibility(UserVisibility visibility) {
        this.visibility = visibility;
    }

    public Integer getRanking() {
        return ranking;
    }

    public void setRanking(Integer ranking) {
        this.ranking = ranking;
    }

    public String getBackground_image_id() {
        return background_image_id;
    }

    public void setBackground_image_id(String background_image_id) {
        this.background_image_id = background_image_id;
    }

    public Long getLast_activity_id() {
        return last_activity_id;
    }

    public void setLast_activity_id(Long last_activity_id) {
        this.last_activity_id = last_activity_id;
    }

    public Long getPremium_subscription_id() {
        return premium_subscription_id;
    }

    public void setPremium_subscription_id(Long premium_subscription_id) {
        this.premium_subscription_id = premium_subscription_id;
    }

    /** To-one relationship, resolved on first access. */
    public WineImage getWineImage() {
        String __key = this.image_id;
        // A null resolved key always forces a load. With image_id null, the resolved key stays
        // null, so the DAO is queried on every call instead of being cached.
        if (wineImage__resolvedKey == null || !wineImage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock. The lock only makes the two assignments a unit
            // relative to the other synchronized blocks on this entity.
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
            // WineImage is keyed by its location, so that value becomes image_id. Setting the
            // resolved key to the same value lets the next getWineImage return this object without
            // a load. Passing null clears image_id as well.
            image_id = wineImage == null ? null : wineImage.getLocation();
            wineImage__resolvedKey = image_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WineImage getBackgroundImage() {
        String __key = this.background_image_id;
        // Same check as the profile image, but against background_image_id; changing image_id has
        // no effect on this cache.
        if (backgroundImage__resolvedKey == null || !backgroundImage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WineImage backgroundImageNew = daoSession.getWineImageDao().load(__key);
            synchronized (this) {
                backgroundImage = backgroundImageNew;
                backgroundImage__resolvedKey = __key;
            }
        }
        return backgroundImage;
    }

    public void setBackgroundImage(WineImage backgroundImage) {
        synchronized (this) {
            this.backgroundImage = backgroundImage;
            background_image_id = backgroundImage == null ? null : backgroundImage.getLocation();
            backgroundImage__resolvedKey = background_image_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserStatistics getUserStatistics() {
        // The statistics row is looked up with this user's own primary key, so the user and its
        // statistics share an id.
        Long __key = this.id;
        if (userStatistics__resolvedKey == null || !userStatistics__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserStatistics userStatisticsNew = daoSession.getUserStatisticsDao().load(__key);
            synchronized (this) {
                userStatistics = userStatisticsNew;
                userStatistics__resolvedKey = __key;
            }
        }
        return userStatistics;
    }

    public void setUserStatistics(UserStatistics userStatistics) {
        synchronized (this) {
            this.userStatistics = userStatistics;
            // Assigning statistics overwrites the user's id with the statistics id, and null sets
            // id to null. If the ids differ, the relationship cache keyed on the old id reloads on
            // its next access.
            id = userStatistics == null ? null : userStatistics.getId();
            userStatistics__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public UserRelationship getUserRelationship() {
        // Shares id as its key with getUserStatistics. For example, with id 5 both methods load
        // row 5, each from its own DAO.
        Long __key = this.id;
        if (userRelationship__resolvedKey == null || !userRelationship__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserRelationship userRelationshipNew = daoSession.getUserRelationshipDao().load(__key);
            synchronized (this) {
                userRelationship = userRelationshipNew;
                userRelationship__resolvedKey = __key;
            }
        }
        return userRelationship;
    }

    public void setUserRelationship(UserRelationship userRelationship) {
        synchronized (this) {
            this.userRelationship = userRelationship;
            // Like setUserStatistics, this rewrites id, so the user's key follows the relationship
            // object passed in.
            id = userRelationship == null ? null : userRelationship.getId();
            userRelationship__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PremiumSubscription getPremiumSubscription() {
        // Keyed by premium_subscription_id; calling setPremium_subscription_id with a new value
        // makes the next call reload.
        Long __key = this.premium_subscription_id;
        if (premiumSubscription__resolvedKey == null || !premiumSubscription__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PremiumSubscription premiumSubscriptionNew = daoSession.getPremiumSubscriptionDao().load(__key);
            synchronized (this) {
                premiumSubscription = premiumSubscriptionNew;
                premiumSubscription__resolvedKey = __key;
            }
        }
        return premiumSubscription;
    }

    public void setPremiumSubscription(PremiumSubscription premiumSubscription) {
        synchronized (this) {
            this.premiumSubscription = premiumSubscription;
            // The subscription's id becomes both the foreign key and the resolved key, so the two
            // stay equal until either one is changed.
            premium_subscription_id = premiumSubscription == null ? null : premiumSubscription.getId();
            premiumSubscription__resolvedKey = premium_subscription_id;
        }
    }

}
