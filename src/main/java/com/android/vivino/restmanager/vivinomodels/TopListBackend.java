package com.android.vivino.restmanager.vivinomodels;

import com.android.soltator.databasemanager.vivinomodels.TopList;
import com.android.vivino.restmanager.jsonModels.TopListItem;

import java.util.Date;
import java.util.List;

/** A top list as the backend sends it: the list plus its text, author, image and ranked items. */
public class TopListBackend extends TopList {
    public String description;
    public Date updated_at;
    public String author;
    public WineImageBackend image;
    public List<TopListItem> items;

    public String getDescription() {
        return description;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
