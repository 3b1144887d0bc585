/*
 * Saves vintage records received from the backend into the local database, and picks image URIs,
 * display names, places and rating figures for vintages. persistVintage writes a backend vintage
 * and its nested wine, image, reviews, awards, grapes, rankings, statistics, price and drinking
 * window through DatabaseHelper's DAOs. toVintages then reloads each saved row from the vintage
 * DAO. Both write paths open a transaction only when none is already open, so when they are nested
 * inside a caller's transaction they neither commit nor end it. Most image helpers share one
 * screen test, isSmallScreen, which combines display density with the heap limit cached in
 * maxMemoryMb: small screens get medium or small variants first, other screens large ones.
 */
package app.location;

import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.soltator.databasemanager.othermodels.Statistics;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintage;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintageDao;
import com.android.soltator.databasemanager.vivinomodels.StatisticsStatus;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageDao;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.android.soltator.databasemanager.vivinomodels.Wine;
import com.android.soltator.databasemanager.vivinomodels.WineImage;
import com.android.soltator.databasemanager.vivinomodels.Winery;
import com.android.vivino.restmanager.R;
import com.android.vivino.restmanager.vivinomodels.AwardBackend;
import com.android.vivino.restmanager.vivinomodels.ExpertReviewBackend;
import com.android.vivino.restmanager.vivinomodels.ImageVariations;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageToplistRankingBackend;
import com.android.vivino.restmanager.vivinomodels.WineBackend;
import com.android.vivino.restmanager.vivinomodels.WineCriticReviewBackend;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;
import com.soltator.android.CoreApplication;

import app.db.DatabaseHelper;
import app.persistence.BackendSaver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * All members are static, and the only state the class keeps is the cached heap limit below.
 */
public class VintageHelper {
    /**
     * Heap limit in megabytes; -1 means not yet computed, and getMaxMemoryMb fills it on its first
     * call.
     */
    public static long maxMemoryMb = -1;

    /**
     * Returns the stored vintages in the same order as the input, each loaded by its backend id
     * after persistVintage has written it. An empty list gives an empty result after an empty
     * transaction.
     */
    public static List<Vintage> toVintages(List<VintageBackend> vintageBackends) {
        List<Vintage> vintages = new ArrayList<Vintage>(vintageBackends.size());

        // Only the outermost caller begins, marks and ends the transaction. persistVintage makes
        // the same check, so inside this loop it joins this transaction instead of opening its
        // own.
        boolean wasInTransactionBeforeSave = DatabaseHelper.isInTransaction();
        if (!wasInTransactionBeforeSave) {
            DatabaseHelper.beginTransaction();
        }
        try {
            for (VintageBackend vintageBackend : vintageBackends) {
                VintageHelper.persistVintage(vintageBackend);
                // Reloading through the DAO returns the stored entity, carrying the foreign ids
                // that persistVintage set, instead of the backend object itself.
                vintages.add(DatabaseHelper.getVintageDao().load(vintageBackend.getId()));
            }
            if (!wasInTransactionBeforeSave) {
                // The success mark is set only after every vintage is saved. If any item throws,
                // this step is skipped and the end call in finally runs without the mark.
                DatabaseHelper.markTransactionSuccessful();
            }
        } finally {
            if (!wasInTransactionBeforeSave) {
                DatabaseHelper.endTransaction();
            }
        }
        return vintages;
    }

