package com.android.vivino.restmanager.jsonModels;

import com.android.vivino.restmanager.vivinomodels.VintageBackend;

/** A vintage's place in a top list, and its place before. */
public class TopListItem {
    public long top_list_id;
    public int rank;
    public Integer previous_rank;
    public VintageBackend vintage;

    public long getTopListId() {
        return top_list_id;
    }

    public int getRank() {
        return rank;
    }

    public Integer getPrevious_rank() {
        return previous_rank;
    }

    public VintageBackend getVintage() {
        return vintage;
    }
}
