/*
 * Holds one USER_VINTAGE row: a user's own record of a vintage, with a note, a cellar count,
 * timestamps and foreign keys to seven related rows, each resolved lazily. Every relation getter
 * checks its foreign key against a transient resolved key. On a mismatch it loads from the
 * matching DAO of the attached DaoSession and caches the result. Every setter stores an object and
 * copies its key into the foreign key. The review and label-scan links use local_id as their key,
 * and the others use id. update and refresh pass the whole entity to the DAO and need
 * __setDaoSession to have attached it first.
 */
package com.android.soltator.databasemanager.vivinomodels;

import org.greenrobot.greendao.DaoException;

/** Entity of table USER_VINTAGE. */
public class UserVintage implements java.io.Serializable {

    /**
     * Two identifiers are kept side by side; nothing in this class derives one from the other.
     */
    public Long local_id;
    public Long id;
    public Long user_id;
    /**
     * Foreign key behind getLocal_vintage. That relation is keyed by this field, not by local_id.
     */
    public Long vintage_id;
    /**
     * Holds the local_id of a LabelScan, because setLabelScan writes labelScan.getLocal_id() here.
     */
    public Long local_label_id;
    /**
     * Holds the local_id of a Review rather than its id, as setLocal_review shows.
     */
    public Long review_id;
    public Long price_id;
    public Long drinking_window_id;
    public Long place_id;
    public Long corrections_id;
    public String personal_note;
    public Integer cellar_count;
    /**
     * Each timestamp is a nullable java.util.Date set only through its own setter. No other method
     * in this class sets them, including the relation setters.
     */
    public java.util.Date created_at;
    public java.util.Date scanned_at;
    public java.util.Date updated_at;
    public java.util.Date cellared_at;
    public java.util.Date wishlisted_at;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient UserVintageDao myDao;

    public Vintage local_vintage;
    /**
     * Each relation keeps an object and a transient key of the id it was resolved for. The key,
     * not the object, decides whether the getter reloads.
     */
    public transient Long local_vintage__resolvedKey;

    public Review local_review;
    public transient Long local_review__resolvedKey;

    public LabelScan labelScan;
    public transient Long labelScan__resolvedKey;

    public Price local_price;
    public transient Long local_price__resolvedKey;

    public DrinkingWindow drinkingWindow;
    public transient Long drinkingWindow__resolvedKey;

    public Place place;
    public transient Long place__resolvedKey;

    public Corrections local_corrections;
    public transient Long local_corrections__resolvedKey;

    public UserVintage() {
    }

    /**
     * Attaching a session enables the relation getters and supplies myDao for update and refresh;
     * passing null detaches both.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserVintageDao() : null;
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

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getVintage_id() {
        return vintage_id;
    }

    public void setVintage_id(Long vintage_id) {
        this.vintage_id = vintage_id;
    }

    public Long getLocal_label_id() {
        return local_label_id;
    }

    public void setLocal_label_id(Long local_label_id) {
        this.local_label_id = local_label_id;
    }

    public Long getReview_id() {
        return review_id;
    }

    public void setReview_id(Long review_id) {
        this.review_id = review_id;
    }

    public Long getPrice_id() {
        return price_id;
    }

    public void setPrice_id(Long price_id) {
        this.price_id = price_id;
    }

    public Long getDrinking_window_id() {
        return drinking_window_id;
    }

    public void setDrinking_window_id(Long drinking_window_id) {
        this.drinking_window_id = drinking_window_id;
    }

    public Long getPlace_id() {
        return place_id;
    }

    public void setPlace_id(Long place_id) {
        this.place_id = place_id;
    }

    public Long getCorrections_id() {
        return corrections_id;
    }

    public void setCorrections_id(Long corrections_id) {
        this.corrections_id = corrections_id;
    }

    public String getPersonal_note() {
        return personal_note;
    }

    public void setPersonal_note(String personal_note) {
        this.personal_note = personal_note;
    }

    public Integer getCellar_count() {
        return cellar_count;
    }

    public void setCellar_count(Integer cellar_count) {
        this.cellar_count = cellar_count;
    }

    public java.util.Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(java.util.Date created_at) {
        this.created_at = created_at;
    }

    public java.util.Date getScanned_at() {
        return scanned_at;
    }

    public void setScanned_at(java.util.Date scanned_at) {
        this.scanned_at = scanned_at;
    }

    public java.util.Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(java.util.Date updated_at) {
        this.updated_at = updated_at;
    }

    public java.util.Date getCellared_at() {
        return cellared_at;
    }

    public void setCellared_at(java.util.Date cellared_at) {
        this.cellared_at = cellared_at;
    }

    public java.util.Date getWishlisted_at() {
        return wishlisted_at;
    }

    public void setWishlisted_at(java.util.Date wishlisted_at) {
        this.wishlisted_at = wishlisted_at;
    }

    /** To-one relationship, resolved on first access. */
    public Vintage getLocal_vintage() {
        Long __key = this.vintage_id;
        // For example, with vintage_id 5 and resolved key 5, the cached vintage is returned. After
        // setVintage_id(6) the keys differ and vintage 6 is loaded. A null vintage_id leaves the
        // resolved key null, so each call goes back to the DAO.
        if (local_vintage__resolvedKey == null || !local_vintage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock. Only the two assignments below share the lock, so
            // the entity and its key are written together.
            Vintage local_vintageNew = daoSession.getVintageDao().load(__key);
            synchronized (this) {
                local_vintage = local_vintageNew;
                local_vintage__resolvedKey = __key;
            }
        }
        return local_vintage;
    }

