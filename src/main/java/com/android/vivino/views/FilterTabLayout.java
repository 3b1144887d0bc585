package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import app.filter.model.WineFilter;

/**
 * A tab strip of wine filters; {@link IHelper} answers for the filter a tab stands for.
 */
public class FilterTabLayout extends TabLayout {

    public FilterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** What a filter tab strip asks of its host. */
    public interface IHelper {
        /** The user picked the tab of {@code filter}. */
        void onClick(TabLayout tabs, WineFilter filter);

        /** How many items of {@code filter} are selected, shown on its tab's badge. */
        int getSelectedNumberOfItems(WineFilter filter);
    }
}
