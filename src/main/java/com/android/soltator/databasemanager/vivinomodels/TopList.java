/*
 * Holds one TOP_LIST row with a lazily resolved link to a WineImage, found through image_id.
 * getWineImage loads the image from the attached session's WineImage DAO and caches it together
 * with the key it was loaded for. setWineImage stores an image and copies its location into
 * image_id. Both paths leave image_id equal to the cached key, so later reads skip the database
 * until image_id changes.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table TOP_LIST. */
public class TopList implements java.io.Serializable {

    public Long id;
    public String name;
    public String short_description;
    public Integer level;
    public String image_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient TopListDao myDao;

    public WineImage wineImage;
    /**
     * Key that the cached wineImage belongs to. It is transient, so after deserialization it is
     * null and the next getWineImage must reload, which needs an attached session.
     */
    public transient String wineImage__resolvedKey;

    public TopList() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTopListDao() : null;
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

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    /** To-one relationship, resolved on first access. */
    public WineImage getWineImage() {
        String __key = this.image_id;
        // Reloads when nothing is resolved yet or image_id has changed since. For example, after
        // setImage_id moves from "a" to "b" the keys differ and the image for "b" is fetched.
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
            // The location becomes the foreign key, so the next getter call returns this image
            // without a query.
            image_id = wineImage == null ? null : wineImage.getLocation();
            wineImage__resolvedKey = image_id;
        }
    }

}