    /**
     * Density of the app's current display metrics; isSmallScreen and getAdaptiveImageUri compare
     * it against the platform density constants.
     */
    public static int getDensityDpi() {
        return CoreApplication.instance.getResources().getDisplayMetrics().densityDpi;
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return CoreApplication.instance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Prefers the medium label and falls back to the large one. Returns null for a null image or
     * when both labels are missing.
     */
    public static Uri getLabelUri(WineImage wineImage) {
        if (wineImage != null) {
            return wineImage.getLabel_medium() != null ? wineImage.getLabel_medium() : wineImage.getLabel_large();
        }
        return null;
    }

    /**
     * On a screen that is not small, tries the vintage image's large-first label chain and then
     * its large-first variation chain. On a small screen, tries the medium-first label chain and
     * then the small-first variation chain. In both cases, if nothing is found, it falls back to
     * the wine's image, using only its variations and never its labels.
     */
    public static Uri getVintageImageUri(Vintage vintage) {
        Uri imgUri = null;
        if (vintage != null) {
            if (!VintageHelper.isSmallScreen()) {
                WineImage wineImage = vintage.getWineImage();
                if (wineImage != null) {
                    // A null result from the label chain means neither label exists, so the code
                    // moves on to the plain image variations.
                    if (VintageHelper.getLargeLabelUri(wineImage) != null) {
                        imgUri = VintageHelper.getLargeLabelUri(wineImage);
                    } else {
                        imgUri = VintageHelper.getLargeVariationUri(wineImage);
                    }

                }
                // Reached when the vintage has no image or its image has no usable URI at all.
                if (imgUri == null && vintage.getLocal_wine() != null && vintage.getLocal_wine().getWineImage() != null) {
                    imgUri = getLargeVariationUri(vintage.getLocal_wine().getWineImage());
                }
            } else {
                WineImage wineImage = vintage.getWineImage();
                if (wineImage != null) {
                    imgUri = VintageHelper.getLabelUri(wineImage);
                    if (imgUri == null) {
                        imgUri = VintageHelper.getSmallVariationUri(wineImage);
                    }
                }
                if (imgUri == null && vintage.getLocal_wine() != null && vintage.getLocal_wine().getWineImage() != null) {
                    imgUri = getSmallVariationUri(vintage.getLocal_wine().getWineImage());
                }
            }
        }
        return imgUri;
    }

    /**
     * Nested objects are saved first so that their ids can be set as foreign keys on the vintage
     * before its row is replaced. Child rows such as reviews, awards, facts, grapes, rankings and
     * statistics are keyed by the vintage's own id. The passed backend object is changed in place,
     * because ids and links are set on it.
     */
    public static void persistVintage(VintageBackend vintageInList) {
        boolean wasInTransactionBeforeSave = DatabaseHelper.isInTransaction();
        if (!wasInTransactionBeforeSave) {
            DatabaseHelper.beginTransaction();
        }
        try {
            if (vintageInList.wine != null) {
                BackendSaver.save(vintageInList.wine);
                // The wine id is read after BackendSaver.save, so whatever id the saved wine holds
                // becomes the vintage's wine link.
                vintageInList.setWine_id(vintageInList.wine.getId());
            }
            // An image is stored only when it carries variations, and the vintage links to it by
            // the image's location, not by a numeric id.
            if (vintageInList.image != null && vintageInList.image.variations != null) {
                BackendSaver.save(vintageInList.image);
                vintageInList.setImage_id(vintageInList.image.getLocation());
            }
            if (vintageInList.expert_reviews != null) {
                for (ExpertReviewBackend expertReviewBackend : vintageInList.expert_reviews) {
                    // The reviewer is upserted before the review so the review row can reference
                    // it. A review without a reviewer is still stored, but neither its expert id
                    // nor its vintage id is set here.
                    if (expertReviewBackend.expert_reviewer != null) {
                        DatabaseHelper.getExpertReviewerDao().insertOrReplace(expertReviewBackend.expert_reviewer);
                        expertReviewBackend.setExpertId(expertReviewBackend.expert_reviewer.getId());
                        expertReviewBackend.setVintageId(vintageInList.getId());
                    }
                    DatabaseHelper.getExpertReviewDao().insertOrReplace(expertReviewBackend);
                }
            }
            if (vintageInList.wine_critic_reviews != null) {
                for (WineCriticReviewBackend wineCriticReview : vintageInList.wine_critic_reviews) {
                    // A vintage id of 0 counts as unset and is filled from this vintage; a nonzero
                    // id is kept as sent.
                    if (wineCriticReview.getVintage_id() == 0) {
                        wineCriticReview.setVintage_id(vintageInList.getId());
                    }
                    DatabaseHelper.getWineCriticReviewDao().insertOrReplace(wineCriticReview);
                }
            }

            if (vintageInList.awards != null) {
                for (AwardBackend awardBackend : vintageInList.awards) {
                    // As with critic reviews, 0 means unset.
                    if (awardBackend.getVintage_id() == 0) {
                        awardBackend.setVintage_id(vintageInList.getId());
                    }
                    // Each award is stored; one with no wine id gets the vintage's wine, and one
                    // with no year gets the vintage's year when that is a number.
                    if (awardBackend.getWine_id() == 0 && vintageInList.wine != null) {
                        awardBackend.setWine_id(vintageInList.wine.getId());
                        //set year to wine year
                        if (awardBackend.getYear() == 0 && vintageInList.getYear() != null) {
                            try {
                                // The year is filled only inside the wine-id branch, so an award
                                // that already has a wine id keeps a year of 0. For example, a
                                // vintage year of "2015" gives the award the year 2015.
                                awardBackend.setYear(Integer.parseInt(vintageInList.getYear()));
                            } catch (NumberFormatException e) {
                                // A year that is not numeric, such as "N.V.", leaves the year 0.
                            }
                        }
                    }
                    // Every award is stored, whether or not any of its fields were filled above.
                    DatabaseHelper.getAwardDao().insertOrReplace(awardBackend);
                }
            }
            if (vintageInList.wine_facts != null) {
                // Unlike reviews and awards, wine facts always have their vintage id overwritten.
                vintageInList.wine_facts.setVintage_id(vintageInList.getId());
                DatabaseHelper.getWineFactsDao().insertOrReplace(vintageInList.wine_facts);
            }
            // The grape composition is replaced as a whole: stored rows for this vintage are
            // deleted, then one row is inserted per map entry. An empty map therefore leaves no
            // grape rows. Any exception during the delete is swallowed, and the inserts still run.
            if (vintageInList.grape_composition != null) {
                try {
                    //remove all stored grape compositions of this vintage
                    QueryBuilder<GrapeToVintage> grapeQueryBuilder = DatabaseHelper.getGrapeToVintageDao().queryBuilder();
                    // where VintageId equals this vintage's id
                    grapeQueryBuilder.where(GrapeToVintageDao.Properties.VintageId.eq(vintageInList.getId()), new WhereCondition[0]);
                    DatabaseHelper.getGrapeToVintageDao().deleteInTx(grapeQueryBuilder.list());
                } catch (Exception ex) {
                    //ignore
                }
                //now put in all the server values
                for (Map.Entry<Long, Integer> entry : vintageInList.grape_composition.entrySet()) {
                    try {
                        // Each entry links its key to this vintage with the entry's value; the
                        // null first argument is the row's own key.
                        GrapeToVintage grapeToVintage = new GrapeToVintage(null, entry.getKey(), vintageInList.getId(), entry.getValue());
                        DatabaseHelper.getGrapeToVintageDao().insertOrReplace(grapeToVintage);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
            if (vintageInList.top_list_rankings != null) {
                for (VintageToplistRankingBackend vintageToplistRanking : vintageInList.top_list_rankings) {
                    // The top list is saved first so its id can be stored on the ranking row,
                    // which is also keyed to this vintage.
                    BackendSaver.save(vintageToplistRanking.top_list);
                    vintageToplistRanking.setTopListId(vintageToplistRanking.top_list.getId());
                    vintageToplistRanking.setVintageId(vintageInList.getId());
                    DatabaseHelper.getVintageTopListRankingDao().insertOrReplace(vintageToplistRanking);
                }
            }
            if (vintageInList.statistics != null) {
                // Statistics share the vintage's id, giving at most one statistics row per
                // vintage.
                vintageInList.statistics.setId(vintageInList.getId());
                DatabaseHelper.getVintageStatisticsDao().insertOrReplace(vintageInList.statistics);
            }
            if (vintageInList.verified_price != null) {
                // The previous verified price is looked up before the vintage row is replaced, so
                // it reflects the stored state. It is deleted so that the old row does not stay
                // behind once the vintage points to the new price's id.
                Vintage oldVintage = DatabaseHelper.getVintageDao().load(vintageInList.getId());
                if (oldVintage != null && oldVintage.getLocal_verified_price() != null) {
                    oldVintage.getLocal_verified_price().delete();
                }
                BackendSaver.save(vintageInList.verified_price);
                vintageInList.setVerified_price_id(vintageInList.verified_price.getId());
            }

            //keep the stored ratings distribution if none was sent
            if (vintageInList.getRatings_distribution() == null) {
                // A vintage that is not yet stored keeps a null distribution.
                Vintage oldVintage = DatabaseHelper.getVintageDao().load(vintageInList.getId());
                if (oldVintage != null) {
                    vintageInList.setRatings_distribution(oldVintage.getRatings_distribution());
                }
            }
            // The stored row's drinking window link is carried over, so that the code after the
            // replace below can reuse or delete that window.
            Vintage storedVintage = DatabaseHelper.getVintageDao().load(vintageInList.getId());
            if (storedVintage != null && vintageInList.getDrinking_window_id() == null) {
                vintageInList.setDrinking_window_id(storedVintage.getDrinking_window_id());
            }
            // The vintage row is replaced only after the wine, image, verified price, ratings
            // distribution and drinking window links are all set above. Moving this earlier would
            // store stale or missing links.
            DatabaseHelper.getVintageDao().insertOrReplace(vintageInList);

            if (vintageInList.ranking != null) {
                // The ranking shares the vintage's id and is written after the vintage row.
                vintageInList.ranking.setId(vintageInList.getId());
                DatabaseHelper.getVintageRankingDao().insertOrReplace(vintageInList.ranking);
            }
            //now force a load of the local object
            DatabaseHelper.getVintageDao().detach(vintageInList);
            QueryBuilder<Vintage> vintageQueryBuilder = DatabaseHelper.getVintageDao().queryBuilder();
            // where Id equals this vintage's id
            vintageQueryBuilder.where(VintageDao.Properties.Id.eq(vintageInList.getId()), new WhereCondition[0]);
            // unique() gives null when no row matches, which both branches below check.
            Vintage vintageDB = vintageQueryBuilder.unique();
            if (vintageInList.drinking_window != null) {
                if (vintageDB != null) {
                    // Reusing the stored window id makes the replace overwrite the vintage's
                    // existing drinking window row instead of adding another one.
                    vintageInList.drinking_window.setId(vintageDB.getDrinking_window_id());
                }

                DatabaseHelper.getDrinkingWindowDao().insertOrReplace(vintageInList.drinking_window);
                // Linking the window and calling update writes the vintage row again, so its
                // stored window link matches the window just written.
                vintageInList.setDrinkingWindow(vintageInList.drinking_window);
                vintageInList.update();
            } else if (vintageDB != null && vintageDB.getDrinkingWindow() != null) {
                /* Delete if drinking window is null */
                vintageDB.getDrinkingWindow().delete();
            }

            // As in toVintages, only the call that opened the transaction commits and ends it.
            if (!wasInTransactionBeforeSave) {
                DatabaseHelper.markTransactionSuccessful();
            }
        } finally {
            if (!wasInTransactionBeforeSave) {
                DatabaseHelper.endTransaction();
            }
        }
    }

    /**
     * Below DENSITY_XXHIGH (480 dpi) the small-first variation chain is used, otherwise the
     * large-first one. For example, 420 dpi picks small, and 480 dpi picks large. Unlike most
     * other helpers here, the heap limit plays no part.
     */
    public static Uri getAdaptiveImageUri(WineImage wineImage) {
        Uri thumbUri;
        int densityDpi = getDensityDpi();
        if (densityDpi < DisplayMetrics.DENSITY_XXHIGH) {
            thumbUri = getSmallVariationUri(wineImage);
        } else {
            thumbUri = getLargeVariationUri(wineImage);
        }
        return thumbUri;
    }

    /**
     * Joins the wine name and the year through appendYear. The vintage must not be null. A missing
     * wine gives a null name, which appendYear turns into an empty string, e.g. " 2015".
     */
    public static String getDisplayName(Vintage vintage) {
        String year = vintage.getYear();
        String wineName = null;
        if (vintage.getLocal_wine() != null) {
            wineName = vintage.getLocal_wine().getName();
        }
        return appendYear(wineName, year);
    }

    /**
     * The light winery's name is used only when the wine has no winery id and that name is not
     * empty. Otherwise the winery is loaded by its id. Returns "" rather than null when neither
     * gives a name, including when the winery id is null and the light winery is missing.
     */
    public static String getWineryName(Vintage vintage) {
        String wineryName = "";
        if (vintage.getLocal_wine() != null) {
           if (vintage.getLocal_wine().getWinery_id() == null && vintage.getLocal_wine().getLightWinery() != null && !TextUtils.isEmpty(vintage.getLocal_wine().getLightWinery().getName())) {
                wineryName = vintage.getLocal_wine().getLightWinery().getName();
           } else {
               Winery winery = null;
               if (vintage.getLocal_wine().getWinery_id() != null) {
                   winery = DatabaseHelper.getWineryDao().load(vintage.getLocal_wine().getWinery_id());
               }
               if (winery != null && !TextUtils.isEmpty(winery.getName())) {
                   wineryName = winery.getName();
               }
           }
        }
        return wineryName;
    }

    public static boolean isUnknownYear(Vintage vintage) {
        // Matches the codes exactly as written. getYearValue, by contrast, accepts "U.V." in any
        // case.
        return vintage != null && ("9999".equals(vintage.getYear()) || "U.V.".equals(vintage.getYear()));
    }

    /**
     * Small screens get the medium-first label chain, other screens the large-first one, and both
     * fall back to plain image variations.
     */
    public static Uri getBackendImageUri(VintageBackend vintage) {
        if (vintage != null) {
            return isSmallScreen() ? getMediumLabelUri(vintage.image) : getBackendLabelUri(vintage.image);
        }

        return null;
    }

    /**
     * Takes the country of the wine's region first, then the light winery's country if it is not
     * empty, then the country of the winery's region. If the wine has a region, that region
     * decides, even when its country is null.
     */
    public static String getCountryName(Vintage vintage) {
        String country = null;
        if (vintage != null && vintage.getLocal_wine() != null) {
            if (vintage.getLocal_wine() != null) {
                if (vintage.getLocal_wine().getLocal_region() != null) {
                    country = vintage.getLocal_wine().getLocal_region().getCountry();
                } else if (vintage.getLocal_wine().getLightWinery() != null && !TextUtils.isEmpty(vintage.getLocal_wine().getLightWinery().getCountry())) {
                    country = vintage.getLocal_wine().getLightWinery().getCountry();
                } else if (vintage.getLocal_wine().getLocal_winery() != null && vintage.getLocal_wine().getLocal_winery().getLocal_region() != null) {
                    country = vintage.getLocal_wine().getLocal_winery().getLocal_region().getCountry();
                }
            }
        }

        return country;
    }

    /**
     * Maps "N.V." or "8888" to 8888 and "U.V." or "9999" to 9999, and otherwise parses the year in
     * base 10. For example, "2015" gives 2015, while "abc", an empty or null year, or a null
     * vintage gives null.
     */
    public static Integer getYearValue(Vintage vintage) {
        if (vintage != null && !TextUtils.isEmpty(vintage.getYear())) {
            if ("N.V.".equalsIgnoreCase(vintage.getYear()) || "8888".equals(vintage.getYear())) {
                return 8888;
            } else if ("U.V.".equalsIgnoreCase(vintage.getYear()) || "9999".equals(vintage.getYear())) {
                return 9999;
            } else {
                try {
                    return Integer.parseInt(vintage.getYear(), 10);
                } catch (NumberFormatException ignored) {
                    // year is not a number, so return null
                }
            }
        }

        return null;
    }

    /**
     * Medium, then large; null when both are missing or variations is null.
     */
    public static Uri getMediumImageUri(ImageVariations variations) {
        Uri thumbUri = null;
        if (variations != null) {
            thumbUri = variations.medium != null ? variations.medium : variations.large;
        }
        return thumbUri;
    }

    /**
     * True when the density is at most DENSITY_DEFAULT (160 dpi) or the heap limit is at most 200
     * MB. For example, a 480 dpi device with a 192 MB heap still counts as small.
     */
    public static boolean isSmallScreen() {
        return VintageHelper.getDensityDpi() <= DisplayMetrics.DENSITY_DEFAULT || VintageHelper.getMaxMemoryMb() <= 200;
    }

    /**
     * Always returns a Statistics object, left with default fields when the vintage or its
     * statistics are missing. When the vintage's status is BELOW_THRESHOLD and the wine has an
     * average, the wine's average and count are used and the status is copied. Otherwise the
     * vintage's own figures are used and the status is left unset.
     */
    public static Statistics toStatistics(Vintage vintage) {
        Statistics statistics = new Statistics();
        if (vintage != null) {
            VintageStatistics vintageStatistics = vintage.getLocal_statistics();
            Wine wine = vintage.getLocal_wine();
            if (vintageStatistics != null) {
                if (wine != null && wine.getLocal_statistics() != null && wine.getLocal_statistics().getRatings_average() != null && StatisticsStatus.BELOW_THRESHOLD.equals(vintageStatistics.getStatus())) {
                    statistics.ratingsAverage = wine.getLocal_statistics().getRatings_average();
                    statistics.ratingsCount = wine.getLocal_statistics().getRatings_count();
                    statistics.status = vintageStatistics.getStatus();
                } else {
                    statistics.ratingsAverage = vintageStatistics.getRatings_average();
                    statistics.ratingsCount = vintageStatistics.getRatings_count();
                }
            }
        }

        return statistics;
    }

    /**
     * Large label first, then medium, the reverse of getLabelUri.
     */
    public static Uri getLargeLabelUri(WineImage wineImage) {
        if (wineImage != null) {
            return wineImage.getLabel_large() != null ? wineImage.getLabel_large() : wineImage.getLabel_medium();
        }
        return null;
    }

    /**
     * Tries the large label, then the medium label, then the large-first plain image chain.
     */
    public static Uri getBackendLabelUri(WineImageBackend wineImage) {
        Uri labelUri = null;
        if (wineImage != null && wineImage.variations != null) {
            labelUri = wineImage.variations.label_large != null ? wineImage.variations.label_large : wineImage.variations.label_medium;
            if (labelUri == null) {
                labelUri = getLargeImageUri(wineImage.variations);
            }
        }
        return labelUri;
    }

    /**
     * Large, then medium, then small variation; null if none is set.
     */
    public static Uri getLargeVariationUri(WineImage wineImage) {
        if (wineImage != null) {
            if (wineImage.getVariation_large() != null) {
                return wineImage.getVariation_large();
            } else if (wineImage.getVariation_medium() != null) {
                return wineImage.getVariation_medium();
            } else if (wineImage.getVariation_small() != null) {
                return wineImage.getVariation_small();
            }
        }
        return null;
    }

    /**
     * Small, then medium, then large variation, the reverse of getLargeVariationUri.
     */
    public static Uri getSmallVariationUri(WineImage wineImage) {
        if (wineImage != null) {
            if (wineImage.getVariation_small() != null) {
                return wineImage.getVariation_small();
            } else if (wineImage.getVariation_medium() != null) {
                return wineImage.getVariation_medium();
            } else if (wineImage.getVariation_large() != null) {
                return wineImage.getVariation_large();
            }
        }
        return null;
    }

    /**
     * Small screens get the medium label before the large one, and other screens the large label
     * before the medium one.
     */
    public static Uri getLabelMediumUri(ImageVariations variations) {
        if (variations != null) {
            if (isSmallScreen()) {
                return variations.label_medium != null ? variations.label_medium : variations.label_large;
            } else {
                return variations.label_large != null ? variations.label_large : variations.label_medium;
            }
        }
        return null;
    }

    /**
     * Small screens try small, medium, large; other screens try large, medium, small. The last
     * step is returned without a check, so the result can be null.
     */
    public static Uri getBottleUri(Vintage vintage) {
        if (vintage != null) {
            WineImage wineImage = vintage.getWineImage();
            if (wineImage != null) {
                if (isSmallScreen()) {
                    if (wineImage.getBottle_small() != null) {
                        return wineImage.getBottle_small();
                    } else if (wineImage.getBottle_medium() != null) {
                        return wineImage.getBottle_medium();
                    }
                    return wineImage.getBottle_large();
                } else {
                    if (wineImage.getBottle_large() != null) {
                        return wineImage.getBottle_large();
                    } else if (wineImage.getBottle_medium() != null) {
                        return wineImage.getBottle_medium();
                    }
                    return wineImage.getBottle_small();
                }
            }
        }
        return null;
    }

    /**
     * Large, then medium; null when both are missing or variations is null.
     */
    public static Uri getLargeImageUri(ImageVariations variations) {
        Uri thumbUri = null;
        if (variations != null) {
            thumbUri = variations.large != null ? variations.large : variations.medium;
        }
        return thumbUri;
    }

    /**
     * The medium-first chain on small screens, the large-first chain otherwise.
     */
    public static Uri getVariationUri(ImageVariations variations) {
        Uri thumbUri;
        if (VintageHelper.isSmallScreen()) {
            thumbUri = getMediumImageUri(variations);
        } else {
            thumbUri = getLargeImageUri(variations);
        }
        return thumbUri;
    }

    /**
     * Tries the medium label, then the large label, then the medium-first plain image chain.
     */
    public static Uri getMediumLabelUri(WineImageBackend wineImage) {
        Uri labelUri = null;
        if (wineImage != null && wineImage.variations != null) {
            labelUri = wineImage.variations.label_medium != null ? wineImage.variations.label_medium : wineImage.variations.label_large;
            if (labelUri == null) {
                labelUri = getMediumImageUri(wineImage.variations);
            }
        }
        return labelUri;
    }

    /**
     * Runtime.maxMemory gives the heap limit in bytes; dividing by 1,048,576 rounds down to whole
     * megabytes, e.g. 268,435,456 bytes gives 256. The value is computed once and cached, and
     * synchronized makes concurrent first calls see one result.
     */
    public static synchronized long getMaxMemoryMb() {
        if (maxMemoryMb == -1) {
            maxMemoryMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        }
        return maxMemoryMb;
    }

    /**
     * Same as getDisplayName, but reads the nested backend wine instead of a stored one. The
     * vintage must not be null.
     */
    public static String getBackendDisplayName(VintageBackend vintage) {
        String year = vintage.getYear();
        String wineName = null;
        if (vintage.wine != null) {
            wineName = vintage.wine.getName();
        }

        return appendYear(wineName, year);
    }

    /**
     * Same choice as toStatistics, applied to backend objects. It requires vintage.statistics to
     * be non-null, because its status and figures are read on both paths.
     */
    public static Statistics getBackendStatistics(VintageBackend vintage) {
        Statistics statistics = new Statistics();
        VintageStatistics vintageStatistics = vintage.statistics;
        WineBackend wine = vintage.wine;
        if (wine != null && wine.statistics != null && wine.statistics.getRatings_average() != null && StatisticsStatus.BELOW_THRESHOLD.equals(vintageStatistics.getStatus())) {
            statistics.ratingsAverage = wine.statistics.getRatings_average();
            statistics.ratingsCount = wine.statistics.getRatings_count();
            statistics.status = vintageStatistics.getStatus();
        } else {
            statistics.ratingsAverage = vintageStatistics.getRatings_average();
            statistics.ratingsCount = vintageStatistics.getRatings_count();
        }
        return statistics;
    }

    /**
     * Same size order as getBottleUri, read from the backend image's variations; null when there
     * is no image or it has no variations.
     */
    public static Uri getBackendBottleUri(VintageBackend vintage) {
        Uri bottleUri = null;
        if (vintage != null) {
            WineImageBackend backendImage = vintage.image;
            if (backendImage != null && backendImage.variations != null) {
                if (VintageHelper.isSmallScreen()) {
                    if (backendImage.variations.bottle_small != null) {
                        bottleUri = backendImage.variations.bottle_small;
                    } else if (backendImage.variations.bottle_medium != null) {
                        bottleUri = backendImage.variations.bottle_medium;
                    } else {
                        bottleUri = backendImage.variations.bottle_large;
                    }
                } else {
                    if (backendImage.variations.bottle_large != null) {
                        bottleUri = backendImage.variations.bottle_large;
                    } else if (backendImage.variations.bottle_medium != null) {
                        bottleUri = backendImage.variations.bottle_medium;
                    } else {
                        bottleUri = backendImage.variations.bottle_small;
                    }
                }
            }
        }
        return bottleUri;
    }

    /**
     * For example, ("Rioja", "2015") gives "Rioja 2015", and "N.V." appends the localized n_v
     * string after a space. "U.V." in any case returns the name unchanged, possibly null. A null
     * year gives "Rioja " with a trailing space, and a null name gives " 2015".
     */
    public static String appendYear(String wineName, String year) {
        if ("N.V.".equalsIgnoreCase(year)) {
            wineName = (wineName != null ? wineName : "") + " " + CoreApplication.instance.getString(R.string.n_v);
        } else if (!"U.V.".equalsIgnoreCase(year)) {
            wineName = (wineName != null ? wineName : "") + " " + (year != null ? year : "");
        }
        return wineName;
    }

    /**
     * Same fallback order as getCountryName, returning region names: the wine's region, then the
     * light winery's non-empty region, then the winery's region.
     */
    public static String getRegionName(Vintage vintage) {
        String region = null;
        if (vintage != null && vintage.getLocal_wine() != null) {
            if (vintage.getLocal_wine() != null) {
                if (vintage.getLocal_wine().getLocal_region() != null) {
                    region = vintage.getLocal_wine().getLocal_region().getName();
                } else if (vintage.getLocal_wine().getLightWinery() != null && !TextUtils.isEmpty(vintage.getLocal_wine().getLightWinery().getRegion())) {
                    region = vintage.getLocal_wine().getLightWinery().getRegion();
                } else if (vintage.getLocal_wine().getLocal_winery() != null && vintage.getLocal_wine().getLocal_winery().getLocal_region() != null) {
                    region = vintage.getLocal_wine().getLocal_winery().getLocal_region().getName();
                }
            }
        }

        return region;
    }

    /**
     * Small screens get the small-first variation chain, other screens the large-first chain.
     */
    public static Uri getSmallImageUri(WineImage wineImage) {
        Uri thumbUri = null;
        if (isSmallScreen()) {
            thumbUri = getSmallVariationUri(wineImage);
        } else {
            thumbUri = getLargeVariationUri(wineImage);
        }
        return thumbUri;
    }
}
