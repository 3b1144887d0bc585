/*
 * Extends the stored Vintage with fields only the backend's JSON carries, so one answer such as
 * getVintageDetails or an explore match can nest the wine, media and prices together.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.DrinkingWindow;
import com.android.soltator.databasemanager.vivinomodels.Price;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageRanking;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;
import com.android.soltator.databasemanager.vivinomodels.WineFacts;

import java.util.List;
import java.util.Map;

/**
 * A vintage as the backend sends it, with its wine, image, reviews, awards, facts, grapes,
 * rankings, statistics and prices.
 */
public class VintageBackend extends Vintage {
    public WineBackend wine;
    public WineImageBackend image;
    public List<ExpertReviewBackend> expert_reviews;
    public List<WineCriticReviewBackend> wine_critic_reviews;
    public List<AwardBackend> awards;
    public WineFacts wine_facts;
    public Map<Long, Integer> grape_composition;
    /**
     * Holds the top lists the vintage ranks in; how much each entry embeds follows the
     * include_top_lists value sent with getVintageDetails.
     */
    public List<VintageToplistRankingBackend> top_list_rankings;
    public VintageStatistics statistics;
    /**
     * Typed with the stored Price model, not PriceBackend.
     */
    public Price verified_price;
    public VintageRanking ranking;
    public DrinkingWindow drinking_window;
}
