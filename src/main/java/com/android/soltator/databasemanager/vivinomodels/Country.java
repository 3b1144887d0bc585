/*
 * Maps a country row made of a text code and a name, as a greenDAO entity bound to a session
 * through __setDaoSession.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table COUNTRY. */
public class Country implements java.io.Serializable {

    /**
     * Unlike most entities here, there is no numeric id; the code field is text.
     */
    public String code;
    public String name;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient CountryDao myDao;

    public Country() {
    }

    /**
     * Passing null clears both the session and the DAO.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCountryDao() : null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
