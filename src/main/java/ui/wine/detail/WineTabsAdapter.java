/*
 * Drives a tabbed detail card whose tabs are three sections, for lists, critic reviews with
 * awards, and vintages, all registered in the inherited delegates. refreshSections pushes the
 * current TabsData into each section and sets its hasItems flag. When a section already has rows,
 * it also updates those rows and refreshes the section. It runs from the constructor before any
 * view exists and again on each setData. bindView later links the tab strip to the recycler view,
 * and each refresh after that also repopulates the strip. bindView, refreshSections and setData
 * are synchronized on the adapter, so a data swap cannot interleave with binding.
 */
package ui.wine.detail;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Award;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.WineCriticReview;
import com.android.vivino.views.CustomTabLayout;

import app.sharing.SectionState;
import app.sharing.sections.CriticRows;
import app.sharing.sections.CriticSection;
import app.sharing.sections.ListRows;
import app.sharing.sections.ListSection;
import app.sharing.sections.VintageRows;
import app.sharing.sections.VintageSection;

import java.util.List;

import soltator.web.app.R;

public class WineTabsAdapter
        extends TabsBinder {

    /**
     * Replaced as a whole by setData; its own fields are final.
     */
    public TabsData tabsData;

    public ListSection listSection;
    public CriticSection criticSection;
    public VintageSection vintageSection;


    public WineTabsAdapter(h.x.a.a context,
                           FragmentActivity activity,
                           TabsData tabsData) {
        super(context, activity);

        this.tabsData = tabsData;

        // All three sections share the inherited delegates and are added in this fixed order.
        listSection = new ListSection(activity, delegates);
        criticSection = new CriticSection(activity, delegates);
        vintageSection = new VintageSection(activity, delegates);

        delegates.a_4.add(listSection);
        delegates.a_4.add(criticSection);
        delegates.a_4.add(vintageSection);

        // tabLayout is still null here, so this first refresh only fills the sections and skips
        // the tab strip.
        refreshSections();
    }


    /**
     * Null until bindView runs; refreshSections checks tabLayout before touching the strip.
     */
    public CustomTabLayout tabLayout;
    public RecyclerView recyclerView;


    @Override
    public synchronized void bindView(TabsBinder.ViewHolder holder, ViewGroup parent) {
        tabLayout = holder.tabLayout;
        recyclerView = holder.recyclerView;

        // Link the tab strip to the recycler view
        tabLayout.setRecyclerView(recyclerView);
    }


    /**
     * Every list in tabsData must be non-null, since each is tested with isEmpty. A section whose
     * rows are not built yet only gets its fields and hasItems set.
     */
    public final synchronized void refreshSections() {
        // With an empty list, the section keeps whatever items it had, but hasItems is cleared.
        if (!tabsData.sections.isEmpty()) {
            List items = listSection.items = tabsData.sections;
            ListRows rows = listSection.rows;
            if (rows != null) {
                rows.items = items;
                listSection.bindRows(listSection.container, rows);
                listSection.refresh();
            }
            listSection.hasItems = true;

        } else {
            listSection.hasItems = false;
        }

        // The critic tab needs the flag plus at least one review or award. For example, with the
        // flag on, zero reviews and two awards, hasItems becomes true.
        if (tabsData.showCriticsTab
                && (!tabsData.criticReviews.isEmpty() || !tabsData.awards.isEmpty())) {
            criticSection.criticReviews = tabsData.criticReviews;
            criticSection.awards = tabsData.awards;
            CriticRows rows = criticSection.rows;
            if (rows != null) {
                // Critic rows are rebuilt from reviews and awards, rather than assigned the list
                // directly as the list section's rows are.
                rows.items = criticSection.buildItems();
                criticSection.refresh();
            }
            criticSection.hasItems = true;

        } else {
            criticSection.hasItems = false;
        }

        if (!tabsData.vintageRows.isEmpty()) {
            Vintage vintage = tabsData.vintage;
            UserVintage userVintage = tabsData.userVintage;
            List<VintageRows.Row> vintageRows = tabsData.vintageRows;
            vintageSection.vintage = vintage;
            vintageSection.userVintage = userVintage;
            vintageSection.vintageRows = vintageRows;
            VintageRows rows = vintageSection.rows;
            if (rows != null) {
                rows.items = vintageRows;
                rows.vintage = vintage;
                rows.userVintage = userVintage;
                vintageSection.refresh();
            }
            vintageSection.hasItems = true;

        } else {
            vintageSection.hasItems = false;
        }

        // The strip is repopulated only after bindView has linked a recycler view to it.
        if (tabLayout != null && tabLayout.hasRecyclerView()) {
            tabLayout.populateTabStrip();
        }
    }


    public synchronized void setData(TabsData data) {
        tabsData = data;
        refreshSections();
    }


    @Override
    public int getLayoutId() {
        return R.layout.custom_tabs;
    }


    /**
     * Snapshot of everything the tabs show. Its references are final, so one refresh reads a
     * single fixed set of lists.
     */
    public static class TabsData {

        public final Vintage vintage;
        public final UserVintage userVintage;

        public final List<SectionState.Item> sections;
        public final List<WineCriticReview> criticReviews;
        public final List<Award> awards;
        public final List<VintageRows.Row> vintageRows;

        public final boolean showCriticsTab;


        public TabsData(Vintage vintage,
                        UserVintage userVintage,
                        List<SectionState.Item> sections,
                        List<WineCriticReview> criticReviews,
                        List<Award> awards,
                        List<VintageRows.Row> vintageRows,
                        boolean showCriticsTab) {

            this.vintage = vintage;
            this.userVintage = userVintage;

            this.sections = sections;
            this.criticReviews = criticReviews;
            this.awards = awards;
            this.vintageRows = vintageRows;

            this.showCriticsTab = showCriticsTab;
        }
    }
}
