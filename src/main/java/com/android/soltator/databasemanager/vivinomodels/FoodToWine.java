/*
 * Links a food to a wine by their ids, one pair per row, as a greenDAO entity bound through
 * __setDaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table FOOD_TO_WINE. */
public class FoodToWine implements java.io.Serializable {

    public Long id;
    /**
     * Boxed ids, so either side of the link may be null; nothing here loads the Food or wine
     * objects.
     */
    public Long food_id;
    public Long wine_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient FoodToWineDao myDao;

    public FoodToWine() {
    }

    /**
     * myDao is derived from the session; passing null clears both.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFoodToWineDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFood_id() {
        return food_id;
    }

    public void setFood_id(Long food_id) {
        this.food_id = food_id;
    }

    public Long getWine_id() {
        return wine_id;
    }

    public void setWine_id(Long wine_id) {
        this.wine_id = wine_id;
    }

}
