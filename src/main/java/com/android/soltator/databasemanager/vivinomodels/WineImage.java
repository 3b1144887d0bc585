package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_IMAGE. */
public class WineImage implements java.io.Serializable {

    public String location;
    public String variation_small;
    public String variation_medium;
    public String variation_large;
    public String variation_small_square;
    public String variation_medium_square;
    public String bottle_large;
    public String bottle_medium;
    public String bottle_medium_square;
    public String bottle_small;
    public String bottle_small_square;
    public String label_large;
    public String label_medium;
    public String label_medium_square;
    public String label_small_square;
    public String placeholder;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineImageDao myDao;

    public WineImage() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWineImageDao() : null;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVariation_small() {
        return variation_small;
    }

    public void setVariation_small(String variation_small) {
        this.variation_small = variation_small;
    }

    public String getVariation_medium() {
        return variation_medium;
    }

    public void setVariation_medium(String variation_medium) {
        this.variation_medium = variation_medium;
    }

    public String getVariation_large() {
        return variation_large;
    }

    public void setVariation_large(String variation_large) {
        this.variation_large = variation_large;
    }

    public String getVariation_small_square() {
        return variation_small_square;
    }

    public void setVariation_small_square(String variation_small_square) {
        this.variation_small_square = variation_small_square;
    }

    public String getVariation_medium_square() {
        return variation_medium_square;
    }

    public void setVariation_medium_square(String variation_medium_square) {
        this.variation_medium_square = variation_medium_square;
    }

    public String getBottle_large() {
        return bottle_large;
    }

    public void setBottle_large(String bottle_large) {
        this.bottle_large = bottle_large;
    }

    public String getBottle_medium() {
        return bottle_medium;
    }

    public void setBottle_medium(String bottle_medium) {
        this.bottle_medium = bottle_medium;
    }

    public String getBottle_medium_square() {
        return bottle_medium_square;
    }

    public void setBottle_medium_square(String bottle_medium_square) {
        this.bottle_medium_square = bottle_medium_square;
    }

    public String getBottle_small() {
        return bottle_small;
    }

    public void setBottle_small(String bottle_small) {
        this.bottle_small = bottle_small;
    }

    public String getBottle_small_square() {
        return bottle_small_square;
    }

    public void setBottle_small_square(String bottle_small_square) {
        this.bottle_small_square = bottle_small_square;
    }

    public String getLabel_large() {
        return label_large;
    }

    public void setLabel_large(String label_large) {
        this.label_large = label_large;
    }

    public String getLabel_medium() {
        return label_medium;
    }

    public void setLabel_medium(String label_medium) {
        this.label_medium = label_medium;
    }

    public String getLabel_medium_square() {
        return label_medium_square;
    }

    public void setLabel_medium_square(String label_medium_square) {
        this.label_medium_square = label_medium_square;
    }

    public String getLabel_small_square() {
        return label_small_square;
    }

    public void setLabel_small_square(String label_small_square) {
        this.label_small_square = label_small_square;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

}
