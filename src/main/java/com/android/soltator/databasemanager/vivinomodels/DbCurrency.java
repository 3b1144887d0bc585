/*
 * Maps a currency row holding only a text code, as a greenDAO entity with a transient session and
 * DAO.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table DB_CURRENCY. */
public class DbCurrency implements java.io.Serializable {

    public String code;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient DbCurrencyDao myDao;

    public DbCurrency() {
    }

    /**
     * Caches the session's DbCurrencyDao; passing null detaches the entity.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDbCurrencyDao() : null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
