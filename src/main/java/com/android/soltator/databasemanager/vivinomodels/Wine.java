/*
 * Maps one WINE row for greenDAO and resolves its relations lazily through the attached
 * DaoSession: five to-one relations and two to-many lists. Light winery, region and winery follow
 * their own foreign-key columns, the image follows the String image_id matched to a WineImage
 * location, and statistics reuse the wine's own id. To-one getters reload whenever the current
 * column no longer matches the key they cached, while the food and grape lists load once by id and
 * stay cached. __setDaoSession must be called before any of these loads, or they throw
 * DaoException.
 */
package com.android.soltator.databasemanager.vivinomodels;

import com.android.soltator.databasemanager.othermodels.WineType;
import java.util.List;
import org.greenrobot.greendao.DaoException;

/** Entity of table WINE. */
public class Wine implements java.io.Serializable {

    /**
     * Primary key; getLocal_statistics, getFoodList and getGrapeList all query by it.
     */
    public Long id;
    public String name;
    public String description;
    /**
     * Unlike the other *_id fields this holds a WineType value, not a numeric key, and no getter
     * resolves it.
     */
    public WineType type_id;
    /**
     * style_id and price_average_id are plain columns here; no lazy getter in this class reads
     * them.
     */
    public Long style_id;
    public String image_id;
    public Long region_id;
    public Long winery_id;
    public Long price_average_id;
    public Boolean non_vintage;
    public Long light_winery_id;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineDao myDao;

    public LightWinery lightWinery;
    public transient Long lightWinery__resolvedKey;

    /**
     * Cached Region for region_id; reassigning region_id directly makes the next getLocal_region
     * call reload.
     */
    public Region local_region;
    public transient Long local_region__resolvedKey;

    public Winery local_winery;
    public transient Long local_winery__resolvedKey;

    public WineStatistics local_statistics;
    public transient Long local_statistics__resolvedKey;

    public WineImage wineImage;
    public transient String wineImage__resolvedKey;

    /**
     * Null means not loaded yet; once a list is stored it is returned as is, with no key check, so
     * it is not refreshed when id changes.
     */
    public List<Food> foodList;

    public List<Grape> grapeList;

    public Wine() {
    }

    /**
     * Passing null detaches: stale to-one loads and first-time list loads then throw DaoException,
     * while cached values still return.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineDao() : null;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public WineType getType_id() {
        return type_id;
    }

    public void setType_id(WineType type_id) {
        this.type_id = type_id;
    }

    public Long getStyle_id() {
        return style_id;
    }

    public void setStyle_id(Long style_id) {
        this.style_id = style_id;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public Long getRegion_id() {
        return region_id;
    }

    public void setRegion_id(Long region_id) {
        this.region_id = region_id;
    }

    public Long getWinery_id() {
        return winery_id;
    }

    public void setWinery_id(Long winery_id) {
        this.winery_id = winery_id;
    }

    public Long getPrice_average_id() {
        return price_average_id;
    }

    public void setPrice_average_id(Long price_average_id) {
        this.price_average_id = price_average_id;
    }

    public Boolean getNon_vintage() {
        return non_vintage;
    }

    public void setNon_vintage(Boolean non_vintage) {
        this.non_vintage = non_vintage;
    }

    public Long getLight_winery_id() {
        return light_winery_id;
    }

    public void setLight_winery_id(Long light_winery_id) {
        this.light_winery_id = light_winery_id;
    }

    /** To-one relationship, resolved on first access. */
    public LightWinery getLightWinery() {
        Long __key = this.light_winery_id;
        // With light_winery_id null the cached key stays null, so every call re-enters this branch
        // and requires a session.
        if (lightWinery__resolvedKey == null || !lightWinery__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loaded outside the lock, so concurrent callers may both load; the lock only keeps
            // each object assigned with its key.
            LightWinery lightWineryNew = daoSession.getLightWineryDao().load(__key);
            synchronized (this) {
                lightWinery = lightWineryNew;
                lightWinery__resolvedKey = __key;
            }
        }
        return lightWinery;
    }

    public void setLightWinery(LightWinery lightWinery) {
        synchronized (this) {
            this.lightWinery = lightWinery;
            // Example: a light winery with id 12 sets light_winery_id and the cached key to 12, so
            // getLightWinery returns it without a DAO call.
            light_winery_id = lightWinery == null ? null : lightWinery.getId();
            lightWinery__resolvedKey = light_winery_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Region getLocal_region() {
        Long __key = this.region_id;
        if (local_region__resolvedKey == null || !local_region__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Region local_regionNew = daoSession.getRegionDao().load(__key);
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
            region_id = local_region == null ? null : local_region.getId();
            local_region__resolvedKey = region_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Winery getLocal_winery() {
        Long __key = this.winery_id;
        if (local_winery__resolvedKey == null || !local_winery__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Winery local_wineryNew = daoSession.getWineryDao().load(__key);
            synchronized (this) {
                local_winery = local_wineryNew;
                local_winery__resolvedKey = __key;
            }
        }
        return local_winery;
    }

    public void setLocal_winery(Winery local_winery) {
        synchronized (this) {
            this.local_winery = local_winery;
            winery_id = local_winery == null ? null : local_winery.getId();
            local_winery__resolvedKey = winery_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WineStatistics getLocal_statistics() {
        // Statistics are keyed by this wine's own id rather than a separate column.
        Long __key = this.id;
        if (local_statistics__resolvedKey == null || !local_statistics__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WineStatistics local_statisticsNew = daoSession.getWineStatisticsDao().load(__key);
            synchronized (this) {
                local_statistics = local_statisticsNew;
                local_statistics__resolvedKey = __key;
            }
        }
        return local_statistics;
    }

    public void setLocal_statistics(WineStatistics local_statistics) {
        synchronized (this) {
            this.local_statistics = local_statistics;
            // This overwrites the wine's own id: statistics with id 5 make id 5, and null makes it
            // null, which also changes what the list getters would query if still unloaded.
            id = local_statistics == null ? null : local_statistics.getId();
            local_statistics__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public WineImage getWineImage() {
        String __key = this.image_id;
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
            // The image key is its location string, so image_id holds that location after this
            // call.
            image_id = wineImage == null ? null : wineImage.getLocation();
            wineImage__resolvedKey = image_id;
        }
    }

    /** To-many relationship, resolved on first access and then cached. */
    public List<Food> getFoodList() {
        if (foodList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queries foods linked to this wine's id through a query that lives in FoodDao.
            List<Food> foodListNew = daoSession.getFoodDao()._queryWine_FoodList(id);
            synchronized (this) {
                // Checked again under the lock so that if two threads loaded at once, the list
                // stored first wins and later callers all see the same list.
                if (foodList == null) {
                    foodList = foodListNew;
                }
            }
        }
        return foodList;
    }

    /** To-many relationship, resolved on first access and then cached. */
    public List<Grape> getGrapeList() {
        if (grapeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same pattern as getFoodList, querying GrapeDao by id; an empty list is non-null, so
            // it is cached too and never re-queried.
            List<Grape> grapeListNew = daoSession.getGrapeDao()._queryWine_GrapeList(id);
            synchronized (this) {
                if (grapeList == null) {
                    grapeList = grapeListNew;
                }
            }
        }
        return grapeList;
    }

}