    public void setLocal_vintage(Vintage local_vintage) {
        synchronized (this) {
            this.local_vintage = local_vintage;
            // Setting the resolved key equal to vintage_id lets the next getter return this
            // vintage without a query. For null, both become null, so the next getter call loads
            // again.
            vintage_id = local_vintage == null ? null : local_vintage.getId();
            local_vintage__resolvedKey = vintage_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Review getLocal_review() {
        Long __key = this.review_id;
        if (local_review__resolvedKey == null || !local_review__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Review local_reviewNew = daoSession.getReviewDao().load(__key);
            synchronized (this) {
                local_review = local_reviewNew;
                local_review__resolvedKey = __key;
            }
        }
        return local_review;
    }

    public void setLocal_review(Review local_review) {
        synchronized (this) {
            this.local_review = local_review;
            // The key copied here is the review's getLocal_id value, and getLocal_review loads by
            // that same field.
            review_id = local_review == null ? null : local_review.getLocal_id();
            local_review__resolvedKey = review_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public LabelScan getLabelScan() {
        Long __key = this.local_label_id;
        if (labelScan__resolvedKey == null || !labelScan__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // LabelScanDao.load receives the local_label_id value, which is the same key
            // setLabelScan takes from getLocal_id.
            LabelScan labelScanNew = daoSession.getLabelScanDao().load(__key);
            synchronized (this) {
                labelScan = labelScanNew;
                labelScan__resolvedKey = __key;
            }
        }
        return labelScan;
    }

    public void setLabelScan(LabelScan labelScan) {
        synchronized (this) {
            this.labelScan = labelScan;
            local_label_id = labelScan == null ? null : labelScan.getLocal_id();
            labelScan__resolvedKey = local_label_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Price getLocal_price() {
        Long __key = this.price_id;
        if (local_price__resolvedKey == null || !local_price__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Price local_priceNew = daoSession.getPriceDao().load(__key);
            synchronized (this) {
                local_price = local_priceNew;
                local_price__resolvedKey = __key;
            }
        }
        return local_price;
    }

    public void setLocal_price(Price local_price) {
        synchronized (this) {
            this.local_price = local_price;
            // Price, DrinkingWindow, Place and Corrections all use getId here, unlike the review
            // and label-scan setters.
            price_id = local_price == null ? null : local_price.getId();
            local_price__resolvedKey = price_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public DrinkingWindow getDrinkingWindow() {
        Long __key = this.drinking_window_id;
        if (drinkingWindow__resolvedKey == null || !drinkingWindow__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DrinkingWindow drinkingWindowNew = daoSession.getDrinkingWindowDao().load(__key);
            synchronized (this) {
                drinkingWindow = drinkingWindowNew;
                drinkingWindow__resolvedKey = __key;
            }
        }
        return drinkingWindow;
    }

    public void setDrinkingWindow(DrinkingWindow drinkingWindow) {
        synchronized (this) {
            this.drinkingWindow = drinkingWindow;
            drinking_window_id = drinkingWindow == null ? null : drinkingWindow.getId();
            drinkingWindow__resolvedKey = drinking_window_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Place getPlace() {
        Long __key = this.place_id;
        if (place__resolvedKey == null || !place__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Place placeNew = daoSession.getPlaceDao().load(__key);
            synchronized (this) {
                place = placeNew;
                place__resolvedKey = __key;
            }
        }
        return place;
    }

    public void setPlace(Place place) {
        synchronized (this) {
            this.place = place;
            // A null place clears place_id and leaves the resolved key null, so getPlace then
            // queries the DAO on every call until a place id is set.
            place_id = place == null ? null : place.getId();
            place__resolvedKey = place_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Corrections getLocal_corrections() {
        Long __key = this.corrections_id;
        if (local_corrections__resolvedKey == null || !local_corrections__resolvedKey.equals(__key)) {
            // Thrown only when a reload is due. A relation already resolved for the current key is
            // still returned after detaching.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Corrections local_correctionsNew = daoSession.getCorrectionsDao().load(__key);
            synchronized (this) {
                local_corrections = local_correctionsNew;
                local_corrections__resolvedKey = __key;
            }
        }
        return local_corrections;
    }

    public void setLocal_corrections(Corrections local_corrections) {
        synchronized (this) {
            this.local_corrections = local_corrections;
            corrections_id = local_corrections == null ? null : local_corrections.getId();
            local_corrections__resolvedKey = corrections_id;
        }
    }

    /** Convenient call for the DAO's update. Entity must be attached to an entity context. */
    public void update() {
        // myDao comes only from __setDaoSession, so update fails with DaoException on a new or
        // deserialized entity until it is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // The DAO receives the whole entity, so foreign keys changed through the relation setters
        // are part of what it is given.
        myDao.update(this);
    }

    /** Convenient call for the DAO's refresh. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // refresh hands this entity to the DAO to be reloaded in place. The cached relations and
        // their resolved keys are not reset here, so a getter reloads only if refresh changes its
        // foreign key.
        myDao.refresh(this);
    }

}
