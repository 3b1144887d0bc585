/*
 * Holds a winery as an entity whose region is a to-one relation: region_id is the stored key and
 * local_region caches the Region loaded for it. getLocal_region loads through the attached session
 * only when region_id differs from the key last resolved, and setLocal_region sets the object and
 * the key together. __setDaoSession must run before a lazy load. Because the session and resolved
 * key are transient, a deserialized winery reloads on first access, or throws if it has no
 * session.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINERY. */
public class Winery implements java.io.Serializable {

    public Long id;
    public String name;
    public String backgroundVideo;
    public Integer status;
    public Long region_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineryDao myDao;

    public Region local_region;
    /**
     * The key local_region was last loaded or set for; null means nothing has been resolved yet.
     */
    public transient Long local_region__resolvedKey;

    public Winery() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineryDao() : null;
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

    public String getBackgroundVideo() {
        return backgroundVideo;
    }

    public void setBackgroundVideo(String backgroundVideo) {
        this.backgroundVideo = backgroundVideo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getRegion_id() {
        return region_id;
    }

    /**
     * Changing only the key leaves local_region stale until getLocal_region sees the mismatch and
     * reloads it.
     */
    public void setRegion_id(Long region_id) {
        this.region_id = region_id;
    }

    /** To-one relationship, resolved on first access. */
    public Region getLocal_region() {
        Long __key = this.region_id;
        // When region_id is null, the resolved key also ends up null, so every call repeats the
        // lookup instead of using the cache.
        if (local_region__resolvedKey == null || !local_region__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Region local_regionNew = daoSession.getRegionDao().load(__key);
            // The load runs outside the lock, and only the object and its key are swapped under
            // it, so no thread sees one without the other.
            synchronized (this) {
                local_region = local_regionNew;
                local_region__resolvedKey = __key;
            }
        }
        return local_region;
    }

    public void setLocal_region(Region local_region) {
        synchronized (this) {
            this.local_region = local_region;
            // Setting null clears region_id too, so the stored key always follows the object.
            region_id = local_region == null ? null : local_region.getId();
            local_region__resolvedKey = region_id;
        }
    }

}
