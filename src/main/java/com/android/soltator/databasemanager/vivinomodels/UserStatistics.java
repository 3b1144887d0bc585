/*
 * Holds one USER_STATISTICS row of per-user counters plus a lazily resolved link to a
 * UserPriceRange. User loads this row with the user's own id, so the statistics and the user share
 * a key. getUserPriceRange compares user_price_range_id with the key it last resolved. It loads
 * through the attached session's UserPriceRange DAO only when the two differ or nothing is
 * resolved yet, then caches the result. setUserPriceRange stores a range and writes its id back
 * into user_price_range_id.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table USER_STATISTICS. */
public class UserStatistics implements java.io.Serializable {

    public Long id;
    /**
     * All counters are nullable Integers, so null is distinct from zero; callers that unbox must
     * check first.
     */
    public Integer followers_count;
    public Integer followings_count;
    public Integer ratings_count;
    public Integer reviews_count;
    public Integer wishlist_count;
    public Integer user_vintages_count;
    /**
     * Foreign key read by getUserPriceRange. Changing it through the plain setter leaves the
     * cached range in place until that getter sees the new value and reloads.
     */
    public Long user_price_range_id;
    public Integer activity_stories_count;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UserStatisticsDao myDao;

    public UserPriceRange userPriceRange;
    /**
     * Transient, so it is null after deserialization. getUserPriceRange then needs an attached
     * session, even if userPriceRange itself was serialized.
     */
    public transient Long userPriceRange__resolvedKey;

    public UserStatistics() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserStatisticsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(Integer followers_count) {
        this.followers_count = followers_count;
    }

    public Integer getFollowings_count() {
        return followings_count;
    }

    public void setFollowings_count(Integer followings_count) {
        this.followings_count = followings_count;
    }

    public Integer getRatings_count() {
        return ratings_count;
    }

    public void setRatings_count(Integer ratings_count) {
        this.ratings_count = ratings_count;
    }

    public Integer getReviews_count() {
        return reviews_count;
    }

    public void setReviews_count(Integer reviews_count) {
        this.reviews_count = reviews_count;
    }

    public Integer getWishlist_count() {
        return wishlist_count;
    }

    public void setWishlist_count(Integer wishlist_count) {
        this.wishlist_count = wishlist_count;
    }

    public Integer getUser_vintages_count() {
        return user_vintages_count;
    }

    public void setUser_vintages_count(Integer user_vintages_count) {
        this.user_vintages_count = user_vintages_count;
    }

    public Long getUser_price_range_id() {
        return user_price_range_id;
    }

    public void setUser_price_range_id(Long user_price_range_id) {
        this.user_price_range_id = user_price_range_id;
    }

    public Integer getActivity_stories_count() {
        return activity_stories_count;
    }

    public void setActivity_stories_count(Integer activity_stories_count) {
        this.activity_stories_count = activity_stories_count;
    }

    /** To-one relationship, resolved on first access. */
    public UserPriceRange getUserPriceRange() {
        Long __key = this.user_price_range_id;
        if (userPriceRange__resolvedKey == null || !userPriceRange__resolvedKey.equals(__key)) {
            // Thrown only when a load is needed. A cached range whose key still matches is
            // returned even from a detached entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserPriceRange userPriceRangeNew = daoSession.getUserPriceRangeDao().load(__key);
            synchronized (this) {
                userPriceRange = userPriceRangeNew;
                userPriceRange__resolvedKey = __key;
            }
        }
        return userPriceRange;
    }

    public void setUserPriceRange(UserPriceRange userPriceRange) {
        synchronized (this) {
            this.userPriceRange = userPriceRange;
            // For example, passing a range with id 7 sets both user_price_range_id and the
            // resolved key to 7, so the next getter call returns this object without a query.
            user_price_range_id = userPriceRange == null ? null : userPriceRange.getId();
            userPriceRange__resolvedKey = user_price_range_id;
        }
    }

}
