/*
 * Stores one wine-explorer search as an entity. The taste levels (acidity, fizziness, intensity,
 * sweetness, tannin) are text and the price range is two nullable floats, all with getters and
 * setters. The chosen types, styles, countries, grapes, food pairings and years are lists that
 * have getters only, so callers change them in place. The session and DAO are transient, so a
 * serialized search keeps its filters and is reattached through __setDaoSession. The WineType list
 * holds the type from the othermodels package, not this package's WineType.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;
import com.android.soltator.databasemanager.othermodels.WineType;
import java.util.List;
import java.util.ArrayList;

/** Entity of table WINE_EXPLORER_SEARCH. */
public class WineExplorerSearch implements java.io.Serializable {

    public Long id;
    public String acidity;
    public String fizziness;
    public String intensity;
    public String sweetness;
    public String tannin;
    /**
     * Both bounds are boxed and start as null until set; no code in this class relates the minimum
     * to the maximum.
     */
    public Float price_range_minimum;
    public Float price_range_maximum;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineExplorerSearchDao myDao;

    public WineExplorerSearch() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineExplorerSearchDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAcidity() {
        return acidity;
    }

    public void setAcidity(String acidity) {
        this.acidity = acidity;
    }

    public String getFizziness() {
        return fizziness;
    }

    public void setFizziness(String fizziness) {
        this.fizziness = fizziness;
    }

    public String getIntensity() {
        return intensity;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }

    public String getSweetness() {
        return sweetness;
    }

    public void setSweetness(String sweetness) {
        this.sweetness = sweetness;
    }

    public String getTannin() {
        return tannin;
    }

    public void setTannin(String tannin) {
        this.tannin = tannin;
    }

    public Float getPrice_range_minimum() {
        return price_range_minimum;
    }

    public void setPrice_range_minimum(Float price_range_minimum) {
        this.price_range_minimum = price_range_minimum;
    }

    public Float getPrice_range_maximum() {
        return price_range_maximum;
    }

    public void setPrice_range_maximum(Float price_range_maximum) {
        this.price_range_maximum = price_range_maximum;
    }

    /** Filter values of the search; kept in memory (and in its serialized form), not in columns. */
    public List<WineType> wine_types = new ArrayList<>();
    /**
     * Each list starts empty rather than null, so a new search can be filled at once; the fields
     * are public, though, so they can still be replaced, even with null.
     */
    public List<Long> wine_style_ids = new ArrayList<>();
    public List<String> country_codes = new ArrayList<>();
    public List<Long> grape_ids = new ArrayList<>();
    public List<Long> food_pairing_ids = new ArrayList<>();
    public List<Integer> wine_years = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so adding to it or clearing it changes this search
     * directly; with no setters, this is how the selections are edited.
     */
    public List<WineType> getWine_types() {
        return wine_types;
    }

    public List<Long> getWine_style_ids() {
        return wine_style_ids;
    }

    public List<String> getCountry_codes() {
        return country_codes;
    }

    public List<Long> getGrape_ids() {
        return grape_ids;
    }

    public List<Long> getFood_pairing_ids() {
        return food_pairing_ids;
    }

    public List<Integer> getWine_years() {
        return wine_years;
    }
}
