package app.jobs.events;

import com.android.soltator.databasemanager.vivinomodels.Vintage;

import java.util.List;

/**
 * Posted by ExploreWinesJob with the stored vintages it found (null when there were too few
 * matches), for the band named by target.
 */
public class ExploreResultEvent {

    public final List<Long> wineIds;
    public final List<Long> grapeIds;
    public final List<Vintage> vintages;
    public final Class target;

    public ExploreResultEvent(List<Long> wineIds, List<Long> grapeIds, List<Vintage> vintages, Class target) {
        this.wineIds = wineIds;
        this.grapeIds = grapeIds;
        this.vintages = vintages;
        this.target = target;
    }
}
