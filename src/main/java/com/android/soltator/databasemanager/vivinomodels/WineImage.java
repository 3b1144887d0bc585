/*
 * Keeps one wine's image addresses as an entity, covering the variation, bottle and label pictures
 * in several sizes and square crops. Fourteen of the fields are read and written through
 * android.net.Uri: each getter parses the stored string and each setter stores the Uri's string
 * form. location and placeholder pass through as plain strings. The session and DAO are transient
 * and reattached by __setDaoSession; unlike most entities here, this one declares no id field.
 */
package com.android.soltator.databasemanager.vivinomodels;

import android.net.Uri;
import org.greenrobot.greendao.DaoException;

/** Entity of table WINE_IMAGE. */
public class WineImage implements java.io.Serializable {

    /** Image addresses are kept as text, so the entity serializes; the accessors convert. */
    public String location;
    /**
     * The fields from here to label_small_square hold Uri string forms; because they are public,
     * text written to them directly skips the setter and is parsed only when read.
     */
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
    /**
     * placeholder has no Uri accessor and is read and written as raw text.
     */
    public String placeholder;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient WineImageDao myDao;

    public WineImage() {
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null too.
        myDao = daoSession != null ? daoSession.getWineImageDao() : null;
    }

    /**
     * location is handed back exactly as stored, with no Uri conversion.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Null stays null; otherwise Uri.parse builds a new Uri on each call and does not validate the
     * text, so a malformed string comes back as a Uri, not as an error.
     */
    public Uri getVariation_small() {
        return variation_small == null ? null : Uri.parse(variation_small);
    }

    /**
     * Stores toString() of the Uri, so reading after writing gives an equal Uri; passing null
     * clears the field.
     */
    public void setVariation_small(Uri variation_small) {
        this.variation_small = variation_small == null ? null : variation_small.toString();
    }

    public Uri getVariation_medium() {
        return variation_medium == null ? null : Uri.parse(variation_medium);
    }

    public void setVariation_medium(Uri variation_medium) {
        this.variation_medium = variation_medium == null ? null : variation_medium.toString();
    }

    public Uri getVariation_large() {
        return variation_large == null ? null : Uri.parse(variation_large);
    }

    public void setVariation_large(Uri variation_large) {
        this.variation_large = variation_large == null ? null : variation_large.toString();
    }

    public Uri getVariation_small_square() {
        return variation_small_square == null ? null : Uri.parse(variation_small_square);
    }

    public void setVariation_small_square(Uri variation_small_square) {
        this.variation_small_square = variation_small_square == null ? null : variation_small_square.toString();
    }

    public Uri getVariation_medium_square() {
        return variation_medium_square == null ? null : Uri.parse(variation_medium_square);
    }

    public void setVariation_medium_square(Uri variation_medium_square) {
        this.variation_medium_square = variation_medium_square == null ? null : variation_medium_square.toString();
    }

    /**
     * The bottle accessors follow the same rule as the variation ones: null passes through, and
     * anything else goes between String and Uri.
     */
    public Uri getBottle_large() {
        return bottle_large == null ? null : Uri.parse(bottle_large);
    }

    public void setBottle_large(Uri bottle_large) {
        this.bottle_large = bottle_large == null ? null : bottle_large.toString();
    }

    public Uri getBottle_medium() {
        return bottle_medium == null ? null : Uri.parse(bottle_medium);
    }

    public void setBottle_medium(Uri bottle_medium) {
        this.bottle_medium = bottle_medium == null ? null : bottle_medium.toString();
    }

    /**
     * Square crops have their own fields; the bottle set has medium and small squares but no large
     * square.
     */
    public Uri getBottle_medium_square() {
        return bottle_medium_square == null ? null : Uri.parse(bottle_medium_square);
    }

    public void setBottle_medium_square(Uri bottle_medium_square) {
        this.bottle_medium_square = bottle_medium_square == null ? null : bottle_medium_square.toString();
    }

    public Uri getBottle_small() {
        return bottle_small == null ? null : Uri.parse(bottle_small);
    }

    public void setBottle_small(Uri bottle_small) {
        this.bottle_small = bottle_small == null ? null : bottle_small.toString();
    }

    public Uri getBottle_small_square() {
        return bottle_small_square == null ? null : Uri.parse(bottle_small_square);
    }

    public void setBottle_small_square(Uri bottle_small_square) {
        this.bottle_small_square = bottle_small_square == null ? null : bottle_small_square.toString();
    }

    /**
     * The label accessors convert the same way; the label set has no plain small size, only
     * small_square.
     */
    public Uri getLabel_large() {
        return label_large == null ? null : Uri.parse(label_large);
    }

    public void setLabel_large(Uri label_large) {
        this.label_large = label_large == null ? null : label_large.toString();
    }

    public Uri getLabel_medium() {
        return label_medium == null ? null : Uri.parse(label_medium);
    }

    public void setLabel_medium(Uri label_medium) {
        this.label_medium = label_medium == null ? null : label_medium.toString();
    }

    public Uri getLabel_medium_square() {
        return label_medium_square == null ? null : Uri.parse(label_medium_square);
    }

    public void setLabel_medium_square(Uri label_medium_square) {
        this.label_medium_square = label_medium_square == null ? null : label_medium_square.toString();
    }

    public Uri getLabel_small_square() {
        return label_small_square == null ? null : Uri.parse(label_small_square);
    }

    public void setLabel_small_square(Uri label_small_square) {
        this.label_small_square = label_small_square == null ? null : label_small_square.toString();
    }

    /**
     * Returned unchanged, so any text or null set here comes back as is, with none of the parsing
     * the Uri fields get.
     */
    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

}
