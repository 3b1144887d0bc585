/*
 * Maps one row of USER_WINE_STYLE for greenDAO: eight nullable columns, three of which lazy
 * getters turn into WineStyle and Ranking objects. Each relation pairs a cached object with the
 * key it was loaded for. A getter reloads only when the current key differs from that cached key,
 * and a setter writes the object, its key column and the cached key together. Loading and delete()
 * both need __setDaoSession to have been called with a live session first, otherwise they throw
 * DaoException.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table USER_WINE_STYLE. */
public class UserWineStyle implements java.io.Serializable {

    /**
     * Row key of this table; getWineStyle looks up by style_id, not by this value.
     */
    public Long local_id;
    public Long style_id;
    public Long level_id;
    public Long user_id;
    public Integer ratings_count;
    public Float ratings_average;
    /**
     * ranking_country_id and ranking_friends_id both key into the Ranking table through the same
     * DAO but keep separate caches, so changing one never refreshes the other.
     */
    public Long ranking_country_id;
    public Long ranking_friends_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UserWineStyleDao myDao;

    public WineStyle wineStyle;
    /**
     * Transient, so after Java deserialization it is null while wineStyle itself is restored; the
     * next getWineStyle call then reloads and needs a session reattached.
     */
    public transient Long wineStyle__resolvedKey;

    public Ranking countryRanking;
    public transient Long countryRanking__resolvedKey;

    public Ranking friendsRanking;
    public transient Long friendsRanking__resolvedKey;

    public UserWineStyle() {
    }

    /**
     * Passing null clears both fields. After that, delete() and any getter whose key has changed
     * throw DaoException, while getters whose cached key still matches keep working.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserWineStyleDao() : null;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    public Long getStyle_id() {
        return style_id;
    }

    public void setStyle_id(Long style_id) {
        this.style_id = style_id;
    }

    public Long getLevel_id() {
        return level_id;
    }

    public void setLevel_id(Long level_id) {
        this.level_id = level_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Integer getRatings_count() {
        return ratings_count;
    }

    public void setRatings_count(Integer ratings_count) {
        this.ratings_count = ratings_count;
    }

    public Float getRatings_average() {
        return ratings_average;
    }

    public void setRatings_average(Float ratings_average) {
        this.ratings_average = ratings_average;
    }

    public Long getRanking_country_id() {
        return ranking_country_id;
    }

    public void setRanking_country_id(Long ranking_country_id) {
        this.ranking_country_id = ranking_country_id;
    }

    public Long getRanking_friends_id() {
        return ranking_friends_id;
    }

    public void setRanking_friends_id(Long ranking_friends_id) {
        this.ranking_friends_id = ranking_friends_id;
    }

    /** To-one relationship, resolved on first access. */
    public WineStyle getWineStyle() {
        Long __key = this.style_id;
        // A null resolved key always counts as stale: if style_id is null, the cached key stays
        // null after loading, so each later call takes this branch again.
        if (wineStyle__resolvedKey == null || !wineStyle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WineStyle wineStyleNew = daoSession.getWineStyleDao().load(__key);
            // The load runs outside the lock; the lock only keeps the object and the key it
            // belongs to written as a pair.
            synchronized (this) {
                wineStyle = wineStyleNew;
                wineStyle__resolvedKey = __key;
            }
        }
        return wineStyle;
    }

    public void setWineStyle(WineStyle wineStyle) {
        synchronized (this) {
            this.wineStyle = wineStyle;
            // Example: passing a style with id 7 sets style_id and the cached key to 7, so
            // getWineStyle returns this object without touching the DAO, even when detached.
            style_id = wineStyle == null ? null : wineStyle.getId();
            wineStyle__resolvedKey = style_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Ranking getCountryRanking() {
        Long __key = this.ranking_country_id;
        if (countryRanking__resolvedKey == null || !countryRanking__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Ranking countryRankingNew = daoSession.getRankingDao().load(__key);
            synchronized (this) {
                countryRanking = countryRankingNew;
                countryRanking__resolvedKey = __key;
            }
        }
        return countryRanking;
    }

    public void setCountryRanking(Ranking countryRanking) {
        synchronized (this) {
            this.countryRanking = countryRanking;
            ranking_country_id = countryRanking == null ? null : countryRanking.getId();
            countryRanking__resolvedKey = ranking_country_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Ranking getFriendsRanking() {
        Long __key = this.ranking_friends_id;
        if (friendsRanking__resolvedKey == null || !friendsRanking__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Ranking friendsRankingNew = daoSession.getRankingDao().load(__key);
            synchronized (this) {
                friendsRanking = friendsRankingNew;
                friendsRanking__resolvedKey = __key;
            }
        }
        return friendsRanking;
    }

    public void setFriendsRanking(Ranking friendsRanking) {
        synchronized (this) {
            this.friendsRanking = friendsRanking;
            ranking_friends_id = friendsRanking == null ? null : friendsRanking.getId();
            friendsRanking__resolvedKey = ranking_friends_id;
        }
    }

    /** Convenient call for the DAO's delete. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is only set by __setDaoSession, so an entity built with either constructor must be
        // attached before delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Fills the columns only; all relation caches start empty, so the first getter call on each
     * relation loads it through the session.
     */
    public UserWineStyle(Long local_id, Long style_id, Long level_id, Long user_id, Integer ratings_count, Float ratings_average, Long ranking_country_id, Long ranking_friends_id) {
        this.local_id = local_id;
        this.style_id = style_id;
        this.level_id = level_id;
        this.user_id = user_id;
        this.ratings_count = ratings_count;
        this.ratings_average = ratings_average;
        this.ranking_country_id = ranking_country_id;
        this.ranking_friends_id = ranking_friends_id;
    }
}
