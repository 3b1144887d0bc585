/*
 * Writes backend models into the local database through the DAOs from DatabaseHelper, using
 * insert-or-replace so a saved row overwrites any row with the same key. Saving a wine first
 * stores each nested object it carries, copies that object's id into the wine's key field, and
 * writes the wine row last so those keys are in it. A region, whether saved alone or through a
 * wine, stores its country and background image the same way, and a top list stores its image
 * through the same image method. Nothing is kept between calls; the DAOs are the only shared
 * state.
 */
package app.persistence;

import com.android.soltator.databasemanager.vivinomodels.Country;
import com.android.soltator.databasemanager.vivinomodels.Food;
import com.android.soltator.databasemanager.vivinomodels.FoodToWine;
import com.android.soltator.databasemanager.vivinomodels.FoodToWineDao;
import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.GrapeToWine;
import com.android.soltator.databasemanager.vivinomodels.GrapeToWineDao;
import com.android.soltator.databasemanager.vivinomodels.Price;
import com.android.vivino.restmanager.vivinomodels.ImageVariations;
import com.android.vivino.restmanager.vivinomodels.RegionBackend;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.restmanager.vivinomodels.WineBackend;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;

import app.db.DatabaseHelper;
import app.location.CountryNames;

/**
 * Stores a backend model as its entity row, first storing the objects it carries and pointing
 * its keys at them. Runs inside the caller's transaction, if any.
 */
public class BackendSaver {

    /**
     * The wine with its winery (or light winery), region, statistics (keyed by the wine) and style;
     * grapes and foods sent replace the wine's stored ones.
     */
    public static void save(WineBackend wine) {
        // Every nested object is saved before the wine row so its id can be copied onto the wine;
        // a null object leaves the wine's key as it was.
        if (wine.winery != null) {
            DatabaseHelper.getWineryDao().insertOrReplace(wine.winery);
            wine.setWinery_id(wine.winery.getId());
        }
        if (wine.light_winery != null) {
            DatabaseHelper.getLightWineryDao().insertOrReplace(wine.light_winery);
            wine.setLight_winery_id(wine.light_winery.getId());
        }
        if (wine.region != null) {
            save(wine.region);
            wine.setRegion_id(wine.region.getId());
        }
        // Statistics reuse the wine's id as their key, so the wine's id must already be set, and
        // each save replaces that wine's single statistics row.
        if (wine.statistics != null) {
            wine.statistics.setId(wine.getId());
            DatabaseHelper.getWineStatisticsDao().insertOrReplace(wine.statistics);
        }
        if (wine.style != null) {
            DatabaseHelper.getWineStyleDao().insertOrReplace(wine.style);
            wine.setStyle_id(wine.style.getId());
        }
        // A null list leaves the stored links alone, while an empty list removes them all;
        // duplicates in the list give one link row each.
        if (wine.grapes != null) {
            DatabaseHelper.getGrapeToWineDao().queryBuilder().where(GrapeToWineDao.Properties.Wine_id.eq(wine.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            for (Grape grape : wine.grapes) {
                DatabaseHelper.getGrapeDao().insertOrReplace(grape);
                GrapeToWine link = new GrapeToWine();
                link.setGrape_id(grape.getId());
                link.setWine_id(wine.getId());
                DatabaseHelper.getGrapeToWineDao().insert(link);
            }
        }
        if (wine.foods != null) {
            DatabaseHelper.getFoodToWineDao().queryBuilder().where(FoodToWineDao.Properties.Wine_id.eq(wine.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            for (Food food : wine.foods) {
                DatabaseHelper.getFoodDao().insertOrReplace(food);
                FoodToWine link = new FoodToWine();
                link.setFood_id(food.getId());
                link.setWine_id(wine.getId());
                DatabaseHelper.getFoodToWineDao().insert(link);
            }
        }
        DatabaseHelper.getWineDao().insertOrReplace(wine);
    }

    /** The region with its background image; its country is stored (named) when new. */
    public static void save(RegionBackend region) {
        // A new country is named from its code through CountryNames; a country already stored
        // under that code keeps its name.
        if (region.getCountry() != null && DatabaseHelper.getCountryDao().load(region.getCountry()) == null) {
            Country country = new Country();
            country.setCode(region.getCountry());
            country.setName(CountryNames.getName(region.getCountry()));
            DatabaseHelper.getCountryDao().insert(country);
        }
        // An image without size variations is not stored, and the region's image key stays
        // unchanged.
        if (region.background_image != null && region.background_image.variations != null) {
            save(region.background_image);
            region.setImage_id(region.background_image.getLocation());
        }
        DatabaseHelper.getRegionDao().insertOrReplace(region);
    }

    /** The image keyed by its location, with its sizes copied into the size columns. */
    public static void save(WineImageBackend image) {
        // Without variations the size fields keep their current values, and the image row is still
        // written.
        ImageVariations v = image.variations;
        if (v != null) {
            image.setVariation_large(v.large);
            image.setVariation_medium(v.medium);
            image.setVariation_medium_square(v.medium_square);
            image.setVariation_small_square(v.small_square);
            image.setLabel_large(v.label_large);
            image.setLabel_medium(v.label_medium);
            image.setBottle_large(v.bottle_large);
            image.setBottle_medium(v.bottle_medium);
            image.setBottle_small(v.bottle_small);
        }
        DatabaseHelper.getWineImageDao().insertOrReplace(image);
    }

    /**
     * The top list's image is stored and linked only when it has variations, as for a region's
     * background image.
     */
    public static void save(TopListBackend topList) {
        if (topList.image != null && topList.image.variations != null) {
            save(topList.image);
            topList.setImage_id(topList.image.getLocation());
        }
        DatabaseHelper.getTopListDao().insertOrReplace(topList);
    }

    public static void save(Price price) {
        DatabaseHelper.getPriceDao().insertOrReplace(price);
    }
}
