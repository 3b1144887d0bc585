/*
 * Keeps a TabLayout and a RecyclerView in step both ways. setRecyclerView stores the list, listens
 * to its scrolls and builds the tabs, each tagged with its section object. Picking a tab scrolls
 * the list to the position the adapter gives for that section, and each scroll selects the tab
 * tagged with the section of the first visible row. The populating flag is raised whenever tabs
 * change from code, so those changes do not scroll the list.
 */
package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import h.x.a.b;
import h.x.a.d_2;

/**
 * A tab strip over a RecyclerView whose adapter is a list of sections ({@link d_2}): one tab
 * for each section that shows rows, titled by the section's {@code toString()}. Picking a tab
 * scrolls to its section; scrolling selects the tab of the section at the top.
 */
public class CustomTabLayout extends TabLayout {

    private RecyclerView recyclerView;
    private boolean populating;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                scrollTo(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
                // Reselecting scrolls too, so tapping the current tab after scrolling away brings
                // its section back to the top.
                scrollTo(tab);
            }
        });
    }

    /** Links the strip to the list and builds its tabs. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                selectTabAtTop();
            }
        });
        populateTabStrip();
    }

    public boolean hasRecyclerView() {
        return recyclerView != null;
    }

    /** Rebuilds the tabs from the sections that show rows now. */
    public void populateTabStrip() {
        // Removing and adding tabs can fire selection callbacks, and the flag makes scrollTo
        // ignore them, so a rebuild leaves the list where it is.
        populating = true;
        removeAllTabs();
        d_2 sections = sections();
        if (sections != null) {
            for (b section : sections.a_4) {
                if (section.b() > 0) {
                    addTab(newTab().setText(String.valueOf(section)).setTag(section), false);
                }
            }
        }
        populating = false;
    }

    private d_2 sections() {
        return recyclerView != null && recyclerView.getAdapter() instanceof d_2 ? (d_2) recyclerView.getAdapter() : null;
    }

    private void scrollTo(Tab tab) {
        d_2 sections = sections();
        if (populating || sections == null || !(tab.getTag() instanceof b)) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int position = sections.a((b) tab.getTag(), 0);
        // An offset of 0 puts the section's first row at the top edge, while plain
        // scrollToPosition only scrolls until that row is visible.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private void selectTabAtTop() {
        d_2 sections = sections();
        if (sections == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int top = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition is -1 when no row is shown, and the range check keeps the
        // position from indexing past the adapter.
        if (top < 0 || top >= sections.getItemCount()) {
            return;
        }
        // The first visible row's view type serves as the index of its section in a_4. Tags are
        // compared by identity, so this must be the same object populateTabStrip tagged.
        b section = sections.a_4.get(sections.getItemViewType(top));
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null && tab.getTag() == section && !tab.isSelected()) {
                // Without the flag, this select from code would call scrollTo and snap the list
                // back to the section's start during the user's scroll.
                populating = true;
                tab.select();
                populating = false;
                return;
            }
        }
    }
}
