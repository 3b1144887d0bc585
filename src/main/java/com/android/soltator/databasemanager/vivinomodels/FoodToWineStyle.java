/*
 * Maps a food-to-wine-style row holding only its id, as a greenDAO entity with a transient session
 * and DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table FOOD_TO_WINE_STYLE. */
public class FoodToWineStyle implements java.io.Serializable {

    public Long id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient FoodToWineStyleDao myDao;

    public FoodToWineStyle() {
    }

    /**
     * Caches the session's FoodToWineStyleDao; passing null detaches the entity.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFoodToWineStyleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
