/*
 * Stores one wine-label scan: its two ids, processing and match state, creation time, and links to
 * a vintage, user vintage, location and image. Two to-one relations, Vintage through vintage_id
 * and WineImage through image_id, load lazily from the bound DaoSession and are cached with the
 * key they were loaded for. The entity needs a session from __setDaoSession first; without one,
 * relation reloads, update and refresh throw DaoException.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.MatchStatus;
import com.android.soltator.databasemanager.othermodels.UploadStatus;
import org.greenrobot.greendao.DaoException;

/** Entity of table LABEL_SCAN. */
public class LabelScan implements java.io.Serializable {

    /**
     * local_id and id are independent boxed values, and neither setter changes the other.
     */
    public Long local_id;
    public Long id;
    public String processing_id;
    public MatchStatus match_status;
    public UploadStatus upload_status;
    public String match_message;
    /**
     * The getter hands out this same mutable Date, so changing it changes the entity.
     */
    public java.util.Date created_at;
    public Long vintage_id;
    public Long user_vintage_id;
    public Long location_id;
    public String image_id;
    /** The label photo on the device (image_id becomes the backend's image once matched). */
    public String image_path;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient LabelScanDao myDao;

    public Vintage vintage;
    /**
     * This is the key the cached vintage was loaded for; getVintage reloads whenever it differs
     * from vintage_id.
     */
    public transient Long vintage__resolvedKey;

    public WineImage wineImage;
    /**
     * It is a String to match image_id, the text key WineImage is loaded by.
     */
    public transient String wineImage__resolvedKey;

    public LabelScan() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLabelScanDao() : null;
    }

    public Long getLocal_id() {
        return local_id;
    }

    public void setLocal_id(Long local_id) {
        this.local_id = local_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProcessing_id() {
        return processing_id;
    }

    public void setProcessing_id(String processing_id) {
        this.processing_id = processing_id;
    }

    public MatchStatus getMatch_status() {
        return match_status;
    }

    public void setMatch_status(MatchStatus match_status) {
        this.match_status = match_status;
    }

    public UploadStatus getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(UploadStatus upload_status) {
        this.upload_status = upload_status;
    }

    public String getMatch_message() {
        return match_message;
    }

    public void setMatch_message(String match_message) {
        this.match_message = match_message;
    }

    public java.util.Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(java.util.Date created_at) {
        this.created_at = created_at;
    }

    public Long getVintage_id() {
        return vintage_id;
    }

    public void setVintage_id(Long vintage_id) {
        this.vintage_id = vintage_id;
    }

    public Long getUser_vintage_id() {
        return user_vintage_id;
    }

    public void setUser_vintage_id(Long user_vintage_id) {
        this.user_vintage_id = user_vintage_id;
    }

    public Long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Long location_id) {
        this.location_id = location_id;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    /** To-one relationship, resolved on first access. */
    public Vintage getVintage() {
        Long __key = this.vintage_id;
        // A reload happens if nothing has been resolved yet or vintage_id has changed through
        // setVintage_id. A null vintage_id keeps the resolved key null, so each call queries
        // again.
        if (vintage__resolvedKey == null || !vintage__resolvedKey.equals(__key)) {
            // The detached check runs only on a reload, so a cached Vintage is still returned
            // without a session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Vintage vintageNew = daoSession.getVintageDao().load(__key);
            // The load runs outside the lock; only the paired write of object and key is
            // synchronized.
            synchronized (this) {
                vintage = vintageNew;
                vintage__resolvedKey = __key;
            }
        }
        return vintage;
    }

    public void setVintage(Vintage vintage) {
        synchronized (this) {
            this.vintage = vintage;
            // Keeps the key and the cache in step: null clears vintage_id, and a Vintage whose id
            // is null leaves the resolved key null, so the next get reloads.
            vintage_id = vintage == null ? null : vintage.getId();
            vintage__resolvedKey = vintage_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WineImage getWineImage() {
        String __key = this.image_id;
        // Follows the same rule as getVintage, using String.equals on image_id.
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
            // image_id is set to the image's location, so WineImage is keyed by that location
            // text.
            image_id = wineImage == null ? null : wineImage.getLocation();
            wineImage__resolvedKey = image_id;
        }
    }

    /** Convenient call for the DAO's update. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes this row's current field values through the DAO.
        myDao.update(this);
    }

    /** Convenient call for the DAO's refresh. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites the fields with the stored row, discarding unsaved changes.
        myDao.refresh(this);
    }

}
